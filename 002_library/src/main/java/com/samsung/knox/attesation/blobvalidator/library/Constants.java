/*
 * Holds one compile-time DEBUG flag, fixed to false.
 */
package com.samsung.knox.attesation.blobvalidator.library;

class Constants {

    static final boolean DEBUG = false;
}

/*
 * Two-valued verification outcome, Yes or No, passed from Statement to AttestationResult
 * unchanged.
 */
package com.samsung.knox.attesation.blobvalidator.library;

public enum  Verdict {
    Yes, No
}

/*
 * Security classes a document can be marked with: personal or confidential.
 */
package com.samsung.knox.mail.enums;

public enum DocSecuType {
	PERSONAL, CONFIDENTIAL
}

/*
 * Ways a mail can address a recipient: direct, copy or blind copy.
 */
package com.samsung.knox.mail.enums;

public enum RecipientType {
	TO, CC, BCC
}

/*
 * Body formats a mail can carry: plain text or HTML.
 */
package com.samsung.knox.mail.enums;

public enum ContentType {
	TEXT, HTML
}

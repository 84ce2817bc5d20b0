/*
 * Checked failure for blob parsing; the message-only constructor also sets a new Exception with
 * the same message as its cause.
 */
package com.samsung.knox.attesation.blobvalidator.library;

class BlobParseException extends Exception {
	private static final long serialVersionUID = -1754984748403641445L;

	BlobParseException(String msg, Exception e) {

		super(msg, e);
	}

	BlobParseException(String msg) {

		super(msg, new Exception(msg));
	}
}

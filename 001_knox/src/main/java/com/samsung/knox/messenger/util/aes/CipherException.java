package com.samsung.knox.messenger.util.aes;

/**
 * Raised when the AES engine cannot be set up or fails to encrypt or decrypt.
 */
public class CipherException extends Exception {

  public CipherException(String message) {
    super(message);
  }

  public CipherException(String message, Throwable cause) {
    super(message, cause);
  }
}

/*
 * Pins the key to 32 bytes and the IV to 16, delegating encryption and decryption to the base
 * class's padded AES-CBC routine.
 */
package com.samsung.knox.messenger.util.aes;

public class AES256Cipher extends AESCommon {
  public AES256Cipher(byte[] key, byte[] iv) {
    super(key, iv);

    // A wrong length throws here, after super has already stored the arrays, so no instance
    // reaches the caller.
    if (key == null || key.length != 32) {
      throw new IllegalArgumentException("Invalid 'key' value.");
    }
    if (iv == null || iv.length != 16) {
      throw new IllegalArgumentException("Invalid 'iv' value.");
    }
  }

  @Override
  public byte[] encrypt(byte[] src) throws CipherException {
    return super.encrypt(src);
  }

  @Override
  public byte[] decrypt(byte[] src) throws CipherException {
    return super.decrypt(src);
  }

  @Override
  public byte[] getKey() {
    return super.getKey();
  }

  @Override
  public byte[] getIV() {
    return super.getIV();
  }
}

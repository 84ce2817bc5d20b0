package com.samsung.knox.messenger.util.aes;

import java.util.Arrays;
import java.util.Objects;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * AES in CBC mode with PaddedBufferedBlockCipher's default PKCS7 padding. The key and IV arrays
 * are kept as given, not copied.
 */
public abstract class AESCommon {
  private final byte[] key;
  private final byte[] iv;

  protected AESCommon(final byte[] key, final byte[] iv) {
    this.key = key;
    this.iv = iv;
  }

  protected byte[] encrypt(byte[] src) throws CipherException {
    PaddedBufferedBlockCipher encryptionEngine = null;

    byte[] resultBuffer;

    try {
      // A new engine is built on every call, so no cipher state carries over from one call to the
      // next.
      encryptionEngine = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(AESEngine.newInstance()));

      encryptionEngine.init(true, new ParametersWithIV(new KeyParameter(key), this.iv));
    } catch (Exception e) {
      throw new CipherException("Initialization of cipher engine failed.", e);
    }

    try {
      // 결과적으로 예상되는 최대 길이만큼 버퍼를 준비한다.
      int assuredLen = Objects.requireNonNull(encryptionEngine).getOutputSize(src.length);
      // getOutputSize counts the padding block. A 20-byte input gives 32, a 32-byte input gives
      // 48, and an empty input gives 16.
      byte[] buffer = new byte[assuredLen];

      int phase1Len = encryptionEngine.processBytes(src, 0, src.length, buffer, 0);
      int phase2Len = encryptionEngine.doFinal(buffer, phase1Len);

      int finalLen = phase1Len + phase2Len;

      if (finalLen == assuredLen) {  // 결과 길이가 예상한 길이와 같으면 생성된 버퍼 그대로 반환
        resultBuffer = buffer;
      } else if (finalLen < assuredLen) {  // 결과 길이가 예상한 길이보다 작으면
        resultBuffer = Arrays.copyOf(buffer, finalLen);  // 생성된 버퍼는 결과 길이에 맞춰서 자른 후 반환
      } else {  // 결과 길이가 예상한 길이보다 크면 => 버퍼 초과가 발생해서 결과 값이 손상된 경우
        // This exception is caught just below and rewrapped as "Encryption failed.", the same as a
        // null src or any engine error.
        throw new CipherException("It SHOULD NOT happen! Buffer overflow occurred. As a result, " +
                "encrypted result truncated.");
      }
    } catch (Exception e) {
      throw new CipherException("Encryption failed.", e);
    }

    return resultBuffer;
  }

  protected byte[] decrypt(byte[] src) throws CipherException {
    PaddedBufferedBlockCipher decryptionEngine;

    byte[] resultBuffer;

    try {
      decryptionEngine = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(AESEngine.newInstance()));

      decryptionEngine.init(false, new ParametersWithIV(new KeyParameter(key), this.iv));
    } catch (Exception e) {
      throw new CipherException("Initialization of cipher engine failed.", e);
    }

    try {
      // 결과적으로 예상되는 최대 길이만큼 버퍼를 준비한다.
      int assuredLen = decryptionEngine.getOutputSize(src.length);
      // For decryption the bound is src.length. Stripping the padding leaves fewer bytes (32 back
      // to 20, for example), so the trimming branch is the usual path.
      byte[] buffer = new byte[assuredLen];

      int phase1Len = decryptionEngine.processBytes(src, 0, src.length, buffer, 0);
      // Throws when src is not a multiple of 16 bytes or the padding is invalid. The catch below
      // wraps it as "Decryption failed.".
      int phase2Len = decryptionEngine.doFinal(buffer, phase1Len);

      int finalLen = phase1Len + phase2Len;

      if (finalLen == assuredLen) {  // 결과 길이가 예상한 길이와 같으면 생성된 버퍼 그대로 반환
        resultBuffer = buffer;
      } else if (finalLen < assuredLen) {  // 결과 길이가 예상한 길이보다 작으면
        resultBuffer = Arrays.copyOf(buffer, finalLen);  // 생성된 버퍼는 결과 길이에 맞춰서 자른 후 반환
      } else {  // 결과 길이가 예상한 길이보다 크면 => 버퍼 초과가 발생해서 결과 값이 손상된 경우
        throw new CipherException("It SHOULD NOT happen! Buffer overflow occurred. As a result, " +
                "decrypted result truncated.");
      }
    } catch (Exception e) {
      throw new CipherException("Decryption failed.", e);
    }

    return resultBuffer;
  }

  /**
   * Returns the stored array itself, so writing to it changes every later encrypt and decrypt.
   */
  protected byte[] getKey() {
    return this.key;
  }

  protected byte[] getIV() {
    return this.iv;
  }
}

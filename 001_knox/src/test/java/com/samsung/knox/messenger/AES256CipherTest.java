/*
 * Checks that AES256Cipher round-trips data with block padding, refuses keys or IVs of the wrong
 * length, and fails on ciphertext that is not made of whole blocks. One cipher with a 32-byte key
 * and a 16-byte IV serves every test.
 */
package com.samsung.knox.messenger;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.samsung.knox.messenger.util.aes.AES256Cipher;
import com.samsung.knox.messenger.util.aes.CipherException;

import org.junit.jupiter.api.Test;

class AES256CipherTest {

    private final AES256Cipher cipher = new AES256Cipher(new byte[32], new byte[16]);

    @Test
    void encryptedBytesDecryptToTheOriginalWithPadding() throws CipherException {
        byte[] message = "{\"chatMsg\":\"hello\"}".getBytes();
        byte[] encrypted = cipher.encrypt(message);

        // The message is 19 bytes, so padding fills it out to two 16-byte blocks. An empty input
        // still gets one whole padding block, which is why its ciphertext is 16 bytes.
        assertEquals(32, encrypted.length);
        assertArrayEquals(message, cipher.decrypt(encrypted));
        assertEquals(16, cipher.encrypt(new byte[0]).length);
    }

    @Test
    void aKeyOrIvOfTheWrongSizeIsRefused() {
        assertThrows(IllegalArgumentException.class, () -> new AES256Cipher(new byte[16], new byte[16]));
        assertThrows(IllegalArgumentException.class, () -> new AES256Cipher(new byte[32], new byte[8]));
    }

    @Test
    void bytesThatAreNotWholeBlocksFailToDecrypt() {
        assertThrows(CipherException.class, () -> cipher.decrypt(new byte[20]));
    }
}

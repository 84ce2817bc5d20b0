package com.samsung.knox.attesation.blobvalidator.library;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Reads of the blob's raw fields: unsigned integers in either byte order, hex text, SHA-256 and
 * concatenation.
 */
class ByteUtils {

    private ByteUtils() {
    }

    /**
     * All bytes, most significant first. Example: 01 2C gives 300.
     */
    static int toUnsignedBigEndian(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | toUnsigned(b);
        }
        return value;
    }

    /**
     * A package version: one byte, or four bytes most significant first.
     */
    static int toUnsignedExtraBigEndian(byte[] bytes) {
        return toUnsignedBigEndian(bytes);
    }

    static int toUnsigned(byte b) {
        return b & 0xFF;
    }

    /**
     * The bytes from index from up to, not including, to, least significant first. Example:
     * 03 00 gives 3.
     */
    static int toUnsignedLittleEndian(byte[] bytes, int from, int to) {
        int value = 0;
        for (int i = to - 1; i >= from; i--) {
            value = (value << 8) | toUnsigned(bytes[i]);
        }
        return value;
    }

    /**
     * Hex of the bytes from index from up to, not including, to, most significant (last) first.
     */
    static String toHexStringLittleEndian(byte[] bytes, int from, int to) {
        StringBuilder hex = new StringBuilder();
        for (int i = to - 1; i >= from; i--) {
            hex.append(String.format("%02x", bytes[i]));
        }
        return hex.toString();
    }

    static String byteArrayToHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static byte[] SHA256(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] combineTwoByteArray(byte[] first, byte[] second) {
        byte[] combined = new byte[first.length + second.length];
        System.arraycopy(first, 0, combined, 0, first.length);
        System.arraycopy(second, 0, combined, first.length, second.length);
        return combined;
    }
}

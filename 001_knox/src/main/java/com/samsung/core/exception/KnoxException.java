package com.samsung.core.exception;

/**
 * Thrown when the settings cannot be used, for example when hosts and tokens do not pair up.
 */
public class KnoxException extends RuntimeException {

    public KnoxException(String message) {
        super(message);
    }
}

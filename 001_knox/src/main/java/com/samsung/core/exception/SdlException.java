package com.samsung.core.exception;

/**
 * Thrown when a request to a remote service is missing a value it cannot go without.
 */
public class SdlException extends RuntimeException {

    public SdlException(String message) {
        super(message);
    }
}

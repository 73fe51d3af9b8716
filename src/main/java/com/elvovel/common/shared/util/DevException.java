package com.elvovel.common.shared.util;

/**
 * Thrown when code meets a state that it treats as a programming error (a failed
 * {@link Dev} check, an unexpected case).
 */
public class DevException extends RuntimeException {

    public DevException(String message) {
        super(message);
    }

    public DevException(String message, Throwable cause) {
        super(message, cause);
    }
}

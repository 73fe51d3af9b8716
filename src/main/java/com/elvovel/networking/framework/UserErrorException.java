package com.elvovel.networking.framework;

/**
 * An error caused by what the user asked for (bad input, missing access), not by a fault of the
 * program. Unchecked; handlers show its message to the player instead of logging it as a bug.
 */
public class UserErrorException extends RuntimeException {
    public UserErrorException() {
        super();
    }

    public UserErrorException(String message) {
        super(message);
    }

    public UserErrorException(String message, Throwable cause) {
        super(message, cause);
    }
}

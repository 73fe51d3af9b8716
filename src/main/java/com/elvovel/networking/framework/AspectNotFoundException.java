package com.elvovel.networking.framework;

/**
 * Exception class that is thrown when aspect is not found.
 */
public class AspectNotFoundException extends RuntimeException {

    /**
     * No-message form; the message is then null.
     */
    public AspectNotFoundException() {
    }

    public AspectNotFoundException(String message){
        super(message);
    }
}

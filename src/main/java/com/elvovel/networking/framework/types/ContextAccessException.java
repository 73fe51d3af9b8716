/*
 * Unchecked exception thrown when a requested object has no entry on the context stack.
 */
package com.elvovel.networking.framework.types;

public class ContextAccessException extends RuntimeException {

    public ContextAccessException(String message) {
        super(message);
    }

    public ContextAccessException() {
    }
}

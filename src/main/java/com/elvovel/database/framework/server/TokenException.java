/*
 * Checked exception that only wraps an underlying cause, thrown by the chat token service.
 */
package com.elvovel.database.framework.server;

public class TokenException extends Exception {
    public TokenException(Throwable cause) {
        super(cause);
    }
}

/*
 * Unchecked exception whose constructors all forward to the matching RuntimeException
 * constructors, so callers need no throws clause.
 */
package com.elvovel.voidspace.shared;

@SuppressWarnings("unused")
public class IncompatibleObjectException extends RuntimeException{
    public IncompatibleObjectException() {
    }

    public IncompatibleObjectException(String message) {
        super(message);
    }

    public IncompatibleObjectException(String message, Throwable cause) {
        super(message, cause);
    }

    public IncompatibleObjectException(Throwable cause) {
        super(cause);
    }

    /**
     * Passes the suppression and stack-trace flags straight to RuntimeException.
     */
    public IncompatibleObjectException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}

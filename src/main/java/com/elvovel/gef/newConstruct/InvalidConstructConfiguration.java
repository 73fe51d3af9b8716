/*
 * Checked exception reporting an invalid construct configuration, with the four usual constructors
 * for message and cause.
 */
package com.elvovel.gef.newConstruct;

public class InvalidConstructConfiguration extends Exception {
    public InvalidConstructConfiguration() {
    }

    public InvalidConstructConfiguration(String message) {
        super(message);
    }

    public InvalidConstructConfiguration(Throwable cause) {
        super(cause);
    }

    public InvalidConstructConfiguration(String message, Throwable cause) {
        super(message, cause);
    }
}

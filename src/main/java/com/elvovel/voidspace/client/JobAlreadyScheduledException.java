/*
 * Unchecked exception type that can carry an optional message.
 */
package com.elvovel.voidspace.client;

public class JobAlreadyScheduledException extends RuntimeException {
    public JobAlreadyScheduledException() {
    }

    public JobAlreadyScheduledException(String message) {
        super(message);
    }
}

/*
 * Read-only event type whose events carry no arguments; getNumArgs reports 0.
 */
package com.elvovel.networking.framework.types;

public class ReadonlyEventType0Args extends ReadonlyEventType {

    @Override
    public int getNumArgs() {
        return 0;
    }
}

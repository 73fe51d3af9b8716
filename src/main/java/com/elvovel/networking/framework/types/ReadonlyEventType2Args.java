/*
 * Read-only event type whose events carry two typed arguments; getNumArgs reports 2.
 */
package com.elvovel.networking.framework.types;

public class ReadonlyEventType2Args<A1, A2> extends ReadonlyEventType {

    @Override
    public int getNumArgs() {
        return 2;
    }
}

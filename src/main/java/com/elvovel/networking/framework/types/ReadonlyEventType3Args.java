/*
 * Read-only event type whose events carry three typed arguments; getNumArgs reports 3.
 */
package com.elvovel.networking.framework.types;

public class ReadonlyEventType3Args<A1, A2, A3> extends ReadonlyEventType {

    @Override
    public int getNumArgs() {
        return 3;
    }
}

/*
 * Read-only event type whose events carry one typed argument; getNumArgs reports 1.
 */
package com.elvovel.networking.framework.types;

public class ReadonlyEventType1Args<A1> extends ReadonlyEventType {

    @Override
    public int getNumArgs() {
        return 1;
    }
}

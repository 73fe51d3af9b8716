/*
 * Internal event type whose events carry three arguments, typed A1, A2 and A3.
 */
package com.elvovel.networking.framework.types;

/**
 * An "internal" event-type with 3 arguments
 */
@SuppressWarnings("unused")
public class InternalEventType3Args<A1, A2, A3> extends InternalEventType {

    @Override
    public int getNumArgs() {
        return 3;
    }

}

package com.elvovel.networking.framework.types;

/**
 * An "internal" event-type with 1 argument
 */
@SuppressWarnings("unused")
public class InternalEventType1Args<A1> extends InternalEventType {

    @Override
    public int getNumArgs() {
        // Matches the single type parameter A1.
        return 1;
    }

}

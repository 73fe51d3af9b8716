package com.elvovel.networking.framework.types;

/**
 * An "internal" event-type with no arguments
 */
@SuppressWarnings("unused")
public class InternalEventType0Args extends InternalEventType {

    @Override
    public int getNumArgs() {
        // Matches the type parameters of this class, which has none.
        return 0;
    }

}

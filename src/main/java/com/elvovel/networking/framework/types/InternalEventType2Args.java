package com.elvovel.networking.framework.types;

/**
 * An "internal" event-type with 2 arguments
 */
@SuppressWarnings("unused")
public class InternalEventType2Args<A1, A2> extends InternalEventType {

    @Override
    public int getNumArgs() {
        // Matches the two type parameters A1 and A2.
        return 2;
    }

}

/*
 * Base for network event types, keeping the argument classes in order; these types report as not
 * read-only.
 */
package com.elvovel.networking.framework.types;

public abstract class NetworkEventType extends EventType {
    public final Class[] argClasses;

    protected NetworkEventType(Class... argClasses) {
        this.argClasses = argClasses;
    }

    @Override
    boolean isReadonly() {
        return false;
    }
}

package com.elvovel.networking.framework.types;

public abstract class DynamicEventHandler2Args<A1, A2> extends EventHandler2Args<A1, A2> implements DynamicEventHandler {
    /**
     * Event handler with two arguments that is also flagged as a DynamicEventHandler.
     */
    public DynamicEventHandler2Args(UPAspect<?> aspect) {
        super(aspect);
    }
}

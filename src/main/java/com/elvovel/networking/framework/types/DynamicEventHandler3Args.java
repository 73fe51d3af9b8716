package com.elvovel.networking.framework.types;

public abstract class DynamicEventHandler3Args<A1, A2, A3> extends EventHandler3Args<A1, A2, A3> implements DynamicEventHandler {
    /**
     * Event handler with three arguments that is also flagged as a DynamicEventHandler.
     */
    public DynamicEventHandler3Args(UPAspect<?> aspect) {
        super(aspect);
    }
}

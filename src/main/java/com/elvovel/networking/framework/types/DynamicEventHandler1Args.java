package com.elvovel.networking.framework.types;

public abstract class DynamicEventHandler1Args<A1> extends EventHandler1Args<A1> implements DynamicEventHandler {
    /**
     * Event handler with one argument that is also flagged as a DynamicEventHandler.
     */
    public DynamicEventHandler1Args(UPAspect<?> aspect) {
        super(aspect);
    }
}

package com.elvovel.networking.framework.types;

public abstract class DynamicEventHandler0Args extends EventHandler0Args implements DynamicEventHandler {
    /**
     * Event handler with no arguments that is also flagged as a DynamicEventHandler.
     */
    public DynamicEventHandler0Args(UPAspect<?> aspect) {
        super(aspect);
    }
}

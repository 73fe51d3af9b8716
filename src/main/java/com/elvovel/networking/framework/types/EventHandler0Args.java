package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.Callable0Args;

/**
 * Handler taking no arguments. It narrows getReference to its own type, and getNumArgs returns 0
 * to match the parameters of call().
 */
public abstract class EventHandler0Args extends EventHandler implements Callable0Args {
    public EventHandler0Args(UPAspect<?> aspect) {
        super(aspect);
    }

    /**
     * Package-private form that takes an existing index and skips registering with the aspect.
     */
    EventHandler0Args(UPAspect aspect, int index) {
        super(aspect, index);
    }

    @Override
    public EventHandlerReference<? extends EventHandler0Args> getReference() {
        return super.getReference();
    }

    @Override
    public int getNumArgs() {
        return 0;
    }

    @Override
    public abstract void call();
}

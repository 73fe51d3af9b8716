package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.Callable1Args;

/**
 * Handler taking one argument. It narrows getReference to its own type, and getNumArgs returns 1
 * to match the parameter of call(a1).
 */
public abstract class EventHandler1Args<A1> extends EventHandler implements Callable1Args<A1> {
    public EventHandler1Args(UPAspect<?> aspect) {
        super(aspect);
    }

    /**
     * Package-private form that takes an existing index and skips registering with the aspect.
     */
    EventHandler1Args(UPAspect aspect, int index) {
        super(aspect, index);
    }

    @Override
    public EventHandlerReference<? extends EventHandler1Args<A1>> getReference() {
        return super.getReference();
    }

    @Override
    public int getNumArgs() {
        return 1;
    }

    @Override
    public abstract void call(A1 a1);
}

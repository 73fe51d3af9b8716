package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.Callable2Args;

/**
 * Handler taking two arguments. It narrows getReference to its own type, and getNumArgs returns 2
 * to match the parameters of call(a1, a2).
 */
public abstract class EventHandler2Args<A1, A2> extends EventHandler implements Callable2Args<A1, A2> {
    public EventHandler2Args(UPAspect<?> aspect) {
        super(aspect);
    }

    /**
     * Package-private form that takes an existing index and skips registering with the aspect.
     */
    EventHandler2Args(UPAspect aspect, int index) {
        super(aspect, index);
    }

    @Override
    public EventHandlerReference<? extends EventHandler2Args<A1, A2>> getReference() {
        return super.getReference();
    }

    @Override
    public int getNumArgs() {
        return 2;
    }

    @Override
    public abstract void call(A1 a1, A2 a2);
}

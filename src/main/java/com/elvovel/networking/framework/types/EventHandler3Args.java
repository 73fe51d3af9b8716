package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.Callable3Args;

/**
 * Handler taking three arguments. It narrows getReference to its own type, and getNumArgs returns
 * 3 to match the parameters of call(a1, a2, a3).
 */
public abstract class EventHandler3Args<A1, A2, A3> extends EventHandler implements Callable3Args<A1, A2, A3> {
    public EventHandler3Args(UPAspect<?> aspect) {
        super(aspect);
    }

    /**
     * Package-private form that takes an existing index and skips registering with the aspect.
     */
    EventHandler3Args(UPAspect aspect, int index) {
        super(aspect, index);
    }

    @Override
    public EventHandlerReference<? extends EventHandler3Args<A1, A2, A3>> getReference() {
        return super.getReference();
    }

    @Override
    public int getNumArgs() {
        return 3;
    }

    @Override
    public abstract void call(A1 a1, A2 a2, A3 a3);
}

/*
 * Wraps a three-argument callable as a one-shot handler, passing -1 to the parent constructor, and
 * hands out one reference object created together with the handler.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.Callable3Args;
import com.elvovel.networking.framework.Permission;

public class OneshotEventHandler3Args<A1, A2, A3> extends SimpleStaticEventHandler3Args<A1, A2, A3> implements OneshotEventHandler {
    /**
     * Built once per handler, so every getReference call returns this same object, which equals
     * only itself.
     */
    private final EventHandlerReference<OneshotEventHandler3Args<A1, A2, A3>> reference = new OneshotEventHandlerReference<>(this);

    OneshotEventHandler3Args(UPAspect<?> aspect, Permission permission, Callable3Args<A1, A2, A3> lambda) {
        super(aspect, -1, permission, lambda);
    }

    @Override
    public EventHandlerReference<? extends EventHandler3Args<A1, A2, A3>> getReference() {
        return reference;
    }
}

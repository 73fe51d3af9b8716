/*
 * A two-argument static event handler marked as one-shot. It passes -1 as the second superclass
 * argument, and construction is limited to this package. getReference returns the same
 * OneshotEventHandlerReference, created when the handler is built, on every call.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.Callable2Args;
import com.elvovel.networking.framework.Permission;

public class OneshotEventHandler2Args<A1, A2> extends SimpleStaticEventHandler2Args<A1, A2> implements OneshotEventHandler  {

    private final EventHandlerReference<OneshotEventHandler2Args<A1, A2>> reference = new OneshotEventHandlerReference<>(this);

    OneshotEventHandler2Args(UPAspect<?> aspect, Permission permission, Callable2Args<A1, A2> lambda) {
        super(aspect, -1, permission, lambda);
    }

    @Override
    public EventHandlerReference<? extends EventHandler2Args<A1, A2>> getReference() {
        return this.reference;
    }

}

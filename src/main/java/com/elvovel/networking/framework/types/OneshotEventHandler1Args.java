/*
 * A one-argument static event handler marked as one-shot. It passes -1 as the second superclass
 * argument, and construction is limited to this package. getReference returns the same
 * OneshotEventHandlerReference, created once per handler instance, on every call.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.networking.framework.Permission;

public class OneshotEventHandler1Args<A1> extends SimpleStaticEventHandler1Args<A1> implements OneshotEventHandler  {

    private final EventHandlerReference<OneshotEventHandler1Args<A1>> reference = new OneshotEventHandlerReference<>(this);

    OneshotEventHandler1Args(UPAspect<?> aspect, Permission permission, Callable1Args<A1> lambda) {
        super(aspect, -1, permission, lambda);
    }

    @Override
    public EventHandlerReference<? extends EventHandler1Args<A1>> getReference() {
        return this.reference;
    }

}

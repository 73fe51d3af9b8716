/*
 * A zero-argument static event handler marked as one-shot. It passes -1 as the second superclass
 * argument, and construction is limited to this package. getReference returns a
 * OneshotEventHandlerReference that is created once per handler instance.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.networking.framework.Permission;

public class OneshotEventHandler0Args extends SimpleStaticEventHandler0Args implements OneshotEventHandler {

    private final EventHandlerReference<OneshotEventHandler0Args> reference = new OneshotEventHandlerReference<>(this);

    OneshotEventHandler0Args(UPAspect<?> aspect, Permission permission, Callable0Args lambda) {
        super(aspect, -1, permission, lambda);
    }

    @Override
    public EventHandlerReference<? extends EventHandler0Args> getReference() {
        return this.reference;
    }

}

/*
 * Wraps a three-argument callback as a static event handler tied to an aspect, optionally guarded
 * by a permission. Each constructor stores the permission and callback, and call checks access
 * first and then forwards all three arguments.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.Callable3Args;
import com.elvovel.networking.framework.Permission;

public class SimpleStaticEventHandler3Args<A1, A2, A3> extends StaticEventHandler3Args<A1, A2, A3> {

    private final Permission permission;
    private final Callable3Args<A1, A2, A3> lambda;

    public SimpleStaticEventHandler3Args(UPAspect<?> aspect, Callable3Args<A1, A2, A3> lambda) {
        this(aspect, null, lambda);
    }

    public SimpleStaticEventHandler3Args(UPAspect<?> aspect, Permission permission, Callable3Args<A1, A2, A3> lambda) {
        super(aspect);
        this.permission = permission;
        this.lambda = lambda;
    }

    // Internal use only
    SimpleStaticEventHandler3Args(UPAspect aspect, int index, Permission permission,
                                  Callable3Args<A1, A2, A3> lambda) {
        super(aspect, index);
        this.permission = permission;
        this.lambda = lambda;
    }

    @Override
    public void call(A1 arg1, A2 arg2, A3 arg3) {
        // A null permission, as the two-parameter public constructor supplies, means no access
        // check before the callback runs.
        if (permission != null) aspect.checkAccess(permission);
        lambda.call(arg1, arg2, arg3);
    }
}

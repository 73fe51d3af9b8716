/*
 * Adapts a three-argument lambda into a dynamic event handler bound to an aspect, forwarding all
 * three arguments in order. When a permission is given, call checks access on the aspect before
 * the lambda runs. The shorter constructor passes a null permission, so that check is skipped.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.Callable3Args;
import com.elvovel.networking.framework.Permission;

public class SimpleDynamicEventHandler3Args<A1, A2, A3> extends DynamicEventHandler3Args<A1, A2, A3> {

    private final Permission permission;
    private final Callable3Args<A1, A2, A3> lambda;

    public SimpleDynamicEventHandler3Args(UPAspect<?> aspect, Callable3Args<A1, A2, A3> lambda) {
        this(aspect, null, lambda);
    }

    public SimpleDynamicEventHandler3Args(UPAspect<?> aspect, Permission permission, Callable3Args<A1, A2, A3> lambda) {
        super(aspect);
        this.permission = permission;
        this.lambda = lambda;
    }

    @Override
    public void call(A1 arg1, A2 arg2, A3 arg3) {
        if (permission != null)
            aspect.checkAccess(permission);
        lambda.call(arg1, arg2, arg3);
    }
}

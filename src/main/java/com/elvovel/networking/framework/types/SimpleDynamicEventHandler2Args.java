/*
 * Adapts a two-argument lambda into a dynamic event handler bound to an aspect, passing both
 * arguments through in order. When a permission is given, call checks access on the aspect first.
 * The shorter constructor passes a null permission, so no check runs.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.Callable2Args;
import com.elvovel.networking.framework.Permission;

public class SimpleDynamicEventHandler2Args<A1, A2> extends DynamicEventHandler2Args<A1, A2> {

    private final Permission permission;
    private final Callable2Args<A1, A2> lambda;

    public SimpleDynamicEventHandler2Args(UPAspect<?> aspect, Callable2Args<A1, A2> lambda) {
        this(aspect, null, lambda);
    }

    public SimpleDynamicEventHandler2Args(UPAspect<?> aspect, Permission permission, Callable2Args<A1, A2> lambda) {
        super(aspect);
        this.permission = permission;
        this.lambda = lambda;
    }

    @Override
    public void call(A1 arg1, A2 arg2) {
        if (permission != null)
            aspect.checkAccess(permission);
        lambda.call(arg1, arg2);
    }
}

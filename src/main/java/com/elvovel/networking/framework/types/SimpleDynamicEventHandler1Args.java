/*
 * Adapts a one-argument lambda into a dynamic event handler bound to an aspect, passing arg1
 * through unchanged. When a permission is given, call checks access on the aspect first. The
 * shorter constructor passes a null permission, so no check runs.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.networking.framework.Permission;

public class SimpleDynamicEventHandler1Args<A1> extends DynamicEventHandler1Args<A1> {

    private final Permission permission;
    private final Callable1Args<A1> lambda;

    public SimpleDynamicEventHandler1Args(UPAspect<?> aspect, Callable1Args<A1> lambda) {
        this(aspect, null, lambda);
    }

    public SimpleDynamicEventHandler1Args(UPAspect<?> aspect, Permission permission, Callable1Args<A1> lambda) {
        super(aspect);
        this.permission = permission;
        this.lambda = lambda;
    }

    @Override
    public void call(A1 arg1) {
        if (permission != null)
            aspect.checkAccess(permission);
        lambda.call(arg1);
    }
}

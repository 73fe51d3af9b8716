/*
 * Adapts a zero-argument lambda into a dynamic event handler bound to an aspect. When a permission
 * is given, call checks access on the aspect before running the lambda. The shorter constructor
 * passes a null permission, so the check is skipped.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.networking.framework.Permission;

public class SimpleDynamicEventHandler0Args extends DynamicEventHandler0Args {

    private final Permission permission;
    private final Callable0Args lambda;

    public SimpleDynamicEventHandler0Args(UPAspect<?> aspect, Callable0Args lambda) {
        this(aspect, null, lambda);
    }

    public SimpleDynamicEventHandler0Args(UPAspect<?> aspect, Permission permission, Callable0Args lambda) {
        super(aspect);
        this.permission = permission;
        this.lambda = lambda;
    }

    @Override
    public void call() {
        if (permission != null)
            aspect.checkAccess(permission);
        lambda.call();
    }
}

/*
 * Wraps a two-argument callback as a static event handler tied to an aspect, optionally guarded by
 * a permission. The constructors store the permission and callback, and call runs the access check
 * before forwarding both arguments.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.Callable2Args;
import com.elvovel.networking.framework.Permission;

public class SimpleStaticEventHandler2Args<A1, A2> extends StaticEventHandler2Args<A1, A2> {

    private final Permission permission;
    private final Callable2Args<A1, A2> lambda;

    public SimpleStaticEventHandler2Args(UPAspect<?> aspect, Callable2Args<A1, A2> lambda) {
        this(aspect, null, lambda);
    }

    public SimpleStaticEventHandler2Args(UPAspect<?> aspect, Permission permission, Callable2Args<A1, A2> lambda) {
        super(aspect);
        this.permission = permission;
        this.lambda = lambda;
    }

    // Internal use only
    SimpleStaticEventHandler2Args(UPAspect aspect,int index, Permission permission, Callable2Args<A1, A2> lambda) {
        super(aspect,index);
        this.permission = permission;
        this.lambda = lambda;
    }

    @Override
    public void call(A1 arg1, A2 arg2) {
        // The short constructor passes a null permission, which skips the aspect's access check
        // entirely; otherwise the check runs before the callback.
        if (permission != null) aspect.checkAccess(permission);
        lambda.call(arg1, arg2);
    }

}

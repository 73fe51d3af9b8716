/*
 * Adapts a zero-argument lambda into a static event handler for an aspect, checking access on the
 * aspect first when a permission is given. The public constructors leave the index to the
 * superclass. The package-private constructor passes an explicit index and accepts a raw UPAspect.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.networking.framework.Permission;

public class SimpleStaticEventHandler0Args extends StaticEventHandler0Args {

    private final Permission permission;
    private final Callable0Args lambda;

    public SimpleStaticEventHandler0Args(UPAspect<?> aspect, Callable0Args lambda) {
        this(aspect, null, lambda);
    }

    public SimpleStaticEventHandler0Args(UPAspect<?> aspect, Permission permission, Callable0Args lambda) {
        super(aspect);
        this.permission = permission;
        this.lambda = lambda;
    }

    SimpleStaticEventHandler0Args(UPAspect aspect, int index, Permission permission, Callable0Args lambda) {
        super(aspect, index);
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

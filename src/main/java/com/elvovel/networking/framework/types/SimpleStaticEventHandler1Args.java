/*
 * Adapts a one-argument lambda into a static event handler for an aspect, passing arg1 through and
 * checking access on the aspect first when a permission is given. The public constructors leave
 * the index to the superclass. The package-private constructor passes an explicit index and
 * accepts a raw UPAspect.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.networking.framework.Permission;

public class SimpleStaticEventHandler1Args<A1> extends StaticEventHandler1Args<A1> {

    private final Permission permission;
    private final Callable1Args<A1> lambda;

    public SimpleStaticEventHandler1Args(UPAspect<?> aspect, Callable1Args<A1> lambda) {
        this(aspect, null, lambda);
    }

    public SimpleStaticEventHandler1Args(UPAspect<?> aspect, Permission permission, Callable1Args<A1> lambda) {
        super(aspect);
        this.permission = permission;
        this.lambda = lambda;
    }

    SimpleStaticEventHandler1Args(UPAspect aspect, int index, Permission permission, Callable1Args<A1> lambda) {
        super(aspect, index);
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

/*
 * Provides an abstract base for lock-like aspects, which must report whether they are installed
 * and compute an access result for a permission given a set of keys. The CollectKeys event type
 * carries a KeyCollector argument. Each subclass supplies both abstract methods; this class only
 * passes the simulator to its superclass.
 */
package com.elvovel.networking.framework.aspects;

import com.elvovel.networking.framework.KeyCollector;
import com.elvovel.networking.framework.Permission;
import com.elvovel.networking.framework.PermissionKeySet;
import com.elvovel.networking.framework.services.PermissionService;
import com.elvovel.networking.framework.types.ReadonlyEventType1Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspect;

public abstract class LockableAspect<T extends LockableAspect<T>> extends UPAspect<T> {
    public static final ReadonlyEventType1Args<KeyCollector> EVENTTYPE_CollectKeys = new ReadonlyEventType1Args<>();

    public LockableAspect(Simulator simulator) {
        super(simulator);
    }

    public abstract boolean isInstalled();

    public abstract PermissionService.AccessResult calculateAccess(Permission permission, PermissionKeySet keys);
}

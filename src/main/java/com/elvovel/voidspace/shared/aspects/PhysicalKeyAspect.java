/*
 * Gives an object a key identity for locks. A string key ID field is turned into a PermissionKey
 * of kind "KEY", read through a cache. That key is reported to lock key-collection events under
 * the carrying object's name, and the raw ID is shown in inspection info. Objects without a key ID
 * report no key.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.util.Dev;
import com.elvovel.networking.framework.InspectionInfoCollector;
import com.elvovel.networking.framework.KeyCollector;
import com.elvovel.networking.framework.PermissionKey;
import com.elvovel.networking.framework.aspects.LockableAspect;
import com.elvovel.networking.framework.services.PermissionService;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.Cache;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler1Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPCoreAspect;

public class PhysicalKeyAspect<T extends PhysicalKeyAspect<T>> extends UPAspect<T>
{
    protected final SimpleField<String> FIELD_KeyId = new SimpleField<>(this, String.class);

    protected final ServiceProvider<PermissionService> SERVICE_Permission = ServiceProvider.forAspect(this, PermissionService.class);

    private final StaticEventHandler1Args<KeyCollector> HANDLER_CollectKeys = new SimpleStaticEventHandler1Args<>(this, this::collectKeys);
    private final StaticEventHandler1Args<InspectionInfoCollector> HANDLER_CollectInfoMap = new SimpleStaticEventHandler1Args<>(this, this::collectInfoMap);

    /**
     * Holds the PermissionKey built in getPermissionKey.
     */
    private final Cache<PermissionKey> CACHE_PermissionKey = new Cache<>(this);

    public PhysicalKeyAspect(Simulator simulator)
    {
        super(simulator);
    }

    @Override
    protected void subscribeStaticEventHandlers() {
        subscribeStatic(LockableAspect.EVENTTYPE_CollectKeys, HANDLER_CollectKeys);
        subscribeStatic(UPCoreAspect.EVENTTYPE_CollectInfoMap, HANDLER_CollectInfoMap);
    }

    private void collectKeys(KeyCollector keyCollector)
    {
        PermissionKey permissionKey = getPermissionKey();
        if(permissionKey == null) return; // If we don't have a valid key in this aspect, we obviously can't report it

        // Register this key under the name of the object carrying it
        keyCollector.registerKey(getObject().getCoreAspect().getNameOrNichname(), permissionKey);
    }

    private void collectInfoMap(InspectionInfoCollector collector)
    {
        // A null key ID is shown as an empty string.
        String keyId = Dev.withDefault(FIELD_KeyId.get(), "");

        collector.addInfoString("ID", keyId);
    }

    /**
     * Returns null when no key ID is set, which collectKeys uses to skip reporting.
     */
    public PermissionKey getPermissionKey()
    {
        return CACHE_PermissionKey.get(()->{
                String keyId = FIELD_KeyId.get();
                if(keyId == null) return null;
                return new PermissionKey("KEY", keyId);
            });
    }
}

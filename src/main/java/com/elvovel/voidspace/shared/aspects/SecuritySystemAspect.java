/*
 * Stores a map from permission keys to permission sets, plus a compromised flag, and answers
 * access questions from them. Each key-editing method checks the RE_KEY permission first, then
 * clears the compromised flag, then edits the map and writes it back to the field. calculateAccess
 * returns NONE while compromised or when the map is empty. It returns GRANTED if the anyone entry
 * or any of the caller's keys matches, and DENIED otherwise. isInstalled treats a map that holds
 * only the anyone key as not installed. Subclasses supply collectInfo, which is wired to the core
 * aspect's collect-info event.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.types.UPMap;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.InspectionInfoCollector;
import com.elvovel.networking.framework.Permission;
import com.elvovel.networking.framework.PermissionKey;
import com.elvovel.networking.framework.PermissionKeySet;
import com.elvovel.networking.framework.PermissionSet;
import com.elvovel.networking.framework.Permissions;
import com.elvovel.networking.framework.aspects.LockableAspect;
import com.elvovel.networking.framework.services.PermissionService;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.MapField;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler1Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.UPCoreAspect;
import com.elvovel.voidspace.shared.PermissionSets;
import com.elvovel.voidspace.shared.services.InspectionService;
import com.elvovel.voidspace.shared.services.PermissionUIService;
import com.elvovel.voidspace.shared.services.VoidspacePermissionService;

import java.util.Map;

public abstract class SecuritySystemAspect<T extends SecuritySystemAspect<T>> extends LockableAspect<T> {

    /**
     * Maps each key to the permissions it unlocks; VoidspacePermissionService.PERM_KEY_ANYONE is
     * an entry that applies to every caller.
     */
    protected final MapField<PermissionKey, PermissionSet> FIELD_Permissions = new MapField<>(this, PermissionKey.class, PermissionSet.class);
    /**
     * Starts false and cannot be null; while true, calculateAccess answers NONE whatever keys are
     * held.
     */
    protected final SimpleField<Boolean> FIELD_Compromised = new SimpleField<>(this, Boolean.class, false, FieldValidators.notNull());

    //Event Handlers
    protected final StaticEventHandler1Args<InspectionInfoCollector> HANDLER_CollectInfo = new SimpleStaticEventHandler1Args<>(this, this::collectInfo);

    public SecuritySystemAspect(Simulator simulator) {
        super(simulator);
    }

    @Override
    protected void subscribeStaticEventHandlers() {
        // The base subscriptions are kept, and the info handler is added on top of them.
        super.subscribeStaticEventHandlers();
        subscribeStatic(UPCoreAspect.EVENTTYPE_CollectInfoMap, HANDLER_CollectInfo);
    }

    protected final ServiceProvider<PermissionUIService> SERVICE_PermissionUI = ServiceProvider.forAspect(this, PermissionUIService.class);
    protected final ServiceProvider<PermissionService> SERVICE_Permission = ServiceProvider.forAspect(this, PermissionService.class);

    public void compromise() {
        // Only a key edit or resetHackedState clears this flag again.
        FIELD_Compromised.set(true);
    }

    public boolean isCompromised() {
        return FIELD_Compromised.get() == Boolean.TRUE;
    }

    private final ServiceProvider<InspectionService> SERVICE_Inspector = ServiceProvider.forAspect(this, InspectionService.class);

    public void updateKey(PermissionKey permissionKey, PermissionSet permissionSet) {
        // The permission check runs before the flag or the map is touched.
        checkAccess(Permissions.RE_KEY);
        resetHackedState();
        // The map is edited and then passed back to set; putting an existing key replaces its
        // earlier set.
        UPMap<PermissionKey, PermissionSet> map = FIELD_Permissions.get();
        map.put(permissionKey, permissionSet);
        FIELD_Permissions.set(map);
    }

    public void removeKey(PermissionKey permissionKey) {
        checkAccess(Permissions.RE_KEY);
        resetHackedState();
        UPMap<PermissionKey, PermissionSet> map = FIELD_Permissions.get();
        // An absent key ends here without writing the field, though the compromised flag has
        // already been cleared above.
        if (!map.containsKey(permissionKey)) {
            return;
        }
        map.remove(permissionKey);

        FIELD_Permissions.set(map);
    }

    public void replaceKey(PermissionKey permissionKey) {
        checkAccess(Permissions.RE_KEY);
        resetHackedState();
        UPMap<PermissionKey, PermissionSet> map = FIELD_Permissions.get();
        // Every existing key is dropped, so afterwards only the given key remains, with
        // PermissionSets.FULL_ACCESS.
        map.clear();
        map.put(permissionKey, PermissionSets.FULL_ACCESS);
        FIELD_Permissions.set(map);
    }

    public void clearKeys() {
        checkAccess(Permissions.RE_KEY);
        resetHackedState();
        // Drops the whole key map in one write.
        FIELD_Permissions.set(null);
    }

    public void resetHackedState() {
        FIELD_Compromised.set(false);
    }

    @Override
    protected void onFieldsSetOnClient() {
        super.onFieldsSetOnClient();
        // Refreshes the inspector both for this object and for its core aspect's parent object, so
        // both views show the new field values.
        SERVICE_Inspector.get().refreshInspector(getObjectReference());
        SERVICE_Inspector.get().refreshInspector(getCoreAspect().getParentObject());
    }

    protected abstract void collectInfo(InspectionInfoCollector infoCollector);

    @Override
    public boolean isInstalled() {
        UPMap<PermissionKey, PermissionSet> permissionMap = FIELD_Permissions.get();

        // For example, {anyone} is not installed, while {anyone, k1} or {k1} is installed.
        if (permissionMap.isEmpty()) {
            return false;
        }

        if (permissionMap.size() == 1) {
            return !permissionMap.containsKey(VoidspacePermissionService.PERM_KEY_ANYONE);
        }

        return true;
    }

    @Override
    public PermissionService.AccessResult calculateAccess(Permission permission, PermissionKeySet permissionKeySet) {
        // A compromised system reports NONE rather than DENIED, so it gives no verdict at all.
        if (isCompromised()) {
            return PermissionService.AccessResult.NONE;
        }
        Map<PermissionKey, PermissionSet> permissionMap = FIELD_Permissions.get();
        if (permissionMap.isEmpty()) {
            return PermissionService.AccessResult.NONE;
        }
        // The anyone entry is checked first, so it can grant access to a caller whose key set
        // holds no matching key.
        PermissionSet anyoneSet = permissionMap.get(VoidspacePermissionService.PERM_KEY_ANYONE);
        if (anyoneSet != null && anyoneSet.matches(permission)) {
            return PermissionService.AccessResult.GRANTED;
        }
        // The first of the caller's keys whose set matches the permission grants access; keys that
        // are absent from the map are skipped.
        for (PermissionKey permissionKey : permissionKeySet.getPermissionKeys()) {
            PermissionSet permissionSet = permissionMap.get(permissionKey);
            if (permissionSet != null && permissionSet.matches(permission)) {
                return PermissionService.AccessResult.GRANTED;
            }
        }
        // For example, with the map {k1: set without this permission} and a caller holding k1, the
        // result is DENIED.
        return PermissionService.AccessResult.DENIED;
    }
}

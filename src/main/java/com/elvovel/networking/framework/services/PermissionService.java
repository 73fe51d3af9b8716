/*
 * Decides whether a permission holds on a simulated object by walking from the object up its
 * parent chain until a LockableAspect gives an answer. hasAccess(target, permission) first takes
 * the permission key set from the active context. calculateAccess runs the walk through
 * executeDynamic when the target is not already in context. The three-way AccessResult collapses
 * to a boolean in which only DENIED refuses, and checkAccess turns a refusal into a logged
 * AccessDeniedException. Subclasses supply a character's key set and key names.
 */
package com.elvovel.networking.framework.services;

import com.elvovel.common.shared.math.PureJavaCrc32;
import com.elvovel.common.shared.util.RandomUtils;
import com.elvovel.networking.framework.AccessDeniedException;
import com.elvovel.networking.framework.Permission;
import com.elvovel.networking.framework.PermissionKey;
import com.elvovel.networking.framework.PermissionKeySet;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.aspects.LockableAspect;
import com.elvovel.networking.framework.types.ContextData;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;

import java.util.Map;

public abstract class PermissionService extends Service {

    public PermissionService(Simulator simulator) {
        super(simulator);
    }

    /**
     * Returns false for an unsimulated target, whereas the key-set overload maps that case to NONE
     * and therefore to true.
     */
    public boolean hasAccess(UPObject target, Permission permission) {
        if (!isSimulating(target)) {
            return false;
        }

        PermissionKeySet permissionKeySet = findCurrentPermissions(target);

        return hasAccess(target, permissionKeySet, permission);
    }

    /**
     * Three cases. If the target is already in the current context, its context data is read
     * directly. If some other context is open, a read-only context is opened on the target's
     * reference just to read the key set. If no context is open, the result is
     * PermissionKeySet.EMPTY.
     */
    private PermissionKeySet findCurrentPermissions(UPObject target) {
        PermissionKeySet permissionKeySet;

        if (simulator.getContext().isInContext(target)) {
            ContextData contextData = simulator.getContext().getContextData(target);
            permissionKeySet = contextData.getPermissionKeySet();
        } else if (simulator.getContext().isInContext()) {
            permissionKeySet = inReturningReadOnlyContext(target.getReference(), (o) -> {
                ContextData contextData = simulator.getContext().getContextData(target);
                return contextData.getPermissionKeySet();
            });
        } else {
            permissionKeySet = PermissionKeySet.EMPTY;
        }

        return permissionKeySet;
    }


    /**
     * Only DENIED refuses: GRANTED and NONE both count as access, so an object with no
     * LockableAspect on itself or on any simulated ancestor is accessible.
     */
    public boolean hasAccess(UPObject target, PermissionKeySet permissionKeySet, Permission permission) {
        return calculateAccess(target, permissionKeySet, permission) != AccessResult.DENIED;
    }

    protected AccessResult calculateAccess(UPObject target, PermissionKeySet permissionKeySet, Permission permission) {
        //Make sure the target is being simulated
        if (!isSimulating(target)) {
            return AccessResult.NONE;
        }

        if (simulator.getContext().isInContext(target)) {
            return calculateAccessInContext(target, permissionKeySet, permission);
        }

        // When the target is outside the current context, the calculation runs through
        // executeDynamic on the target, and its AccessResult is returned unchanged.
        return simulator.getContext().executeDynamic(target, true, () ->
                calculateAccessInContext(target, permissionKeySet, permission));
    }

    /**
     * Recursive. Example: a chest inside a room inside a house, where only the house has a
     * LockableAspect. The chest and the room each fail the aspect lookup, each parent is entered
     * read-only in turn, and the house's calculateAccess result is returned. A parent that is not
     * simulated ends the walk with NONE.
     */
    protected AccessResult calculateAccessInContext(UPObject target, PermissionKeySet permissionKeySet, Permission permission) {
        //Attempt to find a lockable aspect. If not, flow up towards parent hierarchy until we do
        LockableAspect<?> lockableAspect = target.getAspectForSuperclass(LockableAspect.class);
        if (lockableAspect != null) {
            return lockableAspect.calculateAccess(permission, permissionKeySet);
        }

        //Make sure parent exists
        UPObjectReference parentRef = target.getParentReference();
        if (!isSimulating(parentRef)) {
            return AccessResult.NONE;
        }

        return inReturningReadOnlyContext(parentRef, (parent) ->
                calculateAccessInContext(parent, permissionKeySet, permission));
    }

    /**
     * Uses the context-derived key set, so it throws for unsimulated targets. The exception is
     * logged as a warning before it is thrown, so a caller that catches it still leaves a log
     * entry.
     */
    public void checkAccess(UPObject target, Permission permission) throws AccessDeniedException {
        if (!hasAccess(target, permission)) {
            AccessDeniedException exception = new AccessDeniedException("You do not have Permission " + permission.name + " for " + target.getCoreAspect().getNameOrNichname());
            logger().warn("AccessDeniedException thrown", exception);
            throw exception;
        }
    }

    public void checkAccess(UPObject target, PermissionKeySet permissionKeySet, Permission permission) throws AccessDeniedException {
        if (!hasAccess(target, permissionKeySet, permission)) {
            AccessDeniedException exception = new AccessDeniedException("You do not have Permission " + permission.name + " for " + target.getCoreAspect().getNameOrNichname() + ". KeySet: " + permissionKeySet);
            logger().warn("AccessDeniedException thrown", exception);
            throw exception;
        }
    }

    public PermissionKey generateRandomKey(String type, String prefixBase) {
        String keyString = generateRandomKeyId(prefixBase);
        return new PermissionKey(type, keyString);
    }

    /**
     * Example: prefixBase "door" at universe tick 42 CRC-32-hashes the bytes of "door:42" in the
     * platform default charset. The unsigned 32-bit value is written in base 32 (at most seven
     * digits, 0-9 and a-v), followed by ":" and six random characters. Ids built from the same
     * prefix in the same tick share the first part, so only the suffix tells them apart.
     */
    public String generateRandomKeyId(String prefixBase) {
        String prefix = prefixBase + ":" + simulator.getUniverseTick();
        PureJavaCrc32 crc = new PureJavaCrc32();
        crc.update(prefix.getBytes());
        return Long.toString(crc.getValue(), 32) + ":" + RandomUtils.randomString(6);
    }


    public abstract Map<PermissionKey, String> calculatePermissionKeyNameMap(UPAspectReference<CharacterAspect> characterReference);

    public abstract PermissionKeySet calculatePermissionKeySet(UPAspectReference<CharacterAspect> characterReference);


    /**
     * NONE means no LockableAspect answered or a needed object was not simulated; hasAccess treats
     * it like GRANTED.
     */
    public enum AccessResult {
        GRANTED,
        DENIED,
        NONE
    }
}

package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.callable.ReturningCallable0Args;
import com.elvovel.common.shared.callable.ReturningCallable1Args;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.VoidspaceNumberFormat;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.AccessDeniedException;
import com.elvovel.networking.framework.Permission;
import com.elvovel.networking.framework.PermissionKeySet;
import com.elvovel.networking.framework.PhysicsWorld;
import com.elvovel.networking.framework.services.PermissionService;
import com.elvovel.networking.framework.services.ServiceProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base for accessors that only read simulator state. Every lookup goes through the simulator
 * field, so it must be set before any method that reaches it is called.
 */
public class ReadonlyAspectAccessorBase {

    Simulator simulator;

    /**
     * Leaves simulator unset; a subclass using this constructor must call setSimulator before any
     * lookup.
     */
    protected ReadonlyAspectAccessorBase() {
    }

    protected ReadonlyAspectAccessorBase(Simulator simulator) {
        setSimulator(simulator);
    }

    protected void setSimulator(Simulator simulator) {
        this.simulator = Dev.checkNotNull(simulator);
    }


    // ######################
    // ### Common Methods ###
    // ######################

    /**
     * Returns {@code true} if the target object is null, destroyed, or marked for destruction
     */
    public boolean isDestroyed(UPObjectReference objectReference) {
        if (objectReference == null) return true;
        // An object that is only marked for destruction already counts as destroyed here, so it is
        // treated as gone before it is removed.
        UPObject object = objectReference.getObject(simulator, false);
        return (object == null || object.isDestroyed() || object.isMarkedForDestruction());
    }

    /**
     * Returns {@code true} if the target aspect is null, invalid, or it's object is destroyed or marked for destruction
     */
    protected boolean isDestroyed(UPAspectReference aspectReference) {
        if (aspectReference == null) return true;
        UPAspect aspect = aspectReference.getAspect(simulator, false);
        // An aspect whose object is marked for destruction counts as destroyed, as does an aspect
        // that is not valid.
        return (aspect == null || !aspect.isValid() || aspect.object.isDestroyed() || aspect.object.isMarkedForDestruction());
    }


    // #########################
    // ### Context Managment ###
    // #########################

    /**
     * Enters a read-only context on the target aspect.
     */
    protected <A extends UPAspect> A enterReadOnlyContext(UPAspectReference<A> aspectReference) {
        // The true argument selects a read-only context, as stated above.
        return simulator.getContext().enter(aspectReference, true);
    }

    /**
     * Enters a read-only context on the target object.
     */
    protected UPObject enterReadOnlyContext(UPObjectReference objectReference) {
        return simulator.getContext().enter(objectReference, true);
    }

    /**
     * Executes a read-only context on the target aspect.
     */
    protected <A extends UPAspect> void inReadOnlyContext(UPAspectReference<A> aspectReference, Callable1Args<A> operation) {
        simulator.getContext().execute(aspectReference, true, operation);
    }

    /**
     * Executes a read-only context on the target object.
     */
    protected void inReadOnlyContext(UPObjectReference objectReference, Callable1Args<UPObject> operation) {
        simulator.getContext().execute(objectReference, true, operation);
    }

    /**
     * Executes a returning read-only context on the target aspect.
     */
    protected <A extends UPAspect, R> R inReturningReadOnlyContext(UPAspectReference<A> aspectReference, ReturningCallable1Args<R, A> operation) {
        return simulator.getContext().execute(aspectReference, true, operation);
    }

    /**
     * Executes a returning read-only context on the target object.
     */
    protected <R> R inReturningReadOnlyContext(UPObjectReference objectReference, ReturningCallable1Args<R, UPObject> operation) {
        return simulator.getContext().execute(objectReference, true, operation);
    }

    /**
     * Executes a returning context with the given permission keys
     */
    protected <R> R withPermissions(PermissionKeySet permissionKeySet, ReturningCallable0Args<R> callable) {
        return simulator.getContext().executeWithPermissions(permissionKeySet, callable);
    }

    /**
     * Executes a context with the given permission keys
     */
    protected void withPermissions(PermissionKeySet permissionKeySet, Callable0Args callable) {
        simulator.getContext().executeWithPermissions(permissionKeySet, callable);
    }


    
    // #########################
    // ### Permission Checks ###
    // #########################

    /**
     * Returns {@code true} if the provided permission key is present for the target object, or in the list of global permission keys.
     */
    protected boolean hasAccess(UPObjectReference target, Permission permission) {
        // Same check as checkAccess, but getObject gets false rather than true, and no exception
        // is declared. The result is left to the permission service.
        UPObject object = TypeAccessHelper.getObject(target, simulator, false);
        return SERVICE_Permission.get().hasAccess(object, permission);
    }

    /**
     * Throws {@link AccessDeniedException} if the provided permission key is not present for the target object, or in the list of global permission keys.
     */
    protected void checkAccess(UPObjectReference target, Permission permission) throws AccessDeniedException, ObjectNotFoundException {
        // Unlike hasAccess, this passes true to getObject and declares ObjectNotFoundException for
        // a target that cannot be resolved.
        UPObject object = TypeAccessHelper.getObject(target, simulator, true);
        SERVICE_Permission.get().checkAccess(object, permission);
    }

    /**
     * Returns {@code true} if the provided permission key is present for the target object, or in the list of global permission keys.
     */
    protected boolean hasAccess(UPAspectReference<?> targetAsp, Permission permission) {
        // targetAsp must not be null, since getObjectReference is called on it directly.
        UPObject object = TypeAccessHelper.getObject(targetAsp.getObjectReference(), simulator, false);
        return SERVICE_Permission.get().hasAccess(object, permission);
    }

    /**
     * Throws {@link AccessDeniedException} if the provided permission key is not present for the target object, or in the list of global permission keys.
     */
    protected void checkAccess(UPAspectReference<?> targetAsp, Permission permission) throws AccessDeniedException, ObjectNotFoundException {
        UPObject object = TypeAccessHelper.getObject(targetAsp.getObjectReference(), simulator, true);
        SERVICE_Permission.get().checkAccess(object, permission);
    }



    // ########################
    // ### Aspect Accessors ###
    // ########################

    final ServiceProvider<PermissionService> SERVICE_Permission = ServiceProvider.forSimulatorFinder(() -> simulator, PermissionService.class);


    /**
     * Returns the core aspect reference to the target object.
     * Note: This is not null-safe
     */
    protected UPAspectReference<UPPhysicalCoreAspect> getCoreAspect(UPObjectReference objectReference) {
        // objectReference must not be null. A reference whose object cannot be found yields null,
        // not an exception.
        UPObject object = objectReference.getObject(simulator, false);
        if (object == null) return null;
        return object.coreAspect.getReference();
    }

    /**
     * Returns the core aspect reference to the target object, starting with any aspect on the target object.
     * Note: This is not null-safe
     */
    protected UPAspectReference<UPPhysicalCoreAspect> getCoreAspect(UPAspectReference aspectReference) {
        return getCoreAspect(aspectReference.getObjectReference());
    }

    /**
     * Attempts to retrieve the target aspect from the target object. If present, returns {@code true}
     */
    protected <A extends UPAspect> boolean hasAspect(UPObjectReference objectReference, Class<A> aspectClass) {
        // A null reference gives false, because getAspect returns null for it.
        return getAspect(objectReference, aspectClass) != null;
    }

    /**
     * Attempts to retrieve the target aspect from the target object, or {@code null} if null or absent.
     */
    protected <A extends UPAspect> UPAspectReference<A> getAspect(UPObjectReference objectReference, Class<A> aspectClass) {
        // Each step returns null instead of throwing: a null reference, a missing object, or an
        // absent aspect.
        if (objectReference == null) return null;
        UPObject object = objectReference.getObject(simulator, false);
        if (object == null) return null;
        A aspect = object.getAspect(aspectClass);
        if (aspect == null) return null;
        return aspect.getReference();
    }

    /**
     * Attempts to retrieve the target aspect from the target object. If present, returns {@code true}
     */
    protected <A extends UPAspect> boolean hasAspect(UPAspectReference<?> reference, Class<A> aspectClass) {
        // Checks for null itself. The matching getAspect below does not, and needs a non-null
        // reference.
        if (reference == null) return false;
        return getAspect(reference.getObjectReference(), aspectClass) != null;
    }

    /**
     * Attempts to retrieve the target aspect from the target object, or {@code null} if null or absent.
     */
    protected <A extends UPAspect> UPAspectReference<A> getAspect(UPAspectReference<?> aspectReference, Class<A> aspectClass) {
        return getAspect(aspectReference.getObjectReference(), aspectClass);
    }

    /**
     * Attempts to retrieve the target aspect from the target object. If present, returns {@code true}
     */
    protected <A extends UPAspect> boolean hasAspectForSuperclass(UPAspectReference reference, Class<A> aspectClass) {
        if (reference == null) return false;
        return getAspectForSuperclass(reference.getObjectReference(), aspectClass) != null;
    }

    /**
     * Attempts to retrieve the target aspect from the target object, or {@code null} if absent.
     */
    protected <A extends UPAspect> UPAspectReference<A> getAspectForSuperclass(UPAspectReference reference, Class<A> aspectClass) {
        return getAspectForSuperclass(reference.getObjectReference(), aspectClass);
    }

    /**
     * Attempts to retrieve the target aspect from the target object. If present, returns {@code true}
     */
    protected <A extends UPAspect> boolean hasAspectForSuperclass(UPObjectReference reference, Class<A> aspectClass) {
        return getAspectForSuperclass(reference, aspectClass) != null;
    }

    /**
     * Attempts to retrieve the target aspect from the target object, or {@code null} if absent.
     */
    @SuppressWarnings("unchecked")
    protected <A extends UPAspect> UPAspectReference<A> getAspectForSuperclass(UPObjectReference reference, Class<A> aspectClass) {
        // reference must not be null. When several aspects match, only the first in the list from
        // the object is returned.
        UPObject object = reference.getObject(simulator, false);
        if (object == null) return null;
        List<A> list = object.getAspectsForSuperclass(aspectClass);
        if (list.isEmpty()) return null;
        return list.get(0).getReference();
    }

    /**
     * Returns references to all matching aspects on the target object, or {@code null} if the object is absent.
     */
    protected <A extends UPAspect> List<UPAspectReference<A>> getAspectsForSuperclass(UPAspectReference reference, Class<A> aspectClass) {
        return getAspectsForSuperclass(reference.getObjectReference(), aspectClass);
    }

    /**
     * Returns references to all matching aspects on the target object, or {@code null} if the object is absent.
     */
    protected <A extends UPAspect> List<UPAspectReference<A>> getAspectsForSuperclass(UPObjectReference reference, Class<A> aspectClass) {
        // reference must not be null.
        UPObject object = reference.getObject(simulator, false);
        // A missing object gives null, while a present object with no matching aspects gives an
        // empty list. Callers must tell the two apart.
        if (object == null) return null;
        List<A> list = object.getAspectsForSuperclass(aspectClass);
        List<UPAspectReference<A>> referenceList = new ArrayList<>();
        for (A aspect : list) {
            referenceList.add(aspect.getReference());
        }
        // The returned list cannot be modified by the caller.
        return Collections.unmodifiableList(referenceList);
    }

    /**
     * Returns true if the aspect reference points to an instance of the given aspect class or any of it's children
     */
    protected <A extends UPAspect> boolean isAspectSubclassOf(UPAspectReference reference, Class<A> aspectClass) {
        // Looks only at the class recorded in the reference. The aspect itself is not fetched, so
        // this says nothing about whether it still exists.
        return UPUtils.isSubclassOf(reference.aspectClass, aspectClass);
    }

    /**
     * Returns true if the target object reference points to an object that's currently simulating.
     * Returns false if the reference is null, the object is missing, destroyed or not valid, or it is not simulating.
     */
    public boolean isSimulating(UPObjectReference target) {
        if (target == null) return false;
        UPObject targetObject = target.getObject(simulator, false);
        return isSimulating(targetObject);
    }

    protected boolean isSimulating(UPObject targetObject) {
        // Destroyed or invalid objects return false before any context is entered. Unlike
        // isDestroyed, an object only marked for destruction still gets through.
        if (targetObject == null || targetObject.isDestroyed() || !targetObject.isValid()) return false;
        // Each enterDynamic must be matched by leaveDynamic. The finally block does this even when
        // the core aspect query throws.
        simulator.getContext().enterDynamic(targetObject, true);
        try {
            return targetObject.getCoreAspect().isSimulating();
        } finally {
            simulator.getContext().leaveDynamic();
        }
    }

    /**
     * Returns false if the target aspect reference is null, the target object is not simulating, or the aspect is missing on the object.
     * <br/><br/>
     * Returns {@code true} if the object is simulating AND the target aspect exists on it.
     */
    protected boolean isSimulating(UPAspectReference target) {
        if (target == null) return false;
        boolean simulating = isSimulating(target.getObjectReference());
        if (!simulating) return false;
        // Simulating alone is not enough; the object must also carry the aspect class named in the
        // reference.
        return target.getObjectReference().getObject(simulator).hasAspect(target.getAspectClass());
    }

    /**
     * Returns true if the target object reference points to an object that's currently "present" in the simulation (but not necessarily visible to any given player).
     * Returns false if the reference is null, is not valid, or is "hidden" from the simulation.
     */
    public boolean isPresent(UPObjectReference target) {
        if (target == null) return false;
        UPObject targetObject = target.getObject(simulator, false);
        return isPresent(targetObject);
    }

    /**
     * Returns false if the target aspect reference is null, the target object is not present, or the aspect is missing on the object.
     * <br/><br/>
     * Returns {@code true} if the object is present AND the target aspect exists on it.
     */
    protected boolean isPresent(UPAspectReference<?> target) {
        if (target == null) return false;
        boolean present = isPresent(target.getObjectReference());
        if (!present) return false;
        // Presence alone is not enough; the object must also carry the aspect class named in the
        // reference.
        return target.getObjectReference().getObject(simulator).hasAspect(target.getAspectClass());
    }

    protected boolean isPresent(UPObject targetObject) {
        // Destroyed or invalid objects return false without entering a context. The finally block
        // below keeps enterDynamic and leaveDynamic paired.
        if (targetObject == null || targetObject.isDestroyed() || !targetObject.isValid()) return false;
        simulator.getContext().enterDynamic(targetObject, true);
        try {
            return targetObject.getCoreAspect().isPresent();
        } finally {
            simulator.getContext().leaveDynamic();
        }
    }

    /**
     * Returns true if the target object reference points to an object that's currently not "present" in the simulation.
     * Returns true if the reference is null, is not valid, or is "hidden" or invalid in the simulation.
     */
    public boolean isNotPresent(UPObjectReference target) {
        // Plain negation, so a null reference or a missing object gives true.
        return !isPresent(target);
    }

    /**
     * Convenience method that returns true if it's reference is null, it's object isn't present, or the aspect is missing.
     * <br/><br/>
     * Returns {@code false} only if the object is present AND the target aspect exists on it.
     */
    public boolean isNotPresent(UPAspectReference<?> target) {
        return !isPresent(target);
    }

    /**
     * Convenience method that returns true if the object is null or isn't present.
     * <br/><br/>
     * Returns {@code false} only if the object is present.
     */
    public boolean isNotPresent(UPObject target) {
        return !isPresent(target);
    }


    protected PhysicsWorld getPhysicsWorld() {
        return simulator.getPhysicsWorld();
    }


    protected String formatNumberOnClient(float value) {
        return VoidspaceNumberFormat.format(value);
    }

    protected SystemEventType getSystemEventTypeForTicks(int ticks) {
        // ticks is used directly as the key into systemEventTypes.
        return simulator.systemEventTypes.get(ticks);
    }


}

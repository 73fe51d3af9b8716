/*
 * Wraps each context operation of AspectAccessorBase so that it works whether or not a context is
 * already active on the simulator. Every override first asks simulator.getContext().isInContext().
 * If a context is active, it defers to the base class. If not, it opens a source context itself,
 * passing the target's object reference, the current local tick and a read-only flag. The callback
 * forms run the operation through executeInSource. The enterContext forms resolve the target
 * through TypeAccessHelper and call enterSource, so the caller must exit later through
 * leaveContext, which calls leaveDynamic. Helpers expose the universe tick, the local tick and a
 * tick-seeded Random.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.callable.ReturningCallable1Args;
import com.elvovel.networking.framework.Permission;
import com.elvovel.networking.framework.PermissionKeySet;

import java.util.Random;

/**
 * An accessor that uses the dynamic context 'stack' to automatically enter a new context if one isn't already active.
 */
public class DynamicAccessorBase extends AspectAccessorBase {
    /**
     * Every method below dereferences simulator, so it must be non-null by the time any of them
     * runs.
     */
    public DynamicAccessorBase() {
    }

    /**
     * Hands the simulator to the base class, which holds the field these methods read.
     */
    public DynamicAccessorBase(final Simulator simulator) {
        super(simulator);
    }

    @Override
    public <A extends UPAspect> void inContext(
            final UPAspectReference<A> aspectReference,
            final Callable1Args<A> operation) {
        // Inside an active context the base behavior applies. Otherwise a new source context is
        // opened for the aspect's object with readOnly false, and the operation runs inside it.
        if (simulator.getContext().isInContext()) {
            super.inContext(aspectReference, operation);
        } else {
            //noinspection unchecked
            simulator.getContext().executeInSource(aspectReference.getObjectReference(),
                    aspectReference, getLocalTick(), false, operation);
        }
    }

    @Override
    public <A extends UPAspect> void inReadOnlyContext(
            final UPAspectReference<A> aspectReference,
            final Callable1Args<A> operation) {
        // Same branching as inContext, but the fresh context is opened with readOnly true.
        if (simulator.getContext().isInContext()) {
            super.inReadOnlyContext(aspectReference, operation);
        } else {
            //noinspection unchecked
            simulator.getContext().executeInSource(aspectReference.getObjectReference(),
                    aspectReference, getLocalTick(), true, operation);
        }
    }

    @Override
    public void inContext(UPObjectReference objectReference, Callable1Args<UPObject> operation) {
        if (simulator.getContext().isInContext()) {
            super.inContext(objectReference, operation);
        } else {
            // For a whole object, the same reference is passed both as the source object and as
            // the target.
            simulator.getContext().executeInSource(objectReference, objectReference, getLocalTick(), false, operation);
        }
    }

    @Override
    public void inReadOnlyContext(UPObjectReference objectReference, Callable1Args<UPObject> operation) {
        if (simulator.getContext().isInContext()) {
            super.inReadOnlyContext(objectReference, operation);
        } else {
            simulator.getContext().executeInSource(objectReference, objectReference, getLocalTick(), true, operation);
        }
    }

    @Override
    protected <A extends UPAspect, R> R inReturningContext(
            final UPAspectReference<A> aspectReference,
            final ReturningCallable1Args<R, A> operation) {
        // The value the operation returns is passed back from either branch. This protected
        // variant opens its fresh context as writable.
        if (simulator.getContext().isInContext()) {
            return super.inReturningContext(aspectReference, operation);
        } else {
            //noinspection unchecked
            return simulator.getContext().executeInSource(aspectReference.getObjectReference(),
                    aspectReference, getLocalTick(), false, operation);
        }
    }

    @Override
    public <A extends UPAspect, R> R inReturningReadOnlyContext(
            final UPAspectReference<A> aspectReference,
            final ReturningCallable1Args<R, A> operation) {
        // Read-only counterpart: the fresh context is opened with readOnly true, and the
        // operation's result is returned.
        if (simulator.getContext().isInContext()) {
            return super.inReturningReadOnlyContext(aspectReference, operation);
        } else {
            //noinspection unchecked - legacy typing
            return simulator.getContext().executeInSource(aspectReference.getObjectReference(),
                    aspectReference, getLocalTick(), true, operation);
        }
    }

    @Override
    protected <R> R inReturningContext(
            final UPObjectReference objectReference,
            final ReturningCallable1Args<R, UPObject> operation) {
        if (simulator.getContext().isInContext()) {
            return super.inReturningContext(objectReference, operation);
        } else {
            return simulator.getContext().executeInSource(objectReference, objectReference, getLocalTick(), false,
                    operation);
        }
    }

    @Override
    public <R> R inReturningReadOnlyContext(
            final UPObjectReference objectReference,
            final ReturningCallable1Args<R, UPObject> operation) {
        if (simulator.getContext().isInContext()) {
            return super.inReturningReadOnlyContext(objectReference, operation);
        } else {
            return simulator.getContext().executeInSource(objectReference, objectReference, getLocalTick(), true,
                    operation);
        }
    }

    @Override
    protected <A extends UPAspect> A enterContext(UPAspectReference<A> aspectReference) {
        // Without an active context, the aspect is resolved first so that its owning object can be
        // given to enterSource as both arguments. The context stays open after return.
        if (simulator.getContext().isInContext()) {
            return super.enterContext(aspectReference);
        } else {
            // The aspect is loaded through TypeAccessHelper with this accessor's simulator.
            final A aspect = TypeAccessHelper.getAspect(aspectReference, simulator);
            simulator.getContext().enterSource(aspect.getObject(), aspect.getObject(), getLocalTick(), false);
            return aspect;
        }
    }

    @Override
    protected UPObject enterContext(UPObjectReference objectReference) {
        // Object form: the object is resolved, then entered as a writable source context on the
        // current local tick.
        if (simulator.getContext().isInContext()) {
            return super.enterContext(objectReference);
        } else {
            UPObject object = TypeAccessHelper.getObject(objectReference, simulator);
            simulator.getContext().enterSource(object, object, getLocalTick(), false);
            return object;
        }
    }

    @Override
    protected <A extends UPAspect> A enterContext(UPAspectReference<A> aspectReference, PermissionKeySet permissionKeySet) {
        // Same as the plain enterContext, but the permission key set is passed on to enterSource
        // when a new context is opened.
        if (simulator.getContext().isInContext()) {
            return super.enterContext(aspectReference, permissionKeySet);
        } else {
            final A aspect = TypeAccessHelper.getAspect(aspectReference, simulator);
            simulator.getContext().enterSource(aspect.getObject(), aspect.getObject(), getLocalTick(), false, permissionKeySet);
            return aspect;
        }
    }

    @Override
    protected UPObject enterContext(UPObjectReference objectReference, PermissionKeySet permissionKeySet) {
        if (simulator.getContext().isInContext()) {
            return super.enterContext(objectReference, permissionKeySet);
        } else {
            UPObject object = TypeAccessHelper.getObject(objectReference, simulator);
            simulator.getContext().enterSource(object, object, getLocalTick(), false, permissionKeySet);
            return object;
        }
    }

    @Override
    public <A extends UPAspect> A enterReadOnlyContext(UPAspectReference<A> aspectReference) {
        // Opens the fresh context with readOnly true. Like the other enter methods, it leaves the
        // context open for the caller.
        if (simulator.getContext().isInContext()) {
            return super.enterReadOnlyContext(aspectReference);
        } else {
            final A aspect = TypeAccessHelper.getAspect(aspectReference, simulator);
            simulator.getContext().enterSource(aspect.getObject(), aspect.getObject(), getLocalTick(), true);
            return aspect;
        }
    }

    @Override
    public UPObject enterReadOnlyContext(UPObjectReference objectReference) {
        if (simulator.getContext().isInContext()) {
            return super.enterReadOnlyContext(objectReference);
        } else {
            UPObject object = TypeAccessHelper.getObject(objectReference, simulator);
            simulator.getContext().enterSource(object, object, getLocalTick(), true);
            return object;
        }
    }

    protected Random getNewRandomGenerator() {
        // The seed is the square of the universe tick, so every generator made during the same
        // universe tick gives the same sequence. For example, tick 3 gives seed 9, and ticks 3 and
        // -3 share it.
        final long ut = getUniverseTick();
        return new Random(ut * ut);
    }

    protected long getUniverseTick() {
        return simulator.getUniverseTick();
    }

    /**
     * Local tick comes from getCurrentTick and is the tick passed to every context entry above,
     * while getUniverseTick is used only for seeding.
     */
    protected int getLocalTick() {
        return simulator.getCurrentTick();
    }

    @Override
    public boolean hasAccess(UPAspectReference<?> targetAsp, Permission permission) {
        return super.hasAccess(targetAsp, permission);
    }

    /**
     * Exit step for the enterContext and enterReadOnlyContext calls that opened a context here; it
     * calls leaveDynamic on the simulator's context.
     */
    protected void leaveContext() {
        simulator.getContext().leaveDynamic();
    }

    /**
     * Asks the simulator whether the current local tick counts as an nth tick for n.
     */
    protected boolean isNthTick(final int n) {
        return simulator.isNthTick(getLocalTick(), n);
    }
}

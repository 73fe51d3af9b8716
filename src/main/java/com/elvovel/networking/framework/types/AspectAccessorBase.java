/*
 * Helpers that let subclasses act on simulation objects through the simulator set up by
 * ReadonlyAspectAccessorBase. They enter or run code in the context of an aspect or object
 * reference, fire typed events, start, stop or trigger running events, and create, clone or
 * destroy objects. Typed overloads fix argument counts and types at compile time, then funnel into
 * a few do* methods that pass the arguments as an Object array. The fire, trigger and stop-all
 * helpers skip a reference whose object is not found. The start, stop, create, clone and destroy
 * helpers use the object returned by getObject(simulator) directly.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.callable.ReturningCallable1Args;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.Log;
import com.elvovel.networking.framework.PermissionKeySet;
import com.elvovel.networking.framework.constructs.ObjectConstruct;

public class AspectAccessorBase extends ReadonlyAspectAccessorBase {

    protected AspectAccessorBase() {
    }

    protected AspectAccessorBase(Simulator simulator) {
        super(simulator);
    }

    /**
     * Returns the entered aspect; callers close it to leave the context, as destroy does with
     * try-with-resources on the object form.
     */
    protected <A extends UPAspect> A enterContext(UPAspectReference<A> aspectReference) {
        return simulator.getContext().enter(aspectReference, false);
    }

    protected UPObject enterContext(UPObjectReference objectReference) {
        return simulator.getContext().enter(objectReference);
    }

    /**
     * Same as the plain form, but forwards a permission key set to the context.
     */
    protected <A extends UPAspect> A enterContext(UPAspectReference<A> aspectReference, PermissionKeySet permissionKeySet) {
        return simulator.getContext().enter(aspectReference, false, permissionKeySet);
    }

    protected UPObject enterContext(UPObjectReference objectReference, PermissionKeySet permissionKeySet) {
        return simulator.getContext().enter(objectReference, false, permissionKeySet);
    }

    /**
     * Executes an operation in the context of the aspect represented by the given reference.
     */
    protected <A extends UPAspect> void inContext(UPAspectReference<A> aspectReference, Callable1Args<A> operation) {
        simulator.getContext().execute(aspectReference, false, operation);
    }

    /**
     * Makes sure that the operation executes in an object's context. This works similarly to {{@link #inContext(UPAspectReference, Callable1Args)}}
     * but it ensures that the context's object is the one provided, based on its reference.
     */
    protected void inContext(UPObjectReference objectReference, Callable1Args<UPObject> operation) {
        // The object form rejects a null reference before touching the context, unlike the aspect
        // form.
        Dev.checkNotNull(objectReference);
        simulator.getContext().execute(objectReference, operation);
    }

    @Override
    protected <A extends UPAspect, R> R inReturningReadOnlyContext(UPAspectReference<A> aspectReference, ReturningCallable1Args<R, A> operation) {
        // Only delegates to the read-only base implementation.
        return super.inReturningReadOnlyContext(aspectReference, operation);
    }

    /**
     * Executes an operation in a specific aspect context represented by the 'reference' parameter and returns
     * the result of the operation. This operation is NOT read-only (e.g. the aspect's data can be changed within
     * this operation).
     */
    protected <A extends UPAspect, R> R inReturningContext(UPAspectReference<A> aspectReference, ReturningCallable1Args<R, A> operation) {
        // A null reference fails here before any context is entered.
        Dev.checkNotNull(aspectReference);
        return simulator.getContext().execute(aspectReference, operation);
    }

    /**
     * Executes the operation in the context of the object represented by the given reference and returns its result.
     */
    protected <R> R inReturningContext(UPObjectReference objectReference, ReturningCallable1Args<R, UPObject> operation) {
        return simulator.getContext().execute(objectReference, operation);
    }

    /**
     * Each typed fireEvent overload fixes the argument count and types for its event kind
     * (network, internal or read-only) and forwards them to doFireEvent unchanged.
     */
    protected void fireEvent(UPObjectReference target, NetworkEventType0Args eventType) {
        doFireEvent(target, eventType);
    }

    protected <A1> void fireEvent(UPObjectReference target, NetworkEventType1Args<A1> eventType, A1 arg1) {
        doFireEvent(target, eventType, arg1);
    }

    protected <A1, A2> void fireEvent(UPObjectReference target, NetworkEventType2Args<A1, A2> eventType, A1 arg1, A2 arg2) {
        doFireEvent(target, eventType, arg1, arg2);
    }

    protected <A1, A2, A3> void fireEvent(UPObjectReference target, NetworkEventType3Args<A1, A2, A3> eventType, A1 arg1, A2 arg2, A3 arg3) {
        doFireEvent(target, eventType, arg1, arg2, arg3);
    }

    protected void fireEvent(UPObjectReference target, InternalEventType0Args eventType) {
        doFireEvent(target, eventType);
    }

    protected <A1> void fireEvent(UPObjectReference target, InternalEventType1Args<A1> eventType, A1 arg1) {
        doFireEvent(target, eventType, arg1);
    }

    protected <A1, A2> void fireEvent(UPObjectReference target, InternalEventType2Args<A1, A2> eventType, A1 arg1, A2 arg2) {
        doFireEvent(target, eventType, arg1, arg2);
    }

    protected <A1, A2, A3> void fireEvent(UPObjectReference target, InternalEventType3Args<A1, A2, A3> eventType, A1 arg1, A2 arg2, A3 arg3) {
        doFireEvent(target, eventType, arg1, arg2, arg3);
    }

    protected void fireEvent(UPObjectReference target, ReadonlyEventType0Args eventType) {
        doFireEvent(target, eventType);
    }

    protected <A1> void fireEvent(UPObjectReference target, ReadonlyEventType1Args<A1> eventType, A1 arg1) {
        doFireEvent(target, eventType, arg1);
    }

    protected <A1, A2> void fireEvent(UPObjectReference target, ReadonlyEventType2Args<A1, A2> eventType, A1 arg1, A2 arg2) {
        doFireEvent(target, eventType, arg1, arg2);
    }

    protected <A1, A2, A3> void fireEvent(UPObjectReference target, ReadonlyEventType3Args<A1, A2, A3> eventType, A1 arg1, A2 arg2, A3 arg3) {
        doFireEvent(target, eventType, arg1, arg2, arg3);
    }

    /**
     * A null reference only logs a warning. A reference whose object is not found, looked up with
     * the false flag, fires nothing and logs nothing. Otherwise the event manager fires the event
     * on the object with the arguments in order.
     */
    protected void doFireEvent(UPObjectReference target, EventType eventtype, Object... arguments) {
        if (target == null) {
            Log.warn("Attempt to fire event " + eventtype + " on null target");
            return;
        }

        UPObject targetObject = target.getObject(simulator, false);
        if (targetObject != null) {
            simulator.getEventManager().fireEvent(targetObject, eventtype, arguments);
        }
    }

    /**
     * The typed start overloads forward every argument to doStartRunningEvent.
     */
    protected void startRunningEvent(UPObjectReference target, RunningEventType0Args eventType) {
        doStartRunningEvent(target, eventType);
    }

    protected <A1> void startRunningEvent(UPObjectReference target, RunningEventType1Args<A1> eventType, A1 arg1) {
        doStartRunningEvent(target, eventType, arg1);
    }

    protected <A1, A2> void startRunningEvent(UPObjectReference target, RunningEventType2Args<A1, A2> eventType, A1 arg1, A2 arg2) {
        doStartRunningEvent(target, eventType, arg1, arg2);
    }

    protected <A1, A2, A3> void startRunningEvent(UPObjectReference target, RunningEventType3Args<A1, A2, A3> eventType, A1 arg1, A2 arg2, A3 arg3) {
        doStartRunningEvent(target, eventType, arg1, arg2, arg3);
    }

    /**
     * The stop overloads pass only the target and the event type, since doStopRunningEvent takes
     * no arguments.
     */
    protected void stopRunningEvent(UPObjectReference target, RunningEventType0Args eventType) {
        doStopRunningEvent(target, eventType);
    }

    protected <A1> void stopRunningEvent(UPObjectReference target, RunningEventType1Args<A1> eventType, A1 arg1) {
        doStopRunningEvent(target, eventType);
    }

    protected <A1, A2> void stopRunningEvent(UPObjectReference target, RunningEventType2Args<A1, A2> eventType, A1 arg1, A2 arg2) {
        doStopRunningEvent(target, eventType);
    }

    protected <A1, A2, A3> void stopRunningEvent(UPObjectReference target, RunningEventType3Args<A1, A2, A3> eventType, A1 arg1, A2 arg2, A3 arg3) {
        doStopRunningEvent(target, eventType);
    }

    <R extends EventType & RunningEventType> void doStartRunningEvent(UPObjectReference targetRef, R eventType, Object... arguments) {
        // The object is looked up without the false flag and handed straight to the event manager.
        UPObject target = targetRef.getObject(simulator);
        simulator.getEventManager().startRunningEvent(target, eventType, arguments);
    }

    /**
     * Goes through the input manager instead of the event manager, passing the start flag along; a
     * reference whose object is not found is skipped.
     */
    protected void doFireRunningEvent(UPObjectReference target, RunningEventType eventtype, boolean start, Object... arguments) {
        UPObject targetObject = TypeAccessHelper.getObject(target, simulator, false);
        if (targetObject != null) {
            simulator.getInputManager().triggerRunningEvent(targetObject, eventtype, start, arguments);
        }
    }

    /**
     * Stops every running event on the object; a reference whose object is not found is skipped.
     */
    protected void stopAllRunningEvents(UPObjectReference targetRef) {
        UPObject target = targetRef.getObject(simulator, false);
        if (target != null)
            simulator.getEventManager().stopAllRunningEvents(target);
    }

    /**
     * The typed trigger overloads funnel into doFireRunningEvent with the same start flag and
     * their arguments in order.
     */
    protected void triggerRunningEvent(UPObjectReference target, RunningEventType0Args eventType, boolean start) {
        doFireRunningEvent(target, eventType, start);
    }

    protected <A1> void triggerRunningEvent(UPObjectReference target, RunningEventType1Args<A1> eventType, boolean start, A1 arg1) {
        doFireRunningEvent(target, eventType, start, arg1);
    }

    protected <A1, A2> void triggerRunningEvent(UPObjectReference target, RunningEventType2Args<A1, A2> eventType, boolean start, A1 arg1, A2 arg2) {
        doFireRunningEvent(target, eventType, start, arg1, arg2);
    }

    protected <A1, A2, A3> void triggerRunningEvent(UPObjectReference target, RunningEventType3Args<A1, A2, A3> eventType, boolean start, A1 arg1, A2 arg2, A3 arg3) {
        doFireRunningEvent(target, eventType, start, arg1, arg2, arg3);
    }

    <R extends EventType & RunningEventType> void doStopRunningEvent(UPObjectReference targetRef, R eventType) {
        // Like doStartRunningEvent, resolves the object and passes it directly to the event
        // manager.
        UPObject target = targetRef.getObject(simulator);
        simulator.getEventManager().stopRunningEvent(target, eventType);
    }

    /**
     * Constructs a new UPObject from the given UPObjectConstruct
     *
     * @param creatorRef The UPObject in control of this construct operation
     * @param construct  A detailed description of the UPObject that should be constructed
     * @return A reference to the constructed UPObject
     */
    @SuppressWarnings("unchecked")
    protected UPObjectReference createObject(UPObjectReference creatorRef, ObjectConstruct construct) {
        UPObject creator = creatorRef.getObject(simulator);
        // The construction tick is the one the context reports for the creator object.
        UPObject constructed = simulator.getObjectConstructor().constructObjectInSimulation(
                simulator.getContext().getTick(creator), creator, construct);
        return constructed.getReference();
    }

    /**
     * Clones an existing UPObject
     *
     * @param creatorRef The UPObject in control of this construct operation
     * @param objectRef  The UPObject to clone
     * @return A reference to the clone
     */
    @SuppressWarnings("unchecked")
    protected UPObjectReference cloneObject(UPObjectReference creatorRef, UPObjectReference objectRef) {
        UPObject creator = creatorRef.getObject(simulator);
        UPObject objectToClone = objectRef.getObject(simulator);
        // Uses the context's current tick rather than one looked up for the creator as
        // createObject does, and returns the reference the simulator gives back.
        return simulator.cloneObject(
                simulator.getContext().getTick(),
                creator,
                objectToClone);
    }

    /**
     * Destroys an existing UPObject
     *
     * @param cause specifies why the object should be destroyed
     */
    protected void destroy(UPObjectReference objectRef, DestructionCause cause) {

        UPObject objectToDestroy = objectRef.getObject(simulator);

        // try-with-resources enters the object's context and leaves it even if destroySelf throws.
        try (UPObject entered = enterContext(objectToDestroy.getReference())) {
            entered.getCoreAspect().destroySelf(cause);
        }
    }

    protected Pools pools() {
        // Exposes the simulator's own pools field.
        return simulator.pools;
    }
}

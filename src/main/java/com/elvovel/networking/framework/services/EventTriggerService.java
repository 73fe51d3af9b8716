/*
 * Turns typed event requests into calls on the simulator's input manager, either as one-shot
 * network events or as running events that are started or stopped. Each public overload takes zero
 * to three arguments whose types are tied to the event type's generic parameters. It then passes
 * them to a private doTrigger or doTriggerRunning, which takes a plain Object array. Aspect
 * references are reduced to object references, and object references are resolved to UPObject
 * instances. The input manager is not called when UPUtils.isServer() is true, or, for targeted
 * calls, when the reference is null or does not resolve.
 */
package com.elvovel.networking.framework.services;

import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.types.NetworkEventType;
import com.elvovel.networking.framework.types.NetworkEventType0Args;
import com.elvovel.networking.framework.types.NetworkEventType1Args;
import com.elvovel.networking.framework.types.NetworkEventType2Args;
import com.elvovel.networking.framework.types.NetworkEventType3Args;
import com.elvovel.networking.framework.types.RunningEventType;
import com.elvovel.networking.framework.types.RunningEventType0Args;
import com.elvovel.networking.framework.types.RunningEventType1Args;
import com.elvovel.networking.framework.types.RunningEventType2Args;
import com.elvovel.networking.framework.types.RunningEventType3Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;

public class EventTriggerService extends Service {

    public EventTriggerService(Simulator simulator) {
        super(simulator);
    }

    /**
     * Object-reference overloads: the generics make arg1..arg3 match the event type's declared
     * argument types at compile time. At runtime the arguments travel as an Object array in the
     * same order; for example, trigger(ref, type2, a, b) reaches the input manager as {a, b}, and
     * the zero-argument form sends an empty array.
     */
    public void trigger(UPObjectReference target, NetworkEventType0Args eventType) {
        doTrigger(target, eventType);
    }

    public <A1> void trigger(UPObjectReference target, NetworkEventType1Args<A1> eventType, A1 arg1) {
        doTrigger(target, eventType, arg1);
    }

    public <A1, A2> void trigger(UPObjectReference target, NetworkEventType2Args<A1, A2> eventType, A1 arg1, A2 arg2) {
        doTrigger(target, eventType, arg1, arg2);
    }

    public <A1, A2, A3> void trigger(UPObjectReference target, NetworkEventType3Args<A1, A2, A3> eventType, A1 arg1, A2 arg2, A3 arg3) {
        doTrigger(target, eventType, arg1, arg2, arg3);
    }

    /**
     * Same as the object-reference overloads, except that the aspect reference is first replaced
     * by its getObjectReference result, so the input manager receives the owning object rather
     * than the aspect.
     */
    public void trigger(UPAspectReference<?> target, NetworkEventType0Args eventType) {
        doTrigger(target, eventType);
    }

    public <A1> void trigger(UPAspectReference<?> target, NetworkEventType1Args<A1> eventType, A1 arg1) {
        doTrigger(target, eventType, arg1);
    }

    public <A1, A2> void trigger(UPAspectReference<?> target, NetworkEventType2Args<A1, A2> eventType, A1 arg1, A2 arg2) {
        doTrigger(target, eventType, arg1, arg2);
    }

    public <A1, A2, A3> void trigger(UPAspectReference<?> target, NetworkEventType3Args<A1, A2, A3> eventType, A1 arg1, A2 arg2, A3 arg3) {
        doTrigger(target, eventType, arg1, arg2, arg3);
    }

    /**
     * Untargeted overloads hand a null target to the input manager; with no reference to resolve,
     * only the server check can stop the call.
     */
    public void trigger(NetworkEventType0Args eventType) {
        doTrigger(eventType);
    }

    public <A1> void trigger(NetworkEventType1Args<A1> eventType, A1 arg1) {
        doTrigger(eventType, arg1);
    }

    public <A1, A2> void trigger(NetworkEventType2Args<A1, A2> eventType, A1 arg1, A2 arg2) {
        doTrigger(eventType, arg1, arg2);
    }

    public <A1, A2, A3> void trigger(NetworkEventType3Args<A1, A2, A3> eventType, A1 arg1, A2 arg2, A3 arg3) {
        doTrigger(eventType, arg1, arg2, arg3);
    }

    /**
     * Character overloads target whatever simulator.getLocalCharacter() returns at call time; if
     * that is null, the event is dropped like any other null target.
     */
    public void triggerCharacter(NetworkEventType0Args eventType) {
        doTriggerCharacter(eventType);
    }

    public <A1> void triggerCharacter(NetworkEventType1Args<A1> eventType, A1 arg1) {
        doTriggerCharacter(eventType, arg1);
    }

    public <A1, A2> void triggerCharacter(NetworkEventType2Args<A1, A2> eventType, A1 arg1, A2 arg2) {
        doTriggerCharacter(eventType, arg1, arg2);
    }

    public <A1, A2, A3> void triggerCharacter(NetworkEventType3Args<A1, A2, A3> eventType, A1 arg1, A2 arg2, A3 arg3) {
        doTriggerCharacter(eventType, arg1, arg2, arg3);
    }

    /**
     * Start overloads mirror the one-shot trigger overloads for running events and pass start =
     * true; the flag is the only difference from the matching triggerStop path.
     */
    public void triggerStart(UPObjectReference target, RunningEventType0Args eventType) {
        doTriggerRunning(true, target, eventType);
    }

    public <A1> void triggerStart(UPObjectReference target, RunningEventType1Args<A1> eventType, A1 arg1) {
        doTriggerRunning(true, target, eventType, arg1);
    }

    public <A1, A2> void triggerStart(UPObjectReference target, RunningEventType2Args<A1, A2> eventType, A1 arg1, A2 arg2) {
        doTriggerRunning(true, target, eventType, arg1, arg2);
    }

    public <A1, A2, A3> void triggerStart(UPObjectReference target, RunningEventType3Args<A1, A2, A3> eventType, A1 arg1, A2 arg2, A3 arg3) {
        doTriggerRunning(true, target, eventType, arg1, arg2, arg3);
    }

    public void triggerStart(UPAspectReference<?> target, RunningEventType0Args eventType) {
        doTriggerRunning(true, target, eventType);
    }

    public <A1> void triggerStart(UPAspectReference<?> target, RunningEventType1Args<A1> eventType, A1 arg1) {
        doTriggerRunning(true, target, eventType, arg1);
    }

    public <A1, A2> void triggerStart(UPAspectReference<?> target, RunningEventType2Args<A1, A2> eventType, A1 arg1, A2 arg2) {
        doTriggerRunning(true, target, eventType, arg1, arg2);
    }

    public <A1, A2, A3> void triggerStart(UPAspectReference<?> target, RunningEventType3Args<A1, A2, A3> eventType, A1 arg1, A2 arg2, A3 arg3) {
        doTriggerRunning(true, target, eventType, arg1, arg2, arg3);
    }

    public void triggerStart(RunningEventType0Args eventType) {
        doTriggerRunning(true, eventType);
    }

    public <A1> void triggerStart(RunningEventType1Args<A1> eventType, A1 arg1) {
        doTriggerRunning(true, eventType, arg1);
    }

    public <A1, A2> void triggerStart(RunningEventType2Args<A1, A2> eventType, A1 arg1, A2 arg2) {
        doTriggerRunning(true, eventType, arg1, arg2);
    }

    public <A1, A2, A3> void triggerStart(RunningEventType3Args<A1, A2, A3> eventType, A1 arg1, A2 arg2, A3 arg3) {
        doTriggerRunning(true, eventType, arg1, arg2, arg3);
    }

    /**
     * Stop overloads are identical to the start overloads, except that they pass start = false.
     */
    public void triggerStop(UPObjectReference target, RunningEventType0Args eventType) {
        doTriggerRunning(false, target, eventType);
    }

    public <A1> void triggerStop(UPObjectReference target, RunningEventType1Args<A1> eventType, A1 arg1) {
        doTriggerRunning(false, target, eventType, arg1);
    }

    public <A1, A2> void triggerStop(UPObjectReference target, RunningEventType2Args<A1, A2> eventType, A1 arg1, A2 arg2) {
        doTriggerRunning(false, target, eventType, arg1, arg2);
    }

    public <A1, A2, A3> void triggerStop(UPObjectReference target, RunningEventType3Args<A1, A2, A3> eventType, A1 arg1, A2 arg2, A3 arg3) {
        doTriggerRunning(false, target, eventType, arg1, arg2, arg3);
    }

    public void triggerStop(UPAspectReference<?> target, RunningEventType0Args eventType) {
        doTriggerRunning(false, target, eventType);
    }

    public <A1> void triggerStop(UPAspectReference<?> target, RunningEventType1Args<A1> eventType, A1 arg1) {
        doTriggerRunning(false, target, eventType, arg1);
    }

    public <A1, A2> void triggerStop(UPAspectReference<?> target, RunningEventType2Args<A1, A2> eventType, A1 arg1, A2 arg2) {
        doTriggerRunning(false, target, eventType, arg1, arg2);
    }

    public <A1, A2, A3> void triggerStop(UPAspectReference<?> target, RunningEventType3Args<A1, A2, A3> eventType, A1 arg1, A2 arg2, A3 arg3) {
        doTriggerRunning(false, target, eventType, arg1, arg2, arg3);
    }

    public void triggerStop(RunningEventType0Args eventType) {
        doTriggerRunning(false, eventType);
    }

    public <A1> void triggerStop(RunningEventType1Args<A1> eventType, A1 arg1) {
        doTriggerRunning(false, eventType, arg1);
    }

    public <A1, A2> void triggerStop(RunningEventType2Args<A1, A2> eventType, A1 arg1, A2 arg2) {
        doTriggerRunning(false, eventType, arg1, arg2);
    }

    public <A1, A2, A3> void triggerStop(RunningEventType3Args<A1, A2, A3> eventType, A1 arg1, A2 arg2, A3 arg3) {
        doTriggerRunning(false, eventType, arg1, arg2, arg3);
    }


    /**
     * Shared by the untargeted trigger overloads; it checks the server flag itself because no
     * targeted overload runs before it.
     */
    private void doTrigger(NetworkEventType eventType, Object... args) {
        if (UPUtils.isServer()) {
            return;
        }
        simulator.getInputManager().triggerEvent(null, eventType, args);
    }

    /**
     * Routes the local character through the targeted doTrigger overload that matches its static
     * type, so the server, null and resolution checks all happen there. args is passed on as the
     * array itself rather than wrapped again, because it already has the varargs type.
     */
    private void doTriggerCharacter(NetworkEventType eventType, Object... args) {
        doTrigger(simulator.getLocalCharacter(), eventType, args);
    }

    /**
     * Only strips the aspect layer; the object-reference overload it calls does the server check
     * and also catches a null result from getObjectReference.
     */
    private void doTrigger(UPAspectReference<?> targetRef, NetworkEventType eventType, Object... args) {
        if (targetRef==null) {
            return;
        }
        doTrigger(targetRef.getObjectReference(), eventType, args);
    }

    /**
     * The order of the guards matters: the server check comes first so that no lookup happens
     * there, and the null check keeps getObject from receiving null.
     */
    private void doTrigger(UPObjectReference targetRef, NetworkEventType eventType, Object... args) {
        if (UPUtils.isServer()) {
            return;
        }
        if (targetRef==null) {
            return;
        }

        // Resolved against this service's simulator with false as the third argument; an
        // unresolved object turns the call into a silent no-op, with no error and no log.
        UPObject target = TypeAccessHelper.getObject(targetRef, simulator, false);
        if (target==null) {
            return;
        }
        simulator.getInputManager().triggerEvent(target, eventType, args);
    }

    private void doTriggerRunning(boolean start, RunningEventType eventType, Object... args) {
        if (UPUtils.isServer()) {
            return;
        }
        simulator.getInputManager().triggerRunningEvent(null, eventType, start, args);
    }


    /**
     * Like the aspect doTrigger, this only unwraps the reference and leaves the server and
     * resolution checks to the object-reference overload.
     */
    private void doTriggerRunning(boolean start, UPAspectReference<?> targetRef, RunningEventType eventType, Object... args) {
        if (targetRef==null) {
            return;
        }
        doTriggerRunning(start, targetRef.getObjectReference(), eventType, args);
    }

    /**
     * Same guard sequence as the one-shot doTrigger: server flag, then null reference, then
     * unresolved object. Only a resolved UPObject reaches triggerRunningEvent, together with the
     * start flag.
     */
    private void doTriggerRunning(boolean start, UPObjectReference targetRef, RunningEventType eventType, Object... args) {
        if (UPUtils.isServer()) {
            return;
        }
        if (targetRef==null) {
            return;
        }

        UPObject target = TypeAccessHelper.getObject(targetRef, simulator, false);
        if (target==null) {
            return;
        }
        simulator.getInputManager().triggerRunningEvent(target, eventType, start, args);
    }

}

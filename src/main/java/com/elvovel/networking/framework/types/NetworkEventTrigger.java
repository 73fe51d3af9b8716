/*
 * Subclasses supply the event type and call these helpers with their arguments. Each helper first
 * checks that the target object is present in the simulator.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.networking.framework.inputs.InputManager;

/**
 * An event trigger that passes the event to the simulator's {@link com.elvovel.networking.framework.inputs.InputManager}.
 * Nothing is triggered if the simulator has no input manager.
 */
public abstract class NetworkEventTrigger extends EventTrigger {
    public NetworkEventTrigger(Simulator simulator, UPObjectReference target) {
        super(simulator, target);
    }

    protected void triggerEvent(Object... args){
        if (!target.isObjectInSimulator(simulator)) { return; }

        InputManager inputManager = simulator.getInputManager();
        if (inputManager == null) { return; }
        // The target object is looked up from the reference in this simulator when the event
        // fires, after the presence check.
        inputManager.triggerEvent(target.getObject(simulator), (NetworkEventType) getEventType(), args);
    }

    protected void startRunningEvent(Object... args){
        if (!target.isObjectInSimulator(simulator)) { return; }

        InputManager inputManager = simulator.getInputManager();
        if (inputManager == null) { return; }
        // Running events start with true and stop with false in the same triggerRunningEvent call.
        // The event type must also be a RunningEventType, or the cast throws.
        inputManager.triggerRunningEvent(target.getObject(simulator), (RunningEventType) (NetworkEventType) getEventType(), true, args);
    }

    protected void stopRunningEvent(Object... args){
        if (!target.isObjectInSimulator(simulator)) { return; }

        InputManager inputManager = simulator.getInputManager();
        if (inputManager == null) { return; }
        inputManager.triggerRunningEvent(target.getObject(simulator), (RunningEventType) (NetworkEventType) getEventType(), false, args);
    }
}

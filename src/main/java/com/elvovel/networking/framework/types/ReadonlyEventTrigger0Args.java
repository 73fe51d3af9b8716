package com.elvovel.networking.framework.types;

public class ReadonlyEventTrigger0Args extends ReadonlyEventTrigger {

    public ReadonlyEventTrigger0Args(Simulator simulator, UPObjectReference target, ReadonlyEventType0Args eventType) {
        // The cast routes to the package-private constructor below, which accepts any
        // ReadonlyEventType.
        this(simulator, target, (ReadonlyEventType) eventType);
    }

    /**
     * The wider parameter lets a subclass such as ReadonlyEventTriggerConstant1Args store an event
     * type that takes arguments.
     */
    ReadonlyEventTrigger0Args(Simulator simulator, UPObjectReference target, ReadonlyEventType eventType) {
        super(simulator, target, eventType);
    }

    public void fireEvent() {
        // Does nothing when the target object is not in this simulator.
        if (!target.isObjectInSimulator(simulator))
            return;
        // The target serves as both source and target, at the simulator's current tick.
        simulator.getContext().executeInSource(target, target, simulator.getCurrentTick(), true, (targetObject) -> {
            //Careful here that we don't bypass the type check without number of typed arguments matching up (it can only match up by count)
            simulator.getEventManager().fireEvent(targetObject, eventType);
        });
    }

}

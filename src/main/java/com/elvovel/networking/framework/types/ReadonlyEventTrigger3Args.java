package com.elvovel.networking.framework.types;

public class ReadonlyEventTrigger3Args<A1, A2, A3> extends ReadonlyEventTrigger {

    public ReadonlyEventTrigger3Args(Simulator simulator, UPObjectReference target, ReadonlyEventType3Args<A1, A2, A3> eventType) {
        super(simulator, target, eventType);
    }

    public void fireEvent(A1 arg1, A2 arg2, A3 arg3) {
        // Does nothing when the target object is not in this simulator. Otherwise it fires with
        // the target as its own source.
        if (!target.isObjectInSimulator(simulator))
            return;
        simulator.getContext().executeInSource(target, target, simulator.getCurrentTick(), true, (targetObject) -> {
            //Careful here that we don't bypass the type check without number of typed arguments matching up (it can only match up by count)
            simulator.getEventManager().fireEvent(targetObject, eventType, arg1, arg2, arg3);
        });
    }

}

package com.elvovel.networking.framework.types;

public class ReadonlyEventTrigger2Args<A1, A2> extends ReadonlyEventTrigger {

    public ReadonlyEventTrigger2Args(Simulator simulator, UPObjectReference target, ReadonlyEventType2Args<A1, A2> eventType) {
        super(simulator, target, eventType);
    }

    public void fireEvent(A1 arg1, A2 arg2) {
        // Does nothing when the target object is not in this simulator. Otherwise it fires with
        // the target as its own source.
        if (!target.isObjectInSimulator(simulator))
            return;
        simulator.getContext().executeInSource(target, target, simulator.getCurrentTick(), true, (targetObject) -> {
            //Careful here that we don't bypass the type check without number of typed arguments matching up (it can only match up by count)
            simulator.getEventManager().fireEvent(targetObject, eventType, arg1, arg2);
        });
    }

}

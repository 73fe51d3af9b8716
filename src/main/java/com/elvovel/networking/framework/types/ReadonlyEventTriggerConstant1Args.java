package com.elvovel.networking.framework.types;

/**
 * A zero-argument trigger for a one-argument event type, which always fires with the argument given at construction.
 */
public class ReadonlyEventTriggerConstant1Args<A1> extends ReadonlyEventTrigger0Args {

    /**
     * Fixed at construction and passed on every fire.
     */
    private final A1 arg1;

    /***
     *
     * @param arg1 Must be a constant (eg. a String or integer), since it's evaluated on definition
     */
    public ReadonlyEventTriggerConstant1Args(Simulator simulator, UPObjectReference target, ReadonlyEventType1Args<A1> eventType, A1 arg1) {
        // The one-argument type goes through the package-private zero-argument constructor.
        // fireEvent is overridden so the event still receives its single argument.
        super(simulator, target, eventType);
        this.arg1 = arg1;
    }

    @Override
    public void fireEvent() {
        // Does nothing when the target object is not in this simulator.
        if (!target.isObjectInSimulator(simulator))
            return;
        simulator.getContext().executeInSource(target, target, simulator.getCurrentTick(), true, (targetObject) -> {
            //Careful here that we don't bypass the type check without number of typed arguments matching up (it can only match up by count)
            simulator.getEventManager().fireEvent(targetObject, eventType, arg1);
        });
    }

}

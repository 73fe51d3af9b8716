package com.elvovel.networking.framework.services;

import com.elvovel.networking.framework.aspects.SelectableBaseAspect;
import com.elvovel.networking.framework.types.EventType;
import com.elvovel.networking.framework.types.Simulator;

public class ControlService extends Service {
    public ControlService(Simulator simulator) {
        super(simulator);
    }

    /**
     * Tells whether the given event should be sent to a controller for decision.
     */
    public boolean shouldRedirectEventToController(EventType eventType){
        // This compares by reference, so only that exact EventType instance is redirected. Every
        // other type returns false.
        if(eventType == SelectableBaseAspect.EVENTTYPE_BuildMenuSelected)
            return true;

        return false;
    }

}

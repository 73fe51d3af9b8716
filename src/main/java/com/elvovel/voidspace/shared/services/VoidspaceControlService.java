/*
 * Extends the framework control service so damage-taken events are also redirected to the
 * controller, and narrows the service simulator's type to VoidspaceSimulator.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.networking.framework.services.ControlService;
import com.elvovel.networking.framework.types.EventType;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.aspects.DamageableAspect;

public class VoidspaceControlService extends ControlService {
    public VoidspaceControlService(VoidspaceSimulator simulator) {
        super(simulator);
    }

    @Override
    public VoidspaceSimulator getServiceSimulator() {
        // The constructor only accepts a VoidspaceSimulator, which is what this cast expects back.
        return (VoidspaceSimulator) super.getServiceSimulator();
    }

    @Override
    public boolean shouldRedirectEventToController(EventType eventType) {
        // Damage taken events are redirected to the controller as well
        return super.shouldRedirectEventToController(eventType)
                || eventType == DamageableAspect.EVENTTYPE_DamageTaken;
    }
}

/*
 * Equipment slot for engine items that, while its object has no parent, forwards events whose
 * aspect class is EngineAspect along the items link to the installed engines.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.types.EventRedirect;
import com.elvovel.networking.framework.types.EventType;
import com.elvovel.networking.framework.types.Link;
import com.elvovel.networking.framework.types.Simulator;

public final class EngineSlotAspect extends EquipmentSlotBaseAspect<EngineSlotAspect,EngineAspect>{
    private final EventRedirect REDIRECT = new EventRedirect(this) {

        @Override
        public Link findRedirect(EventType eventType) {
            if (eventType.getAspectClass() == EngineAspect.class  && !(getCoreAspect().hasParent())) {
                return LINK_Items;
            }
            // Null means no redirect, so on an object with a parent, engine events are not
            // forwarded through this slot.
            return null;
        }
    };
    public EngineSlotAspect(Simulator simulator) {
        super(simulator);
    }

    @Override
    public String getDefaultTooltip() {
        return "Engine";
    }

    @Override
    protected String getDefaultSlotType() {
        return "SlotEngine";
    }

    @Override
    protected Class<EngineAspect> getItemClass() {
        return EngineAspect.class;
    }
}

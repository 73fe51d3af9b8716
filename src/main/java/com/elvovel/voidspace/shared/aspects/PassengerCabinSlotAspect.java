/*
 * Slot aspect whose items are PassengerCabinAspect instances. Any event type declared by
 * PassengerCabinAspect is redirected along LINK_Items to the held cabins, and other events are not
 * redirected.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.types.EventRedirect;
import com.elvovel.networking.framework.types.EventType;
import com.elvovel.networking.framework.types.Link;
import com.elvovel.networking.framework.types.Simulator;

public final class PassengerCabinSlotAspect extends VoidspaceSlotAspect<PassengerCabinSlotAspect, PassengerCabinAspect> {

    private final EventRedirect REDIRECT = new EventRedirect(this) {
        @Override
        public Link findRedirect(EventType eventType) {
            // Matching is by exact declaring class, and returning null means no redirect for that
            // event type.
            if (eventType.getAspectClass() == PassengerCabinAspect.class) {
                return LINK_Items;
            } else {
                return null;
            }
        }
    };

    public PassengerCabinSlotAspect(Simulator simulator) {
        super(simulator);
    }

    @Override
    protected Class<PassengerCabinAspect> getItemClass() {
        return PassengerCabinAspect.class;
    }


}

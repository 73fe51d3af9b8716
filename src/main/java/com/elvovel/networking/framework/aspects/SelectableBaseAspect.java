/*
 * Declares a base aspect that defines two read-only event types carrying a SelectionMenuBuilder,
 * one for building a menu when selected and one when controlled. It adds no behaviour beyond
 * passing the simulator to its superclass.
 */
package com.elvovel.networking.framework.aspects;

import com.elvovel.networking.framework.SelectionMenuBuilder;
import com.elvovel.networking.framework.types.ReadonlyEventType1Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspect;

public class SelectableBaseAspect<T extends SelectableBaseAspect<T>> extends UPAspect<T> {

    public static final ReadonlyEventType1Args<SelectionMenuBuilder> EVENTTYPE_BuildMenuSelected = new ReadonlyEventType1Args<>(),
            EVENTTYPE_BuildMenuControlled = new ReadonlyEventType1Args<>();


    public SelectableBaseAspect(Simulator simulator) {
        super(simulator);
    }
}

/*
 * Adds a "/Destroy" entry to an object's selection menu and carries it out. When the menu is built
 * for the selected object, constructBuildMenu adds an item bound to EVENTTYPE_InputDestroy on this
 * object. That event's handler destroys the object with the manual destruction cause. Subclasses
 * that override constructBuildMenu keep the entry by calling super.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.SelectionMenuBuilder;
import com.elvovel.networking.framework.aspects.SelectableBaseAspect;
import com.elvovel.networking.framework.types.NetworkEventType0Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler0Args;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.voidspace.shared.VoidspaceDestructionCauses;

public class ObjectControllerAspect<T extends ObjectControllerAspect<T>> extends UPAspect<T> {
    /**
     * Event fired by the "/Destroy" menu item and handled by HANDLER_Destroy.
     */
    public static final NetworkEventType0Args EVENTTYPE_InputDestroy = new NetworkEventType0Args();

    private final StaticEventHandler1Args<SelectionMenuBuilder> HANDLER_BuildMenu = new StaticEventHandler1Args<SelectionMenuBuilder>(this) {
        @Override
        public void call(SelectionMenuBuilder menuBuilder) {
            constructBuildMenu(menuBuilder);
        }
    };

    private final StaticEventHandler0Args HANDLER_Destroy = new StaticEventHandler0Args(this) {
        @Override
        public void call() {
            destroySelf(VoidspaceDestructionCauses.MANUAL);
        }
    };

    public ObjectControllerAspect(Simulator simulator) {
        super(simulator);
    }

    /**
     * Both handlers are subscribed after the superclass's, so menu building and destroy input
     * reach this aspect.
     */
    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();
        subscribeStatic(SelectableBaseAspect.EVENTTYPE_BuildMenuSelected, HANDLER_BuildMenu);
        subscribeStatic(EVENTTYPE_InputDestroy, HANDLER_Destroy);
    }

    /**
     * The item is addressed to getObjectReference, which ties the destroy event to this object.
     */
    protected void constructBuildMenu(SelectionMenuBuilder menuBuilder) {
        menuBuilder.addItem("/Destroy", EVENTTYPE_InputDestroy, getObjectReference());
    }
}

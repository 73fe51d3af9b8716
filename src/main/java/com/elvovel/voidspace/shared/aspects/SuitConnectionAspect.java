package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.aspects.ControllableAspect;
import com.elvovel.networking.framework.aspects.ControllerAspect;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler0Args;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler1Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler0Args;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;

/**
 * Makes the character carried by this object controllable when the object is attached to a suit,
 * reacting to the parent-change events of its physical core.
 */
public class SuitConnectionAspect extends UPAspect<SuitConnectionAspect> {


    public SuitConnectionAspect(Simulator simulator) {
        super(simulator);
    }

    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();
        // Attaching to a parent counts as connecting to a suit, and the new parent's reference is
        // passed to the handler.
        subscribeStatic(UPPhysicalCoreAspect.EVENTTYPE_AddedToParent, HANDLER_OnSuitConnected);
        subscribeStatic(UPPhysicalCoreAspect.EVENTTYPE_RemovedFromParent, HANDLER_OnSuitDisconnected);
    }

    /*
        S T A T I C    E V E N T    H A N D L E R S
    ************************************************************************/

    private final StaticEventHandler1Args<UPObjectReference> HANDLER_OnSuitConnected = new SimpleStaticEventHandler1Args<>(this, this::onConnectedToSuit);
    private final StaticEventHandler0Args HANDLER_OnSuitDisconnected = new SimpleStaticEventHandler0Args(this, this::onDisconnectedFromSuit);



    /*
        E V E N T    H A N D L E R    M E T H O D S
    ************************************************************************/

    private void onConnectedToSuit(UPObjectReference suitRef) {
        // Connecting a suit should only make that suit's character controllable if previously no existing
        // character existed, or if the existing character was no longer simulating, such that the player
        // can control their own character and inventory.
        // If the character is already being controller, however, control should still be delegated to the
        // new character if the new character is in fact the same.
        ControllerAspect controllerAspect = null;
        // controllerAspect is assigned only in the hasParent branch, and setControllable can only
        // become true there, so the later call never uses a null controller.
        boolean setControllable = false;
        // Check if the character needs to be controlled
        UPPhysicalCoreAspect physical = getCoreAspect();
        if (physical.hasParent()) {
            UPObjectReference oldSuit = physical.getParentObject();
            controllerAspect = getObject().getAspect(ControllerAspect.class);
            UPAspectReference<ControllableAspect> controllableRef = controllerAspect.getControlled();
            // Control is handed over in three cases: nothing is controlled yet, the controlled
            // object no longer simulates, or the controlled object is the current parent.
            if (controllableRef == null || !isSimulating(controllableRef) || controllableRef.getObjectReference().equals(oldSuit)) {
                setControllable = true;
            }
        }
        // Now that we've checked, set the controllable if the check specified
        if (setControllable) {
            // The suit's own ControllableAspect becomes the controlled target, not this object's.
            controllerAspect.setControllable(getAspect(suitRef, ControllableAspect.class));
        }
    }

    private void onDisconnectedFromSuit() {
    }

}

package com.elvovel.voidspace.shared.aspects;

import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.SelectionMenuBuilder;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.services.AnchoringService;

/**
 * Base for mineable objects. On the client it adds a mining entry to the object's selection menu.
 */
public abstract class MineableBaseAspect<T extends MineableBaseAspect<T>> extends UPAspect<T> {


    protected final ServiceProvider<AnchoringService> SERVICE_Anchoring =
            ServiceProvider.forAspect(this, AnchoringService.class);

    public MineableBaseAspect(Simulator simulator) {
        super(simulator);
    }

    @Override
    protected void onActivationClient() {
        super.onActivationClient();

        subscribeClient(SelectableAspect.EVENTTYPE_BuildMenuSelected, menuBuilder -> {
            UPObjectReference controlledObjectRef = getSimulator().getLocalControlledObject();
            // The menu is only built when the local controlled object is simulated here.
            if (!isSimulating(controlledObjectRef))
                return;

            // The try-with-resources closes the read-only context on every return path.
            try (UPObject controlledObject = enterReadOnlyContext(controlledObjectRef)) {
                // Check whether character is in a space suit
                boolean isInSuit;

                // Condition 1: Controlled object is wearing suit (i.e. has SpaceSuitAspect)
                isInSuit = controlledObject.hasAspect(SpaceSuitAspect.class);

                // Condition 2: Controlled object is not inside any entity (no parent object)
                isInSuit &= !controlledObject.getCoreAspect().hasParent();

                if (!isInSuit) {
                    generateUnableToMineMessage(menuBuilder);
                    return;
                }

                // Check whether character has mining equipment

                // Condition 1: Character has equipment slots
                AccessorySlotAspect equipmentSlotAspect = controlledObject.getAspect(AccessorySlotAspect.class);

                // With no equipment slots at all, no mining entry is added, not even the
                // explanation.
                if (equipmentSlotAspect == null)
                    return;

                // Condition 2: Equipment slots of character have an item equipped that counts as mining equipment
                UPAspectReference<MiningEquipmentAspect> miningEquipmentRef = null;
                // If several mining items are equipped, the last one in the list is used.
                for (UPAspectReference<? extends AccessoryAspect> itemRef : equipmentSlotAspect.getItemList()) {
                    if ( !UPUtils.isSubclassOf(itemRef.getAspectClass(), MiningEquipmentAspect.class))
                        continue;
                    // The subclass check above is what makes this unchecked cast hold.
                    miningEquipmentRef = (UPAspectReference<MiningEquipmentAspect>) itemRef;
                }
                if (miningEquipmentRef == null) {
                    generateUnableToMineMessage(menuBuilder);
                    return;
                }

                // Check whether character is anchored to target of mining (the object whose context this method is running in)
                boolean anchored = SERVICE_Anchoring.get().isAnchored(controlledObjectRef, getObjectReference());
                if (!anchored) {
                    generateUnableToMineMessage(menuBuilder);
                    return;
                }

                // Show menu options for mining

                inReadOnlyContext(miningEquipmentRef, miningEquipment -> miningEquipment.setupMenuOptions(menuBuilder, getObjectReference()));
            }
        });
    }

    /**
     * All three failed checks show the same single menu entry with one combined explanation.
     */
    private void generateUnableToMineMessage(SelectionMenuBuilder menuBuilder) {
        menuBuilder.addItem("/Start Mining", () ->
            showSystemMessage("You need to be in space, anchored to the target, and equipped with mining equipment (like a Mining Pick) to mine."));
    }

    private void showSystemMessage(String msg) {
        ((VoidspaceSimulator) getSimulator()).getGameClient().showSystemMessage(msg);
    }
}

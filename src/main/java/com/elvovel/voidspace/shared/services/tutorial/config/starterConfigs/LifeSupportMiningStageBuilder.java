/*
 * Builds the life-support mining tutorial as one fluent chain. The chain starts at
 * TutorialFactory.makeStage with the id "life-support-mining" and ends in build, whose result
 * buildRootStage returns. pushNextStage cuts the chain into blocks. Each block names an objective
 * key, optional on-screen markers, a monologue line with an icon path, and optional checkers that
 * pair a key with a lambda or a TutorialController method reference. The blocks walk the player
 * from opening the inventory and equipping the crowbar, through leaving the ship and anchoring to
 * the ECLS Wreck, to mining it, detaching, and storing the Life Support Equipment.
 */
package com.elvovel.voidspace.shared.services.tutorial.config.starterConfigs;

import com.elvovel.gamecomponents.client.dialogs.inventory.GCEquipmentDialog;
import com.elvovel.gamecomponents.client.selection.GCSelectionMenu;
import com.elvovel.gamecomponents.client.tutorial.TutorialConfig;
import com.elvovel.gamecomponents.client.tutorial.TutorialController;
import com.elvovel.gamecomponents.client.tutorial.entities.TutorialStage;
import com.elvovel.voidspace.shared.services.AnchoringService;
import com.elvovel.voidspace.shared.services.InventoryService;
import com.elvovel.voidspace.shared.services.tutorial.config.TutorialFactory;

/**
 * Holds no fields, so every buildRootStage call starts a new chain from TutorialFactory.makeStage
 * using only the config it is given.
 */
public class LifeSupportMiningStageBuilder implements IStageBuilder {
    /**
     * Returns whatever build yields at the end of the chain. A checker key sometimes differs from
     * its block's objective. For example, the equip block's objective is "equipment:slot:Makeshift
     * Crowbar", while its checker is keyed "window:equipment" and returns the result of findItem
     * on the equipment dialog. The anchor-off block's checker reads the anchoring service and
     * returns true for any state other than ANCHORED.
     */
    @Override
    public TutorialStage buildRootStage(TutorialConfig config) {
        // The anchor-on and anchor-off blocks each carry two markers, the toolbar's anchor on and
        // anchor off buttons. The mining-stop block carries two objectives and no marker or
        // monologue, and its checker asks the inventory service for the Life Support Equipment in
        // the suit. Several blocks have only a sidebar-dismiss objective and serve to show an
        // explanatory monologue. Two monologues pass null as the icon path. The last block is
        // closed by build instead of pushNextStage, and it sets an objective and a monologue but
        // no marker or checker.
        return TutorialFactory.makeStage(config, "life-support-mining")
                .withObjective("window:inventory")
                .withMarker("button:equipment")
                .withMonologue("Open the inventory and equipment dialog.", "GUI/ui2/button-bar-buttons/ship-equipment1")
                .withChecker("service:inventory", (InventoryService ref) -> ref.dialogIsOpen())
                .pushNextStage()

                .withObjective("window:inspect")
                .withMarker("inventory:item:Makeshift Crowbar")
                .withMonologue("Find the crowbar in your inventory and select it to inspect it.", "icons/crowbar2")
                .pushNextStage()

                .withObjective("window:sidebar:dismiss")
                .withMarker("button:sidebar:dismiss")
                .withMonologue("The crowbar's mining power is how quickly it will extract objects. " +
                        "In addition, more precise tools will be able to access more objects.", "icons/crowbar2")
                .pushNextStage()

                .withObjective("equipment:slot:Makeshift Crowbar")
                .withMarker("equipment:slot:Tool 1")
                .withMonologue("Drag the makeshift crowbar into one of your hand/tool slots to equip it.", "icons/crowbar2")
                .withChecker("window:equipment", (GCEquipmentDialog<?, ?> ref) -> ref.findItem("Makeshift Crowbar"))
                .pushNextStage()

                .withObjective("controlling:Space Suit")
                .withMonologue("Exit the ship.", "aspect-action-icons/exit-ship1")
                .withChecker("controlling:Space Suit", TutorialController::checkControlled)
                .pushNextStage()

                .withObjective("world:ECLS Wreck:100")
                .withMarker("world:ECLS Wreck")
                .withChecker("world:ECLS Wreck:100", TutorialController::updateNearbyObjectRequests)
                .withMonologue("Approach the wreck. We need to mine the Life Support unit out of the wreckage.", "wrecks/small-wreck1")
                .pushNextStage()

                .withObjective("anchor:on")
                .withMarker("button:toolbar:anchor:on")
                .withMarker("button:toolbar:anchor:off")
                .withMonologue("Turn on anchoring mode.", "GUI/ui2/button-bar-buttons/anchor1-inactive")
                .pushNextStage()

                .withObjective("window:sidebar:dismiss")
                .withMarker("button:sidebar:dismiss")
                .withMonologue("Anchoring allows you attach your character or ship to certain objects, such as other ships.", "GUI/ui2/button-bar-buttons/anchor1-inactive")
                .pushNextStage()

                .withObjective("attach:ECLS Wreck")
                .withMarker("world:ECLS Wreck")
                .withMonologue("Now fly into the wreckage until your character touches it to secure yourself to it.", "wrecks/small-wreck1")
                .pushNextStage()

                .withObjective("window:sidebar:dismiss")
                .withMarker("button:sidebar:dismiss")
                .withMonologue("By the way! You can use this same technique to bring very large things into your ship that doesn't fit in your character's inventory.", "GUI/ui2/button-bar-buttons/anchor1-inactive")
                .pushNextStage()

                .withObjective("window:sidebar:dismiss")
                .withMarker("button:sidebar:dismiss")
                .withMonologue("Entering a ship while attached to something will try to put the thing you're holding on to into the ship's inventory.", "GUI/ui2/button-bar-buttons/anchor1-inactive")
                .pushNextStage()

                .withObjective("select:ECLS Wreck")
                .withMarker("world:ECLS Wreck")
                .withMonologue("Anyway, select the ECLS Wreck.", "aspect-action-icons/selector1")
                .withChecker("window:select", (GCSelectionMenu ref) -> ref.getTitle().equals("ECLS Wreck"))
                .pushNextStage()

                .withObjective("mining:start")
                .withMarker("selection-menu:item:Start Mining")
                .withMonologue("With the ECLS Wreck selected, use the mine action to begin salvaging the life support equipment.", null)
                .pushNextStage()

                .withObjective("window:sidebar:dismiss")
                .withMarker("button:sidebar:dismiss")
                .withMonologue("It might take some time before your character manages to wrangle the equipment out. " +
                        "How long it will take depends on the power of your mining equipment, but it shouldn't be too long...", null)
                .pushNextStage()

                .withObjective("mining:stop")
                .withObjective("suit:inventory:item:Life Support Equipment")
                .withChecker("service:inventory", (InventoryService ref) -> ref.findItemInSuit("Life Support Equipment"))
                .pushNextStage()

                .withObjective("anchor:off")
                .withMarker("button:toolbar:anchor:on")
                .withMarker("button:toolbar:anchor:off")
                .withMonologue("Detach yourself from the wreck by clicking on the anchor button OR by clicking on the right primary action button.", "GUI/ui2/button-bar-buttons/anchor1-active")
                .withChecker("service:anchoring", (AnchoringService ref) -> ref.getState() != AnchoringService.AnchoringState.ANCHORED)
                .pushNextStage()

                .withObjective("window:sidebar:dismiss")
                .withMonologue("Put the Life Support Equipment in your suit's inventory. " +
                        "It may be floating in space nearby because your inventory was too full.", "icons/life-support1")
                .build();
    }
}

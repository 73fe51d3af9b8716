/*
 * Builds the hull-repair tutorial chain with id "patch-up-hull". The player closes the invention
 * dialog, reaches and enters the Old Ship, and moves the Hull Repair Kit from the ship's cargo
 * hold into the suit inventory. The player then exits and opens the invention dialog's Ideas tab
 * to prototype the hull repair idea. pushNextStage separates the blocks, and the chain ends in
 * build, whose result is returned. Checkers rely on the inventory service, the selection menu, the
 * invention dialog, and TutorialController's controlled-object and nearby-object methods.
 */
package com.elvovel.voidspace.shared.services.tutorial.config.starterConfigs;

import com.elvovel.gamecomponents.client.dialogs.invention.GCInventionSystemDialog;
import com.elvovel.gamecomponents.client.selection.GCSelectionMenu;
import com.elvovel.gamecomponents.client.tutorial.TutorialConfig;
import com.elvovel.gamecomponents.client.tutorial.TutorialController;
import com.elvovel.gamecomponents.client.tutorial.entities.TutorialStage;
import com.elvovel.voidspace.shared.services.InventoryService;
import com.elvovel.voidspace.shared.services.tutorial.config.TutorialFactory;

/**
 * Many blocks repeat the same checkers. The "controlling:Old Ship" checker via checkControlled
 * appears in four consecutive blocks, from the first sidebar message through taking control. The
 * Hull Repair Kit suit lookup appears in five blocks, from selecting the ship through dragging the
 * kit. The inventory-opening block adds three checkers under the same "service:inventory" key: one
 * for any open dialog, one for the cargo hold tab and one for the kit.
 */
public class PatchUpHullStageBuilder implements IStageBuilder {
    /**
     * Both closing blocks invert an open check. The first returns true once the invention dialog
     * is not open, and the inventory-closing block returns true once the inventory service reports
     * no dialog open. Each also registers a second checker under a key containing "null", whose
     * lambda returns false whatever reference it receives.
     */
    @Override
    public TutorialStage buildRootStage(TutorialConfig config) {
        // The Ideas tab block has two markers, the second being the same key with a trailing
        // exclamation mark, and its checker reads isIdeasTab from the invention dialog. The blocks
        // for selecting the idea, opening its recipe and starting the prototype set no checker.
        // The matching blocks in the fabricator repair builder key theirs
        // "window:invention:boolean". The final block shows a sidebar message and is closed with
        // build.
        return TutorialFactory.makeStage(config, "patch-up-hull")

                .withObjective("close:window:invention")
                .withChecker("window:invention", (GCInventionSystemDialog ref) -> !ref.isOpen())
                .withChecker("window:null:invention", ref -> false)
                .withMonologue("Close the invention system dialog.", "GUI/ui2/window2-button-close-normal")
                .withMarker("button:invention:close")
                .pushNextStage()

                .withObjective("window:sidebar:dismiss")
                .withMonologue("I've surveyed the outside, I should see what I have to work with inside the ship.", "GUI/ui2/self-icon1")
                .withMarker("button:sidebar:dismiss")
                .withChecker("controlling:Old Ship", TutorialController::checkControlled)
                .pushNextStage()

                .withObjective("world:Old Ship:100")
                .withMarker("world:Old Ship")
                .withMonologue("Approach the Old Ship to reach its airlock entrance.", "ships/oldworld/old-ship-wreck1")
                .withChecker("world:Old Ship:100", TutorialController::updateNearbyObjectRequests)
                .withChecker("controlling:Old Ship", TutorialController::checkControlled)
                .pushNextStage()

                .withObjective("select:Old Ship")
                .withMarker("world:Old Ship")
                .withMonologue("Tap on the ship to select it and access its context menu.", "ships/oldworld/old-ship-wreck1")
                .withChecker("window:select", (GCSelectionMenu ref) -> ref.getTitle().equals("Old Ship"))
                .withChecker("controlling:Old Ship", TutorialController::checkControlled)
                .withChecker("service:inventory", (InventoryService ref) -> ref.findItemInSuit("Hull Repair Kit"))
                .pushNextStage()

                .withObjective("controlling:Old Ship")
                .withMonologue("Tap on 'Take Control' to enter the ship.", "ships/oldworld/old-ship-wreck1")
                .withMarker("selection-menu:item:Take Control")
                .withChecker("controlling:Old Ship", TutorialController::checkControlled)
                .withChecker("service:inventory", (InventoryService ref) -> ref.findItemInSuit("Hull Repair Kit"))
                .pushNextStage()

                .withObjective("window:inventory")
                .withMarker("button:equipment")
                .withMonologue("Open the inventory and equipment dialog.", "GUI/ui2/button-bar-buttons/ship-equipment1")
                .withChecker("service:inventory", (InventoryService ref) -> ref.dialogIsOpen())
                .withChecker("service:inventory", (InventoryService ref) -> ref.dialogIsOpen("Old Ship Cargo Hold"))
                .withChecker("service:inventory", (InventoryService ref) -> ref.findItemInSuit("Hull Repair Kit"))
                .pushNextStage()

                .withObjective("window:sidebar:dismiss")
                .withMarker("button:sidebar:dismiss")
                .withMonologue("This is your inventory. Here you will find all the items on your character and in your ship, if you're in one.", "GUI/ui2/button-bar-buttons/ship-equipment1")
                .pushNextStage()

                .withObjective("window:inventory:Old Ship Cargo Hold")
                .withMarker("button:inventory:tab:Old Ship Cargo Hold")
                .withMonologue("Tab to the ship's inventory. This will display all items in your ship's storage.", "GUI/ui2/button-bar-buttons/ship-equipment1")
                .withChecker("service:inventory", (InventoryService ref) -> ref.dialogIsOpen("Old Ship Cargo Hold"))
                .withChecker("service:inventory", (InventoryService ref) -> ref.findItemInSuit("Hull Repair Kit"))
                .pushNextStage()

                .withObjective("suit:inventory:item:Hull Repair Kit")
                .withMonologue("Drag the hull repair kit over your spacesuits inventory tab to switch to it and drop it there to move the item.", "icons/hull-repair-kit1")
                .withMarker("inventory:item:Hull Repair Kit")
                .withChecker("service:inventory", (InventoryService ref) -> ref.findItemInSuit("Hull Repair Kit"))
                .pushNextStage()

                .withObjective("close:window:inventory")
                .withMonologue("Close the inventory window by clicking anywhere on the game background.", null)
                .withChecker("service:inventory", (InventoryService ref) -> !ref.dialogIsOpen())
                .withChecker("service:null:inventory", ref -> false)
                .pushNextStage()

                .withObjective("controlling:Space Suit")
                .withChecker("controlling:Space Suit", TutorialController::checkControlled)
                .withMarker("action-sec")
                .withMonologue("Now exit the ship by using the Secondary Action shortcut.", "aspect-action-icons/exit-ship1")
                .pushNextStage()

                .withObjective("window:sidebar:dismiss")
                .withMarker("button:sidebar:dismiss")
                .withMonologue("These Secondary Actions allow you to make quick actions, such as: select nearby objects or enter/exit a ship or building.", "aspect-action-icons/exit-ship1")
                .pushNextStage()

                .withObjective("window:invention")
                .withMarker("button:toolbar:invention")
                .withMonologue("Open the Invention system dialog", "GUI/ui2/button-bar-buttons/invention1")
                .withChecker("window:invention", (GCInventionSystemDialog dialog) -> dialog.isOpen())
                .pushNextStage()

                .withObjective("window:tab:ideas")
                .withMarker("button:invention:tab:ideas")
                .withMarker("button:invention:tab:ideas!")
                .withChecker("window:invention", (GCInventionSystemDialog dialog) -> dialog.isIdeasTab())
                .withMonologue("Open the Ideas tab.", "invention/tab-ideas")
                .pushNextStage()

                .withObjective("window:idea:select-item:Repair light hull damage with Hull Repair Kit")
                .withMarker("button:invention:item:Repair light hull damage with Hull Repair Kit")
                .withMonologue("Select the repair hull damage idea from the list of ideas in the Ideas tab.", "ships/oldworld/old-ship-wreck1")
                .pushNextStage()

                .withObjective("window:sidebar:dismiss")
                .withMarker("button:sidebar:dismiss")
                .withMonologue("The ideas tab is for prototyping ideas we discovered from experimenting. We are attempting to repair the hull, we will prototype an idea to do this.", "invention/tab-ideas")
                .pushNextStage()

                .withObjective("window:tab:recipe")
                .withMarker("button:invention:start-prototype")
                .withMonologue("Press the Design button to enter the idea's recipe page.", "icons/hull-repair-kit1")
                .pushNextStage()

                .withObjective("process:start:recipe")
                .withMarker("button:invention-start-recipe")
                .withMonologue("Begin prototyping", "icons/hull-repair-kit1")
                .pushNextStage()

                .withObjective("window:sidebar:dismiss")
                .withMarker("button:sidebar:dismiss")
                .withMonologue("Some prototypes will unlock reusable skills to help make the creation process faster.", "GUI/ui2/self-icon1")
                .build();
    }
}

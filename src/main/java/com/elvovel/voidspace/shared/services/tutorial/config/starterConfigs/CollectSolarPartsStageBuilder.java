/*
 * Defines a nine-stage tutorial chain rooted at "collect-solar". The player closes the invention
 * window, hears two narration lines, flies near the ECLS Wreck, selects it and opens its inventory
 * tab, and the chain ends with two more narration lines. Stages are configured in order through
 * TutorialFactory, and build() adds the root to the config's stage list after the eight follow-ups
 * and returns it.
 */
package com.elvovel.voidspace.shared.services.tutorial.config.starterConfigs;

import com.elvovel.gamecomponents.client.dialogs.invention.GCInventionSystemDialog;
import com.elvovel.gamecomponents.client.selection.GCSelectionMenu;
import com.elvovel.gamecomponents.client.tutorial.TutorialConfig;
import com.elvovel.gamecomponents.client.tutorial.TutorialController;
import com.elvovel.gamecomponents.client.tutorial.entities.TutorialStage;
import com.elvovel.voidspace.shared.services.InventoryService;
import com.elvovel.voidspace.shared.services.tutorial.config.TutorialFactory;

public class CollectSolarPartsStageBuilder implements IStageBuilder {

    /**
     * The root stage registers two checkers: one passes when the invention dialog is not open, and
     * the other, keyed "window:null:invention", always returns false. The later checkers test
     * nearness through TutorialController.updateNearbyObjectRequests, a selection menu titled
     * exactly "ECLS Wreck", and the inventory service's open dialog for the wreck. The narration
     * stages have only the sidebar dismiss objective and marker.
     */
    @Override
    public TutorialStage buildRootStage(TutorialConfig config) {

        // Follow-up ids are "collect-solar" plus the stage list's size at each push, for example
        // "collect-solar0" to "collect-solar7" when the list starts empty. The inventory stage
        // marks both the Inventory entry and the ECLS Wreck entry of the selection menu.
        return TutorialFactory.makeStage(config, "collect-solar")
                .withObjective("close:window:invention")
                .withChecker("window:invention", (GCInventionSystemDialog ref) -> !ref.isOpen())
                .withChecker("window:null:invention", ref -> false)
                .withMonologue("Close the invention system dialog.", "GUI/ui2/window2-button-close-normal")
                .withMarker("button:invention:close")
                .pushNextStage()
                .withObjective("window:sidebar:dismiss")
                .withMarker("button:sidebar:dismiss")
                .withMonologue("Air won't escape now, but I will need a power source to keep my suit charged up. " +
                        "Without energy I'll be dead in space.", "GUI/ui2/self-icon1")
                .pushNextStage()
                .withObjective("window:sidebar:dismiss")
                .withMarker("button:sidebar:dismiss")
                .withMonologue("Another wreck was thrown in to space with us. I should inspect it. " +
                        "Perhaps it has items I could put to use.", "GUI/ui2/self-icon1")
                .pushNextStage()
                .withObjective("world:ECLS Wreck:100")
                .withChecker("world:ECLS Wreck:100", s -> TutorialController.updateNearbyObjectRequests(s))
                .withMarker("world:ECLS Wreck")
                .withMonologue("Get in close to the ECLS Wreck.", "wrecks/small-wreck1")
                .pushNextStage()
                .withObjective("select:ECLS Wreck")
                .withChecker("window:select", (GCSelectionMenu ref) -> ref.getTitle().equals("ECLS Wreck"))
                .withMarker("action-prim")
                .withMonologue("Select the ECLS Wreck using the Primary Action Shortcut.", "aspect-action-icons/selector1")
                .pushNextStage()
                .withObjective("window:inventory")
                .withMarker("selection-menu:item:Inventory")
                .withMarker("selection-menu:item:ECLS Wreck")
                .withMonologue("Open the ECLS Wreck's inventory to look inside.", "wrecks/small-wreck1")
                .pushNextStage()
                .withObjective("window:inventory:ECLS Wreck")
                .withMarker("button:inventory:tab:ECLS Wreck")
                .withChecker("service:inventory", (InventoryService ref) -> ref.dialogIsOpen("ECLS Wreck"))
                .withMonologue("Go to the ECLS Wreck's tab.", "wrecks/small-wreck1")
                .pushNextStage()
                .withObjective("window:sidebar:dismiss")
                .withMonologue("I can grab what I need out of this wrecked junk to help me construct a Solar Array.", "GUI/ui2/self-icon1")
                .withMarker("button:sidebar:dismiss")
                .pushNextStage()
                .withObjective("window:sidebar:dismiss")
                .withMonologue("I saw some solar cells in the Old Ship's cargo, too.", "GUI/ui2/self-icon1")
                .withMarker("button:sidebar:dismiss")
                .build();
    }
}

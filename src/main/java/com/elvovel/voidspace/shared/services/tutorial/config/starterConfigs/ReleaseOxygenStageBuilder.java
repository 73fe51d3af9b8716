/*
 * Builds the oxygen-release tutorial chain with id "release-oxygen". After a sidebar message, the
 * player re-enters the Old Ship, opens the inventory and its cargo hold tab, inspects the oxygen
 * canister and releases its contents. pushNextStage separates the blocks, and build closes the
 * last one; its result is returned.
 */
package com.elvovel.voidspace.shared.services.tutorial.config.starterConfigs;

import com.elvovel.gamecomponents.client.tutorial.TutorialConfig;
import com.elvovel.gamecomponents.client.tutorial.TutorialController;
import com.elvovel.gamecomponents.client.tutorial.entities.TutorialStage;
import com.elvovel.voidspace.shared.aspects.EnclosedSpaceAspect;
import com.elvovel.voidspace.shared.aspects.SpaceSuitAspect;
import com.elvovel.voidspace.shared.services.InventoryService;
import com.elvovel.voidspace.shared.services.tutorial.config.TutorialFactory;

public class ReleaseOxygenStageBuilder implements IStageBuilder {
    /**
     * The final block's checker receives the enclosed-space aspect. It returns true only when the
     * aspect's object has no SpaceSuitAspect and the current concentration is strictly above 1f. A
     * concentration of exactly 1.0 keeps it false, while 1.5 inside the ship satisfies it. build
     * follows that checker directly, with no pushNextStage. The inventory block registers two
     * checkers under the same key, one for any open dialog and one for the cargo hold.
     */
    @Override
    public TutorialStage buildRootStage(TutorialConfig config) {
        // We have power and an enclosed habitable space
        return TutorialFactory.makeStage(config, "release-oxygen")
                .withObjective("window:sidebar:dismiss")
                .withMarker("button:sidebar:dismiss")
                .withMonologue("I have power and an airtight habitat. I should pop open one of those oxygen tanks in my ship's inventory to let me breathe.", "GUI/ui2/self-icon1")
                .pushNextStage()

                .withObjective("controlling:Old Ship")
                .withMarker("world:Old Ship")
                .withChecker("controlling:Old Ship", TutorialController::checkControlled)
                .withMonologue("Get back into the ship.", "aspect-action-icons/enter-ship1")
                .pushNextStage()

                .withObjective("window:inventory")
                .withMarker("button:toolbar:inventory")
                .withMonologue("Open the equipment and inventory dialog.", "ships/oldworld/old-ship-wreck1")
                .withChecker("service:inventory", (InventoryService ref) -> ref.dialogIsOpen())
                .withChecker("service:inventory", (InventoryService ref) -> ref.dialogIsOpen("Old Ship Cargo Hold"))
                .pushNextStage()

                .withObjective("window:inventory:Old Ship Cargo Hold")
                .withMarker("button:inventory:tab:Old Ship Cargo Hold")
                .withChecker("service:inventory", (InventoryService ref) -> ref.dialogIsOpen("Old Ship Cargo Hold"))
                .withMonologue("Open the ship's inventory.", "ships/oldworld/old-ship-wreck1")
                .pushNextStage()

                .withObjective("window:inspect")
                .withMarker("inventory:item:Small Fluid Canister (Oxygen)")
                .withMonologue("Select the oxygen canister to open the item inspector.", "invention/tab-build-item")
                .pushNextStage()

                .withObjective("action:Release fluid tank content")
                .withMarker("inspect:Release fluid tank content")
                .withMonologue("Now release the oxygen to help pressurize the ship's interior.", "invention/tab-build-item")
                .withChecker("aspect:enclosed-space", (EnclosedSpaceAspect ref) ->
                        !ref.getObject().hasAspect(SpaceSuitAspect.class) && ref.getCurrentConcentration() > 1f
                ).build();
    }
}

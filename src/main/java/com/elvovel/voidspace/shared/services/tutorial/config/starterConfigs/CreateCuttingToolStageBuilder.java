/*
 * Builds a three-step tutorial through the fluent TutorialFactory chain: the player dismisses an
 * opening sidebar message, then gains the cutting torch idea, then dismisses a closing message.
 * Each pushNextStage call ends one step, and the with* calls after it set the next step's
 * objective, marker, checker and monologue.
 */
package com.elvovel.voidspace.shared.services.tutorial.config.starterConfigs;

import com.elvovel.gamecomponents.client.tutorial.TutorialConfig;
import com.elvovel.gamecomponents.client.tutorial.entities.TutorialStage;
import com.elvovel.voidspace.shared.services.InventionUIService;
import com.elvovel.voidspace.shared.services.tutorial.config.TutorialFactory;

public class CreateCuttingToolStageBuilder implements IStageBuilder {

    @Override
    public TutorialStage buildRootStage(TutorialConfig config) {
        // The middle step has no marker or monologue. It advances only on the invention service's
        // hasIdea check for the exact idea name given in its objective.
        return TutorialFactory.makeStage(config, "create-cutting-tool", false)
                .withObjective("window:sidebar:dismiss")
                .withMarker("button:sidebar:dismiss")
                .withMonologue("I need to create a Cutting Torch to repair and create items. I should experiment on some Piping.", "GUI/ui2/self-icon1")
                .pushNextStage()
                .withObjective("unlock-idea:Create a Simple Gas Cutting Torch")
                .withChecker("service:invention", (InventionUIService ref) -> ref.hasIdea("Create a Simple Gas Cutting Torch"))
                .pushNextStage()
                .withObjective("window:sidebar:dismiss")
                .withMarker("button:sidebar:dismiss")
                .withMonologue("Good, now I need to create the torch. I should look for materials on ECLS wreck and the Old Ship.", "GUI/ui2/self-icon1")
                .build();
    }
}

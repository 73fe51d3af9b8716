/*
 * Defines a twelve-stage tutorial chain rooted at "crowbar". It opens with two narration stages,
 * then has the player open the invention window, run an experiment on a Small Pipe and prototype
 * the resulting crowbar idea. The chain is built through TutorialFactory: each pushNextStage
 * starts a new stage linked from the previous one, and build() adds the root to the config's stage
 * list last and returns it.
 */
package com.elvovel.voidspace.shared.services.tutorial.config.starterConfigs;

import com.elvovel.common.shared.util.ResourcesConfig;
import com.elvovel.gamecomponents.client.dialogs.invention.GCInventionSystemDialog;
import com.elvovel.gamecomponents.client.tutorial.TutorialConfig;
import com.elvovel.gamecomponents.client.tutorial.entities.TutorialStage;
import com.elvovel.voidspace.shared.services.InventionUIService;
import com.elvovel.voidspace.shared.services.tutorial.config.TutorialFactory;

/**
 * Holds no state; each buildRootStage call appends a fresh set of stages to whichever config it is
 * given.
 */
public class BuildCrowbarStageBuilder implements IStageBuilder {

    /**
     * Only the four stages from opening the invention window to starting the experiment register
     * checkers. Each of them pairs an invention-service hasIdea check on the crowbar idea with a
     * check on the invention dialog; the last one needs the Experiments tab open, Small Pipe
     * selected and the cancel button visible. The stages from the end of the experiment onward
     * have no checkers, and the final "process:end:idea" stage sets only an objective.
     */
    @Override
    public TutorialStage buildRootStage(TutorialConfig config) {

        // Shared by the hasIdea checkers and by the idea selection objective and marker ids, so
        // all of these change together when the idea name changes.
        String inventedCrowbarIdea = "Create a Makeshift Crowbar from a Metal Pipe";

        // Follow-up ids are "crowbar" plus the stage list's size at each push. Starting from an
        // empty list they are "crowbar0" to "crowbar10", and the root is added last at index 11.
        // The Small Pipe icon is resolved through ResourcesConfig.getImageUrl, while the other
        // icons are passed as short relative names.
        return TutorialFactory.makeStage(config, "crowbar")
                .withObjective("window:sidebar:dismiss")
                .withMarker("button:sidebar:dismiss")
                .withMonologue("This oxygen will not last forever. I will need some life support equipment.", "GUI/ui2/self-icon1")
                .pushNextStage()
                .withObjective("window:sidebar:dismiss")
                .withMarker("button:sidebar:dismiss")
                .withMonologue("I saw a ECLS system in the wrecked hardpoint. It will keep me comfortable, " +
                        "but it's so tangled up I'll need a tool to pry it out.", "GUI/ui2/self-icon1")
                .pushNextStage()
                .withObjective("window:invention")
                .withMarker("button:toolbar:invention")
                .withMonologue("Open the Invention system window.", "GUI/ui2/button-bar-buttons/invention1")
                .withChecker("service:invention", (InventionUIService ref) -> ref.hasIdea(inventedCrowbarIdea))
                .withChecker("window:invention", (GCInventionSystemDialog dialog) -> dialog.isOpen())
                .pushNextStage()
                .withObjective("window:tab:experiment")
                .withMarker("button:invention:tab:experiment")
                .withChecker("service:invention", (InventionUIService ref) -> ref.hasIdea(inventedCrowbarIdea))
                .withChecker("window:invention", (GCInventionSystemDialog dialog) -> dialog.isExperimentsTab())
                .withMonologue("Open the Experiments tab.", "invention/tab-experiments")
                .pushNextStage()
                .withObjective("window:experiment:select-item:Small Pipe")
                .withMarker("button:invention:item:Small Pipe")
                .withChecker("service:invention", (InventionUIService ref) -> ref.hasIdea(inventedCrowbarIdea))
                .withChecker("window:invention", (GCInventionSystemDialog ref) -> ref.getExperimentTabSelectedName().equals("Small Pipe"))
                .withMonologue("Select the Small Pipe from the list of research subjects. " +
                        "If you don't see it in the list it's because it's not in your inventory or nearby. " +
                        "Check the ECLS wreck for Small Pipes in that case.",
                        ResourcesConfig.getImageUrl("main/equipment/materials/small-metal-pipe1.png"))
                .pushNextStage()
                .withObjective("process:start:experiment")
                .withMarker("button:invention:start-experiment")
                .withChecker("service:invention", (InventionUIService ref) -> ref.hasIdea(inventedCrowbarIdea))
                .withChecker("window:invention", (GCInventionSystemDialog ref) -> ref.isExperimentsTab() &&
                        ref.getExperimentTabSelectedName().equals("Small Pipe") && ref.isCancelButtonVisible())
                .withMonologue("Begin the experiment to unlock new ideas.", "invention/tab-ideas")
                .pushNextStage()
                .withObjective("process:end:experiment")
                .withMonologue("Wait until the experiment ends", "invention/tab-ideas")
                .pushNextStage()
                .withObjective("window:tab:ideas")
                .withMarker("button:invention:tab:ideas")
                .withMonologue("Open the ideas tab", "invention/tab-ideas")
                .pushNextStage()
                .withObjective("window:idea:select-item:" + inventedCrowbarIdea)
                .withMarker("button:invention:item:" + inventedCrowbarIdea)
                .withMonologue("Select your idea for a crowbar. " +
                        "Remember, we must prototype first.", "icons/crowbar2")
                .pushNextStage()
                .withObjective("window:tab:recipe")
                .withMarker("button:invention:start-prototype")
                .withMonologue("Press the Design button to enter the idea's recipe page.", "icons/crowbar2")
                .pushNextStage()
                .withObjective("process:start:recipe")
                .withMarker("button:invention-start-recipe")
                .withMonologue("Now begin designing your idea.", "icons/crowbar2")
                .pushNextStage()
                .withObjective("process:end:idea")
                .build();
    }
}

/*
 * Builds the fabricator-repair tutorial chain with id "repair-fabricator", passing false as
 * makeStage's third argument. The player experiments on the Damaged Fabricator to unlock the
 * Repair Fabricator idea, then selects that idea in the Ideas tab, opens its recipe and starts it.
 * Most checkers are keyed "window:invention:boolean" and combine several invention-dialog queries
 * with &&.
 */
package com.elvovel.voidspace.shared.services.tutorial.config.starterConfigs;

import com.elvovel.gamecomponents.client.dialogs.invention.GCInventionSystemDialog;
import com.elvovel.gamecomponents.client.tutorial.TutorialConfig;
import com.elvovel.gamecomponents.client.tutorial.TutorialController;
import com.elvovel.gamecomponents.client.tutorial.entities.TutorialStage;
import com.elvovel.voidspace.shared.services.InventionUIService;
import com.elvovel.voidspace.shared.services.tutorial.config.TutorialFactory;

public class RepairFabricatorStageBuilder implements IStageBuilder {
    /**
     * Three consecutive blocks share a checker that asks the invention service whether the Repair
     * Fabricator idea exists. The start-experiment checker is true only when the Experiments tab
     * is shown, Damaged Fabricator is selected and the cancel button is visible. The final recipe
     * checker likewise needs the Recipe tab, a visible cancel button and Repair Fabricator
     * selected in the Ideas tab. The checkControlled checker for the Old Ship comes right after a
     * pushNextStage and before that block's withObjective call.
     */
    @Override
    public TutorialStage buildRootStage(TutorialConfig config) {
        // The fabricator is damaged and has to be repaired
        return TutorialFactory.makeStage(config, "repair-fabricator", false)
                .withObjective("window:sidebar:dismiss")
                .withMarker("button:sidebar:dismiss")
                .withMonologue("I need to repair my Damaged Fabricator. I should Experiment on it first.", "GUI/ui2/self-icon1")
                .pushNextStage()

                .withObjective("window:experiment:select-item:Damaged Fabricator")
                .withMarker("button:invention:item:Damaged Fabricator")
                .withChecker("service:invention", (InventionUIService ref) -> ref.hasIdea("Repair Fabricator"))
                .withChecker("window:invention:boolean", (GCInventionSystemDialog ref) -> ref.getExperimentTabSelectedName().equals("Damaged Fabricator"))
                .withMonologue("Experiment on the damaged fabricator.", "icons/3d-printer2")
                .pushNextStage()

                .withObjective("process:start:experiment")
                .withMarker("button:invention:start-experiment")
                .withChecker("service:invention", (InventionUIService ref) -> ref.hasIdea("Repair Fabricator"))
                .withChecker("window:invention:boolean", (GCInventionSystemDialog ref) -> ref.isExperimentsTab() && ref.getExperimentTabSelectedName().equals("Damaged Fabricator") && ref.isCancelButtonVisible())
                .pushNextStage()

                .withObjective("unlock-idea:Repair Fabricator")
                .withChecker("service:invention", (InventionUIService ref) -> ref.hasIdea("Repair Fabricator"))
                .pushNextStage()

                .withObjective("window:tab:ideas")
                .withMarker("button:invention:tab:ideas!")
                .withChecker("window:invention:boolean", (GCInventionSystemDialog dialog) -> dialog.isIdeasTab())
                .withMonologue("Use your idea to repair the fabricator.", "icons/3d-printer2")
                .pushNextStage()
                .withChecker("controlling:Old Ship", TutorialController::checkControlled)
                .withObjective("window:idea:select-item:Repair Fabricator")
                .withMarker("button:invention:item:Repair Fabricator")
                .withChecker("window:invention:boolean", (GCInventionSystemDialog ref) -> ref.getIdeasTabSelectedName().equals("Repair Fabricator"))
                .pushNextStage()

                .withObjective("window:tab:recipe")
                .withMarker("button:invention:start-prototype")
                .withChecker("window:invention:boolean", (GCInventionSystemDialog dialog) -> dialog.isRecipeTab())
                .pushNextStage()

                .withObjective("process:start:recipe")
                .withMarker("button:invention-start-recipe")
                .withChecker("window:invention:boolean", (GCInventionSystemDialog ref) -> ref.isRecipeTab() && ref.isCancelButtonVisible() && ref.getIdeasTabSelectedName().equals("Repair Fabricator"))
                .build();
    }
}

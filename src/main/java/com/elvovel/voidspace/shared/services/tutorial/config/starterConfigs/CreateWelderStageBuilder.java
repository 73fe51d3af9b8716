/*
 * Builds an eleven-step tutorial for getting the arc welder. The player dismisses an opening
 * message, detaches from the wreck, opens the invention dialog and experiments on Medium Gauge
 * Wire until the idea unlocks. The player then selects that idea, moves to the recipe tab and
 * starts the recipe. Steps advance on checkers that read the AnchoringService, the
 * InventionUIService's known ideas, or the GCInventionSystemDialog's tab and selection. The
 * experiment steps must come before the idea steps, because the idea selected later exists only
 * once the experiment has produced it.
 */
package com.elvovel.voidspace.shared.services.tutorial.config.starterConfigs;

import com.elvovel.gamecomponents.client.dialogs.invention.GCInventionSystemDialog;
import com.elvovel.gamecomponents.client.tutorial.TutorialConfig;
import com.elvovel.gamecomponents.client.tutorial.entities.TutorialStage;
import com.elvovel.voidspace.shared.services.AnchoringService;
import com.elvovel.voidspace.shared.services.InventionUIService;
import com.elvovel.voidspace.shared.services.tutorial.config.TutorialFactory;

public class CreateWelderStageBuilder implements IStageBuilder {

    @Override
    public TutorialStage buildRootStage(TutorialConfig config) {
        // The anchoring step highlights two markers, one for each anchor button state. Its checker
        // accepts any AnchoringState other than ANCHORED, so the step passes whatever state
        // detaching leaves. The experiment-tab, wire-selection and start-experiment steps each
        // carry a hasIdea checker for the welder idea next to the dialog checker, and a separate
        // unlock-idea step follows with that hasIdea check alone. The start-experiment checker
        // needs the experiments tab, the wire selected and the cancel button visible together. The
        // final checker needs the recipe tab, the cancel button and the welder idea still
        // selected, compared with exact case.
        return TutorialFactory.makeStage(config, "create-welder", false)
                .withObjective("window:sidebar:dismiss")
                .withMarker("button:sidebar:dismiss")
                .withMonologue("I need to create a Welder to create new items. I should experiment on some Medium Gauge Wire.", "GUI/ui2/self-icon1")
                .pushNextStage()
                .withObjective("anchor:off")
                .withMarker("button:toolbar:anchor:on")
                .withMarker("button:toolbar:anchor:off")
                .withMonologue("Detach yourself from the wreck by clicking on the anchor button OR by clicking on the right primary action button.", "GUI/ui2/button-bar-buttons/anchor1-active")
                .withChecker("service:anchoring", (AnchoringService ref) -> ref.getState() != AnchoringService.AnchoringState.ANCHORED)
                .pushNextStage()
                .withObjective("window:invention")
                .withMarker("button:toolbar:invention")
                .withChecker("window:invention:boolean", (GCInventionSystemDialog dialog) -> dialog.isOpen())
                .pushNextStage()
                .withObjective("window:tab:experiment")
                .withMarker("button:invention:tab:experiment")
                .withChecker("service:invention", (InventionUIService ref) -> ref.hasIdea("Create Crude Arc Welder"))
                .withChecker("window:invention:boolean", (GCInventionSystemDialog dialog) -> dialog.isExperimentsTab())
                .pushNextStage()
                .withObjective("window:experiment:select-item:Medium Gauge Wire")
                .withMarker("button:invention:item:Medium Gauge Wire")
                .withChecker("service:invention", (InventionUIService ref) -> ref.hasIdea("Create Crude Arc Welder"))
                .withChecker("window:invention:boolean", (GCInventionSystemDialog ref) -> ref.getExperimentTabSelectedName().equals("Medium Gauge Wire"))
                .withMonologue("Select medium gauge wire as the subject of your experiment.", "icons/medium-wire1")
                .pushNextStage()
                .withObjective("process:start:experiment")
                .withMarker("button:invention:start-experiment")
                .withChecker("service:invention", (InventionUIService ref) -> ref.hasIdea("Create Crude Arc Welder"))
                .withChecker("window:invention:boolean", (GCInventionSystemDialog ref) -> ref.isExperimentsTab() && ref.getExperimentTabSelectedName().equals("Medium Gauge Wire") && ref.isCancelButtonVisible())
                .pushNextStage()
                .withObjective("unlock-idea:Create Crude Arc Welder")
                .withChecker("service:invention", (InventionUIService ref) -> ref.hasIdea("Create Crude Arc Welder"))
                .pushNextStage()
                .withObjective("window:tab:ideas")
                .withMarker("button:invention:tab:ideas!")
                .withChecker("window:invention:boolean", (GCInventionSystemDialog dialog) -> dialog.isIdeasTab())
                .withMonologue("Good, you have the idea now. Open the ideas tab.", "invention/tab-ideas")
                .pushNextStage()
                .withObjective("window:idea:select-item:Create Crude Arc Welder")
                .withMarker("button:invention:item:Create Crude Arc Welder")
                .withChecker("window:invention:boolean", (GCInventionSystemDialog ref) -> ref.getIdeasTabSelectedName().equals("Create Crude Arc Welder"))
                .withMonologue("Now you need to prototype the idea. Make sure we collect all the necessary materials from the ECLS wreckage.", "wrecks/small-wreck1")
                .pushNextStage()
                .withObjective("window:tab:recipe")
                .withMarker("button:invention:start-prototype")
                .withChecker("window:invention:boolean", (GCInventionSystemDialog dialog) -> dialog.isRecipeTab())
                .pushNextStage()
                .withObjective("process:start:recipe")
                .withMarker("button:invention-start-recipe")
                .withChecker("window:invention:boolean", (GCInventionSystemDialog ref) -> ref.isRecipeTab() && ref.isCancelButtonVisible() && ref.getIdeasTabSelectedName().equals("Create Crude Arc Welder"))
                .build();
    }
}

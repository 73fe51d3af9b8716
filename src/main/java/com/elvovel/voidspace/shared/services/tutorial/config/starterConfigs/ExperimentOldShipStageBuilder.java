/*
 * Builds the eight-step opening tutorial around the Old Ship. The player reads an opening message,
 * approaches the ship, opens the invention dialog, reads an explanation, opens the Experiments
 * tab, reads another explanation, selects the Old Ship as the subject and starts the experiment.
 * The approach step advances on TutorialController.updateNearbyObjectRequests, and the invention
 * steps advance on the GCInventionSystemDialog's state. The three sidebar-dismiss steps carry only
 * an objective, a marker and a monologue.
 */
package com.elvovel.voidspace.shared.services.tutorial.config.starterConfigs;

import com.elvovel.gamecomponents.client.dialogs.invention.GCInventionSystemDialog;
import com.elvovel.gamecomponents.client.tutorial.TutorialConfig;
import com.elvovel.gamecomponents.client.tutorial.TutorialController;
import com.elvovel.gamecomponents.client.tutorial.entities.TutorialStage;
import com.elvovel.voidspace.shared.services.tutorial.config.TutorialFactory;

public class ExperimentOldShipStageBuilder implements IStageBuilder {

    @Override
    public TutorialStage buildRootStage(TutorialConfig config) {
        // The objective and the checker key for the approach step are built from the same
        // expression, and both read "world:Old Ship:200" because the radius is an int. Edit them
        // together so the two strings stay equal.
        int inventionServiceRadius = 200;
        // The dialog checkers here are registered under "window:invention", not under the
        // "window:invention:boolean" key that the potato gun and welder builders use. The final
        // checker requires the experiments tab, the Old Ship selection and a visible cancel button
        // together. It compares the name with exact case against the same string that the
        // selection step checks.
        return TutorialFactory.makeStage(config,"experiment-old-ship",false)
                .withObjective("window:sidebar:dismiss")
                .withMarker("button:sidebar:dismiss")
                .withMonologue("The transition completely totalled my ship; I should inspect it and see what I can use to survive.", "GUI/ui2/self-icon1")
                .pushNextStage()
                .withObjective("world:Old Ship:"+ inventionServiceRadius)
                .withMarker("world:Old Ship")
                .withChecker("world:Old Ship:"+ inventionServiceRadius, s-> TutorialController.updateNearbyObjectRequests(s))
                .withMonologue("Approach the Old Ship to study it in more detail.", "ships/oldworld/old-ship-wreck1")
                .pushNextStage()
                .withObjective("window:invention")
                .withMarker("button:toolbar:invention")
                .withChecker("window:invention", (GCInventionSystemDialog dialog) -> dialog.isOpen())
                .withMonologue("Open the invention system tab located on the main toolbar.", "GUI/ui2/button-bar-buttons/invention1")
                .pushNextStage()
                .withObjective("window:sidebar:dismiss")
                .withMarker("button:sidebar:dismiss")
                .withMonologue("The Invention dialog allows us to experiment, prototype, and create objects and buildings. This will become very important for our survival.", "GUI/ui2/button-bar-buttons/invention1")
                .pushNextStage()
                .withObjective("window:tab:experiment")
                .withMarker("button:invention:tab:experiment")
                .withChecker("window:invention", (GCInventionSystemDialog dialog) -> dialog.isExperimentsTab())
                .withMonologue("Open the Experiments tab.", "invention/tab-experiments")
                .pushNextStage()
                .withObjective("window:sidebar:dismiss")
                .withMarker("button:sidebar:dismiss")
                .withMonologue("The Experiments tab allows us to experiment on objects to unlock new ideas for prototyping. Experimenting on different objects unlocks different ideas.", "invention/tab-experiments")
                .pushNextStage()
                .withObjective("window:experiment:select-item:Old Ship")
                .withMarker("button:invention:item:Old Ship")
                .withChecker("window:invention", (GCInventionSystemDialog ref) -> ref.getExperimentTabSelectedName().equals("Old Ship"))
                .withMonologue("Select the Old Ship from the list of research subjects.", "ships/oldworld/old-ship-wreck1")
                .pushNextStage()
                .withObjective("process:start:experiment")
                .withMarker("button:invention:start-experiment")
                .withChecker("window:invention", (GCInventionSystemDialog ref) -> ref.isExperimentsTab() && ref.getExperimentTabSelectedName().equals("Old Ship") && ref.isCancelButtonVisible())
                .withMonologue("Begin the experiment to unlock new ideas.","invention/tab-ideas")
                .build();
    }
}

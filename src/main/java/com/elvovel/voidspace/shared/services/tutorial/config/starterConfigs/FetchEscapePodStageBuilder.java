/*
 * Builds a fourteen-step tutorial. The player selects and takes control of the Old Ship, inspects
 * it, launches its escape pod and experiments on the pod until the overhaul idea unlocks, then
 * selects that idea and starts prototyping it. Checkers read the GCSelectionMenu title,
 * TutorialController.checkControlled for the ship and the pod, the InventionUIService's known
 * ideas, and the GCInventionSystemDialog's tab and selection. The order of steps matters because
 * of what earlier steps create: the pod exists only after the launch step, and the idea only after
 * the experiment steps.
 */
package com.elvovel.voidspace.shared.services.tutorial.config.starterConfigs;

import com.elvovel.gamecomponents.client.dialogs.invention.GCInventionSystemDialog;
import com.elvovel.gamecomponents.client.selection.GCSelectionMenu;
import com.elvovel.gamecomponents.client.tutorial.TutorialConfig;
import com.elvovel.gamecomponents.client.tutorial.TutorialController;
import com.elvovel.gamecomponents.client.tutorial.entities.TutorialStage;
import com.elvovel.voidspace.shared.services.InventionUIService;
import com.elvovel.voidspace.shared.services.tutorial.config.TutorialFactory;

public class FetchEscapePodStageBuilder implements IStageBuilder {

    /**
     * Idea names are compared with exact case. The string "Overhaul escape pod into travel worthy
     * ship" must therefore match across the hasIdea checks, the selection checkers and the marker
     * and objective keys.
     */
    @Override
    public TutorialStage buildRootStage(TutorialConfig config) {
        // The Inspect step has no checker. The launch step is judged by whether the Escape Pod is
        // controlled, not by the inspector. The escape-pod selection, start-experiment and
        // following sidebar steps each add a hasIdea checker for the overhaul idea, ahead of the
        // unlock-idea step that checks hasIdea alone. The last two monologues pass null as the
        // icon. The final step's checker requires the ideas tab, the overhaul idea selected and
        // the cancel button visible, instead of the recipe tab that the welder and potato gun
        // builders check.
        return TutorialFactory.makeStage(config, "fetch-escape-pod", false)
                .withObjective("window:sidebar:dismiss")
                .withMarker("button:sidebar:dismiss")
                .withMonologue("There's a surviving escape pod on the ship. I should see if it's still space-worthy.", "GUI/ui2/self-icon1")
                .pushNextStage()
                .withObjective("select:Old Ship")
                .withMarker("world:Old Ship")
                .withChecker("window:select", (GCSelectionMenu ref) -> ref.getTitle().equals("Old Ship"))
                .withMonologue("Select the old ship.", "ships/oldworld/old-ship-wreck1")
                .pushNextStage()
                .withObjective("controlling:Old Ship")
                .withMarker("selection-menu:item:Take Control")
                .withChecker("controlling:Old Ship", s -> TutorialController.checkControlled(s))
                .withMonologue("Enter the old ship to control it.", "ships/oldworld/old-ship-wreck1")
                .pushNextStage()
                .withObjective("window:inspect")
                .withMarker("selection-menu:item:Inspect")
                .withMonologue("Now open the item inspector for the ship by clicking 'Inspect.'", "ships/oldworld/old-ship-wreck1")
                .pushNextStage()
                .withObjective("action:Launch escape pod")
                .withMarker("inspect:Launch escape pod")
                .withChecker("controlling:Escape Pod", s -> TutorialController.checkControlled(s))
                .withMonologue("Launch the escape pod from the ship.", "ships/oldworld/old-ship-wreck1")
                .pushNextStage()
                .withObjective("window:sidebar:dismiss")
                .withMarker("button:sidebar:dismiss")
                .withMonologue("This escape pod is hardly space-worthy; little fuel storage, even less cargo space. I should study it to see if I can improve it.", "GUI/ui2/self-icon1")
                .pushNextStage()
                .withObjective("window:experiment:select-item:Escape Pod")
                .withMarker("button:invention:item:Escape Pod")
                .withChecker("service:invention", (InventionUIService ref) -> ref.hasIdea("Overhaul escape pod into travel worthy ship"))
                .withChecker("window:invention", (GCInventionSystemDialog ref) -> ref.getExperimentTabSelectedName().equals("Escape Pod"))
                .withMonologue("Step out of your escape pod, go to the experiments tab, and experiment on your escape pod a few times until you get the idea to overhaul the escape pod..", "ships/escape1/escape-pod1")
                .pushNextStage()
                .withObjective("process:start:experiment")
                .withMarker("button:invention:start-experiment")
                .withChecker("service:invention", (InventionUIService ref) -> ref.hasIdea("Overhaul escape pod into travel worthy ship"))
                .withChecker("window:invention", (GCInventionSystemDialog ref) -> ref.isExperimentsTab() && ref.getExperimentTabSelectedName().equals("Escape Pod") && ref.isCancelButtonVisible())
                .pushNextStage()
                .withObjective("window:sidebar:dismiss")
                .withMarker("button:sidebar:dismiss")
                .withChecker("service:invention", (InventionUIService ref) -> ref.hasIdea("Overhaul escape pod into travel worthy ship"))
                .withMonologue("Once I get the idea to Overhaul the Escape Pod, I should do so quickly.", "ships/escape1/escape-pod1")
                .pushNextStage()
                .withObjective("unlock-idea:Overhaul escape pod into travel worthy ship")
                .withChecker("service:invention", (InventionUIService ref) -> ref.hasIdea("Overhaul escape pod into travel worthy ship"))
                .pushNextStage()
                .withObjective("window:tab:ideas")
                .withMarker("button:invention:tab:ideas!")
                .withChecker("window:invention", (GCInventionSystemDialog dialog) -> dialog.isIdeasTab())
                .withMonologue("Open the Ideas tab.", "invention/tab-ideas")
                .pushNextStage()
                .withObjective("window:sidebar:dismiss")
                .withMarker("button:sidebar:dismiss")
                .withMonologue("This prototype will require a hammer. Try making your own by experimenting on a Small Pipe.", "GUI/ui2/self-icon1")
                .pushNextStage()
                .withObjective("window:idea:select-item:Overhaul escape pod into travel worthy ship")
                .withMarker("button:invention:item:Overhaul escape pod into travel worthy ship")
                .withChecker("window:invention", (GCInventionSystemDialog ref) -> ref.getIdeasTabSelectedName().equals("Overhaul escape pod into travel worthy ship"))
                .withMonologue("Select Overhaul escape pod into travel worthy ship from the list of items. I will need to collect all the necessary materials first.", null)
                .pushNextStage()
                .withObjective("process:start:idea")
                .withMarker("button:invention:start-prototype")
                .withChecker("window:invention", (GCInventionSystemDialog ref) -> ref.isIdeasTab() && ref.getIdeasTabSelectedName().equals("Overhaul escape pod into travel worthy ship") && ref.isCancelButtonVisible())
                .withMonologue("Begin prototyping.",null)
                .build();
    }
}

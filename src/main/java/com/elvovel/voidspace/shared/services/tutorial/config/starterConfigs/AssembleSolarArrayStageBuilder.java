/*
 * Defines the tutorial chain that takes the player from prototyping a crude solar array in the
 * invention window, through building it, to welding it onto the Old Ship and going back inside.
 * buildRootStage drives TutorialFactory as a fluent builder: the calls between two pushNextStage
 * calls configure the current stage, and each pushNextStage starts a follow-up stage linked from
 * the one before. The root stage "prototype-solar-array" is added to the config's stage list last,
 * by build(), after all 21 follow-ups, and it is the stage returned.
 */
package com.elvovel.voidspace.shared.services.tutorial.config.starterConfigs;

import com.elvovel.gamecomponents.client.dialogs.invention.GCInventionSystemDialog;
import com.elvovel.gamecomponents.client.tutorial.TutorialConfig;
import com.elvovel.gamecomponents.client.tutorial.TutorialController;
import com.elvovel.gamecomponents.client.tutorial.entities.TutorialStage;
import com.elvovel.voidspace.shared.services.InventionUIService;
import com.elvovel.voidspace.shared.services.InventoryService;
import com.elvovel.voidspace.shared.services.tutorial.config.TutorialFactory;

/**
 * Holds no state of its own. A second call on the same config appends another 22 stages, whose
 * follow-up ids are numbered from the list's new size, so they do not repeat the first set's ids.
 */
public class AssembleSolarArrayStageBuilder implements IStageBuilder {

    /**
     * The first stage after the root and the five after it check the invention service's hasSkill
     * for the research item. The six stages from the Build Item tab to the end of building check
     * the inventory service's findAccessibleItem for the invented item. After that, only the
     * close-window stage and the final stage have checkers. The close-window stage registers a
     * second checker under "window:null:invention" whose lambda always returns false. Some stages
     * set no marker or monologue; the "process:end:idea" stage sets only an objective and a
     * checker.
     */
    @Override
    public TutorialStage buildRootStage(TutorialConfig config) {

        // Names the idea that is prototyped. It is used in the idea and Build Item selection
        // objectives and markers, and in every hasSkill checker. It is a local, effectively final
        // value so the checker lambdas can capture it.
        String SOLAR_ARRAY_PROTOTYPE_RESEARCH_ITEM = "Create Crude Solar Array";
        // Names the built item rather than the idea. The inventory checkers, the attach objective
        // and the world marker for attaching all refer to this name, so changing it moves all of
        // them together.
        String SOLAR_ARRAY_INVENTED_ITEM = "Crude Solar Array";

        // Follow-up ids are this root id plus the stage list's size at each push. With an empty
        // list they run from "prototype-solar-array0" to "prototype-solar-array20", and the root
        // then lands at index 21. No stage is popped, so the result is one linear chain. The
        // anchoring stages register both the on and off toolbar markers.
        return TutorialFactory.makeStage(config, "prototype-solar-array")
                .withObjective("window:sidebar:dismiss")
                .withMarker("button:sidebar:dismiss")
                .withMonologue("I should have everything I need to cobble a basic solar panel together.",
                        "GUI/ui2/self-icon1")
                .pushNextStage()
                .withObjective("window:invention")
                .withMarker("button:toolbar:invention")
                .withMonologue("Open the Invention system window.", "GUI/ui2/button-bar-buttons/invention1")
                .withChecker("service:invention", (InventionUIService ref) -> ref.hasSkill(SOLAR_ARRAY_PROTOTYPE_RESEARCH_ITEM))
                .withChecker("window:invention", (GCInventionSystemDialog dialog) -> dialog.isOpen())
                .pushNextStage()
                .withObjective("window:tab:ideas")
                .withMarker("button:invention:tab:ideas")
                .withMonologue("Go to the Ideas tab.", "invention/tab-ideas")
                .withChecker("service:invention", (InventionUIService ref) -> ref.hasSkill(SOLAR_ARRAY_PROTOTYPE_RESEARCH_ITEM))
                .withChecker("window:invention", (GCInventionSystemDialog dialog) -> dialog.isIdeasTab())
                .pushNextStage()
                .withObjective("window:idea:select-item:" + SOLAR_ARRAY_PROTOTYPE_RESEARCH_ITEM)
                .withMarker("button:invention:item:" + SOLAR_ARRAY_PROTOTYPE_RESEARCH_ITEM)
                .withMonologue("Select your idea for a crude solar array. " +
                        "Remember, we must prototype first.", "icons/Solar Array_icon")
                .withChecker("service:invention", (InventionUIService ref) -> ref.hasSkill(SOLAR_ARRAY_PROTOTYPE_RESEARCH_ITEM))
                .withChecker("window:invention", (GCInventionSystemDialog ref) -> ref.getIdeasTabSelectedName().equals(SOLAR_ARRAY_PROTOTYPE_RESEARCH_ITEM))
                .pushNextStage()
                .withObjective("window:tab:recipe")
                .withMarker("button:invention:start-prototype")
                .withMonologue("Press the Design button to enter the idea's recipe page.", "icons/Solar Array_icon")
                .withChecker("service:invention", (InventionUIService ref) -> ref.hasSkill(SOLAR_ARRAY_PROTOTYPE_RESEARCH_ITEM))
                .pushNextStage()
                .withObjective("process:start:recipe")
                .withMarker("button:invention-start-recipe")
                .withChecker("service:invention", (InventionUIService ref) -> ref.hasSkill(SOLAR_ARRAY_PROTOTYPE_RESEARCH_ITEM))
                .withMonologue("Begin designing your idea.", "icons/Solar Array_icon")
                .pushNextStage()
                .withObjective("process:end:idea")
                .withChecker("service:invention", (InventionUIService ref) -> ref.hasSkill(SOLAR_ARRAY_PROTOTYPE_RESEARCH_ITEM))
                .pushNextStage()
                .withObjective("window:tab:builditem")
                .withMarker("button:invention:tab:builditem!")
                .withMonologue("Open the Build Item tab.", "invention/tab-build-item")
                .withChecker("window:invention", (GCInventionSystemDialog dialog) -> dialog.isConstructItemsTab())
                .withChecker("service:inventory", (InventoryService ref) -> ref.findAccessibleItem(SOLAR_ARRAY_INVENTED_ITEM))
                .pushNextStage()
                .withObjective("window:sidebar:dismiss")
                .withMarker("button:sidebar:dismiss")
                .withMonologue("The construct items tab is for creating items that we have attained skills for. " +
                        "If you remember, these skills are unlocked via prototyping in the ideas tab.", "invention/tab-build-item")
                .withChecker("service:inventory", (InventoryService ref) -> ref.findAccessibleItem(SOLAR_ARRAY_INVENTED_ITEM))
                .pushNextStage()
                .withObjective("window:builditem:select-item:" + SOLAR_ARRAY_PROTOTYPE_RESEARCH_ITEM)
                .withMarker("button:invention:item:" + SOLAR_ARRAY_PROTOTYPE_RESEARCH_ITEM)
                .withMonologue("Select your design for a crude solar array", "icons/Solar Array_icon")
                .withChecker("service:inventory", (InventoryService ref) -> ref.findAccessibleItem(SOLAR_ARRAY_INVENTED_ITEM))
                .pushNextStage()
                .withObjective("window:tab:recipe")
                .withMarker("button:invention:start-build")
                .withMonologue("Press the Build button to enter the design's recipe page.", "icons/Solar Array_icon")
                .withChecker("service:inventory", (InventoryService ref) -> ref.findAccessibleItem(SOLAR_ARRAY_INVENTED_ITEM))
                .pushNextStage()
                .withObjective("process:start:recipe")
                .withMarker("button:invention-start-recipe")
                .withMonologue("Build the array.", "icons/Solar Array_icon")
                .withChecker("service:inventory", (InventoryService ref) -> ref.findAccessibleItem(SOLAR_ARRAY_INVENTED_ITEM))
                .pushNextStage()
                .withObjective("process:end:builditem")
                .withChecker("service:inventory", (InventoryService ref) -> ref.findAccessibleItem(SOLAR_ARRAY_INVENTED_ITEM))
                .pushNextStage()
                .withObjective("window:sidebar:dismiss")
                .withMarker("button:sidebar:dismiss")
                .withMonologue("We gain reusable skills through prototyping, which makes it easier for us to create things in the future.",
                        "GUI/ui2/self-icon1")
                .pushNextStage()
                .withObjective("window:sidebar:dismiss")
                .withMarker("button:sidebar:dismiss")
                .withMonologue("If you go back to the Build Item tab, you'll see we can now create a Solar Array any time we want, without experimenting or prototyping.",
                        "invention/tab-build-item")
                .pushNextStage()
                .withObjective("close:window:invention")
                .withChecker("window:invention", (GCInventionSystemDialog ref) -> !ref.isOpen())
                .withChecker("window:null:invention", ref -> false)
                .withMonologue("Close the invention system dialog.", "GUI/ui2/window2-button-close-normal")
                .withMarker("button:invention:close")
                .pushNextStage()
                .withObjective("window:sidebar:dismiss")
                .withMarker("button:sidebar:dismiss")
                .withMonologue("Now I have to install the Solar Array in my ship.", "GUI/ui2/self-icon1")
                .pushNextStage()
                .withObjective("anchor:on")
                .withMarker("button:toolbar:anchor:on")
                .withMarker("button:toolbar:anchor:off")
                .withMonologue("Turn on anchoring mode.", "GUI/ui2/button-bar-buttons/anchor1-inactive")
                .pushNextStage()
                .withObjective("attach:" + SOLAR_ARRAY_INVENTED_ITEM)
                .withMarker("world:" + SOLAR_ARRAY_INVENTED_ITEM)
                .withMonologue("Now attach your character to solar array", "icons/Solar Array_icon")
                .pushNextStage()
                .withObjective("weld:Old Ship:Crude Solar Array")
                .withMarker("world:Old Ship")
                .withMonologue("Try to connect the red arrow of Solar Array to Y of ship as close as possible. Press the Weld button in action menu of Solar Array to weld it to Ship", "GUI/ui2/weld-point-female1")
                .pushNextStage()
                .withObjective("anchor:off")
                .withMarker("button:toolbar:anchor:on")
                .withMarker("button:toolbar:anchor:off")
                .withMonologue("Turn off anchoring mode.", "GUI/ui2/button-bar-buttons/anchor1-inactive")
                .pushNextStage()
                .withObjective("controlling:Old Ship")
                .withMarker("world:Old Ship")
                .withChecker("controlling:Old Ship", s -> TutorialController.checkControlled(s))
                .withMonologue("Go back inside the old ship.", "aspect-action-icons/enter-ship1")
                .build();
    }
}

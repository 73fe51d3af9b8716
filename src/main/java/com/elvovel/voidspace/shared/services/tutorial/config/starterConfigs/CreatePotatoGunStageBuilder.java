/*
 * Builds a six-step tutorial that takes the player from an opening sidebar message into the
 * invention dialog. The player opens the dialog, switches to the ideas tab, selects the potato gun
 * idea, reaches the recipe tab and starts the recipe. From the second step on, each step pairs an
 * objective key and a highlighted marker with a checker lambda over the GCInventionSystemDialog,
 * so progress is read from the dialog's open state, current tab and selection.
 */
package com.elvovel.voidspace.shared.services.tutorial.config.starterConfigs;

import com.elvovel.gamecomponents.client.dialogs.invention.GCInventionSystemDialog;
import com.elvovel.gamecomponents.client.tutorial.TutorialConfig;
import com.elvovel.gamecomponents.client.tutorial.entities.TutorialStage;
import com.elvovel.voidspace.shared.services.tutorial.config.TutorialFactory;

public class CreatePotatoGunStageBuilder implements IStageBuilder {

    @Override
    public TutorialStage buildRootStage(TutorialConfig config) {
        // makeStage is called here without the boolean argument that the other fixed builders
        // pass. The final checker needs the recipe tab, a visible cancel button and the potato gun
        // still selected in the ideas tab, all at once. It compares case-insensitively, so the
        // "Make a potato gun" name checked in the select step matches the differently capitalised
        // "Make a Potato Gun".
        return TutorialFactory.makeStage(config, "create-potato-gun")
                .withObjective("window:sidebar:dismiss")
                .withMarker("button:sidebar:dismiss")
                .withMonologue("I need to create a basic weapon to defend myself. Who knows who or what could be around this strange place. I'll need some materials.", "GUI/ui2/self-icon1")
                .pushNextStage()
                .withObjective("window:invention")
                .withMarker("button:toolbar:invention")
                .withChecker("window:invention:boolean", (GCInventionSystemDialog dialog) -> dialog.isOpen())
                .pushNextStage()
                .withObjective("window:tab:ideas")
                .withMarker("button:invention:tab:ideas")
                .withChecker("window:invention:boolean", (GCInventionSystemDialog dialog) -> dialog.isIdeasTab())
                .pushNextStage()
                .withObjective("window:idea:select-item:Make a potato gun")
                .withMarker("button:invention:item:Make a potato gun")
                .withChecker("window:invention:boolean", (GCInventionSystemDialog ref) -> ref.getIdeasTabSelectedName().equals("Make a potato gun"))
                .withMonologue("Select your basic Potato gun idea. Make sure you have all the necessary materials.", "icons/potato-gun1")
                .pushNextStage()
                .withObjective("window:tab:recipe")
                .withMarker("button:invention:start-prototype")
                .withChecker("window:invention:boolean", (GCInventionSystemDialog dialog) -> dialog.isRecipeTab())
                .pushNextStage()
                .withObjective("process:start:recipe")
                .withMarker("button:invention-start-recipe")
                .withChecker("window:invention:boolean", (GCInventionSystemDialog ref) -> ref.isRecipeTab() && ref.isCancelButtonVisible() && ref.getIdeasTabSelectedName().equalsIgnoreCase("Make a Potato Gun"))
                .build();
    }
}

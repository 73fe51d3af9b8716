/*
 * Builds a small invention-dialog tutorial chain from the id "root-invention-dialog", passing
 * false as makeStage's third argument, and returns the result of build.
 */
package com.elvovel.voidspace.shared.services.tutorial.config.starterConfigs;

import com.elvovel.gamecomponents.client.tutorial.TutorialConfig;
import com.elvovel.gamecomponents.client.tutorial.entities.TutorialStage;
import com.elvovel.voidspace.shared.services.tutorial.config.TutorialFactory;

public class MockStageBuilder implements IStageBuilder {

    @Override
    public TutorialStage buildRootStage(TutorialConfig config) {
        // Three pushNextStage calls come before the "process:start:experiment" objective, and
        // three popStage calls follow it before the next push. The final "window:tab:experiment"
        // objective is followed by three pushNextStage calls with nothing between them.
        return TutorialFactory.makeStage(config, "root-invention-dialog", false)
                .withObjective("window:invention")
                .pushNextStage()

                .withObjective("window:tab:experiment")
                .pushNextStage()

                .withObjective("window:experiment:select-item")
                .pushNextStage()

                .withObjective("process:start:experiment")
                .popStage()
                .popStage()
                .popStage()
                .pushNextStage()

                .withObjective("window:tab:experiment")
                .pushNextStage()
                .pushNextStage()
                .pushNextStage()
                .build();
    }
}

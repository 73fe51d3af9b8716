/*
 * Builds a tutorial chain with id "test-switch-tutorial" that has no objectives, markers,
 * monologues or checkers, calling build directly after makeStage with false as its third argument.
 */
package com.elvovel.voidspace.shared.services.tutorial.config.starterConfigs;

import com.elvovel.gamecomponents.client.tutorial.TutorialConfig;
import com.elvovel.gamecomponents.client.tutorial.entities.TutorialStage;
import com.elvovel.voidspace.shared.services.tutorial.config.TutorialFactory;

public class TestStageBuilder implements IStageBuilder {
    @Override
    public TutorialStage buildRootStage(TutorialConfig config) {
        return TutorialFactory.makeStage(config, "test-switch-tutorial", false)
                .build();
    }
}

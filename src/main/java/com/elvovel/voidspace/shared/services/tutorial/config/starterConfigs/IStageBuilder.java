/*
 * Contract that every starter builder here implements: return the root tutorial stage built from
 * the given config.
 */
package com.elvovel.voidspace.shared.services.tutorial.config.starterConfigs;

import com.elvovel.gamecomponents.client.tutorial.TutorialConfig;
import com.elvovel.gamecomponents.client.tutorial.entities.TutorialStage;

public interface IStageBuilder {

    TutorialStage buildRootStage(TutorialConfig config);
}

/*
 * Builds a tutorial sequence from a list of QuestObjectiveTutorialElement records rather than from
 * fixed code. Each element becomes one step, in list order, under the given tutorial id.
 */
package com.elvovel.voidspace.shared.services.tutorial.config.starterConfigs;

import com.elvovel.gamecomponents.client.tutorial.TutorialConfig;
import com.elvovel.gamecomponents.client.tutorial.TutorialController;
import com.elvovel.gamecomponents.client.tutorial.entities.TutorialMarkerStyle;
import com.elvovel.gamecomponents.client.tutorial.entities.TutorialStage;
import com.elvovel.gefcommon.shared.elements.QuestObjectiveTutorialElement;
import com.elvovel.voidspace.shared.services.tutorial.config.TutorialFactory;

import java.util.List;

public class DBTutorialStageBuilder implements IStageBuilder {

    String tutorialId;
    List<QuestObjectiveTutorialElement> tutorialElements;

    public DBTutorialStageBuilder(String tutorialId, List<QuestObjectiveTutorialElement> tutorialElements){
        this.tutorialId = tutorialId;
        this.tutorialElements = tutorialElements;
    }

    @Override
    public TutorialStage buildRootStage(TutorialConfig config) {
        TutorialFactory stage = TutorialFactory.makeStage(config, tutorialId);
        boolean isFirst = true;
        // pushNextStage runs before every element except the first, so the first element fills the
        // stage that makeStage opened and n elements give n steps. An empty list builds only that
        // opening stage, with nothing added to it.
        for (QuestObjectiveTutorialElement e:tutorialElements) {
            if (isFirst) {
                isFirst = false;
            } else {
                stage.pushNextStage();
            }
            if (e.getDoneCheckerTriggerType() != null) stage.withObjective(e.getDoneCheckerTriggerType());
            if (e.getDoneCheckerHasItemNearby() != null) {
                // The radius is a float, so an element naming "world:Old Ship" gives the objective
                // and checker key "world:Old Ship:200.0". ExperimentOldShipStageBuilder builds its
                // key from an int and gets "world:Old Ship:200" instead.
                stage.withObjective(e.getDoneCheckerHasItemNearby() + ":" + 200.0F);
                stage.withChecker(e.getDoneCheckerHasItemNearby()+ ":" + 200.0F, s -> TutorialController.updateNearbyObjectRequests(s));
            }
            if (e.getPopupText() != null) stage.withMonologue(e.getPopupText(), e.getPopupIcon());
            if (e.getDialogId() != null) stage.withInfoDialog(e.getDialogId(), e.getDoneCheckerTriggerType());
            if (e.getArrowUIID() != null) stage.withMarker(e.getArrowUIID(), TutorialMarkerStyle.ARROW);
        }
        return stage.build();
    }
}

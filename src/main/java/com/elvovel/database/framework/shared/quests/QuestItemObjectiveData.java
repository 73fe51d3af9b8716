/*
 * Base for objectives that count items: the required completion equals the required quantity, and
 * each update recomputes completion as the total quantity of the matching items, capped at that
 * requirement.
 */
package com.elvovel.database.framework.shared.quests;

import com.elvovel.gefcommon.shared.elements.GameObject;
import com.elvovel.gefcommon.shared.elements.MatchType;
import com.elvovel.gefcommon.shared.elements.QuestObjectiveTutorialElement;
import com.elvovel.gefcommon.shared.elements.RecipeValidator;
import com.elvovel.vsdata.shared.RecipeSlotData;

import java.util.List;
import java.util.Map;

abstract class QuestItemObjectiveData extends QuestObjectiveData {

    QuestItemObjectiveData(String key, String name, String hint, RecipeSlotData fieldFilters,
                                   long requiredQuantity, double completion, String triggeredTutorial, boolean isCentral, List<QuestObjectiveTutorialElement> tutorialElements) {
        super(key, name, hint, fieldFilters, requiredQuantity, completion, triggeredTutorial, isCentral, tutorialElements);
    }

    QuestItemObjectiveData() {
    }

    @Override
    public double getRequiredCompletion() {
        // Completion is measured in item units; with requiredQuantity 5 the objective needs
        // completion 5.
        return getRequiredQuantity();
    }

    public void updateObjective(List<GameObject> items)
    {

        Map<GameObject, MatchType> matchingObjects = RecipeValidator.INSTANCE.findMatchingObjects(fieldFilters, items);
        long quantityFound = 0;
        for(GameObject key : matchingObjects.keySet()) {
            // Partial matches count as well as full ones.
            if(matchingObjects.get(key) != MatchType.NO_MATCH) {
                quantityFound += key.getQuantity();
            }
        }

        // Recomputed from scratch on each call, so it can fall; matching quantities 3 and 4
        // against a requirement of 5 give min(5, 7) = 5.
        completion = Math.min(getRequiredCompletion(), quantityFound);
    }
}

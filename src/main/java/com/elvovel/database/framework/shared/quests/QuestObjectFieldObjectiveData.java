/*
 * Base for objectives satisfied by a single object that fully matches the field filters.
 */
package com.elvovel.database.framework.shared.quests;

import com.elvovel.gefcommon.shared.elements.GameObject;
import com.elvovel.gefcommon.shared.elements.MatchType;
import com.elvovel.gefcommon.shared.elements.QuestObjectiveTutorialElement;
import com.elvovel.gefcommon.shared.elements.RecipeValidator;
import com.elvovel.vsdata.shared.RecipeSlotData;

import java.util.List;

abstract class QuestObjectFieldObjectiveData extends QuestObjectiveData
{

    QuestObjectFieldObjectiveData(String key, String name, String hint, RecipeSlotData fieldFilters,
                                 long requiredQuantity, double completion, String triggeredTutorial, boolean isCentral, List<QuestObjectiveTutorialElement> tutorialElements)
    {
        super(key, name, hint, fieldFilters, requiredQuantity, completion, triggeredTutorial, isCentral, tutorialElements);
    }

    QuestObjectFieldObjectiveData() {
    }

    public void updateObjective(GameObject object)
    {
        MatchType match = RecipeValidator.INSTANCE.matchesSlot(fieldFilters, object);
        // Only a full MATCH counts, and a non-match never resets completion; the min with 1 caps
        // it at the required completion, which is 1 unless a subclass overrides
        // getRequiredCompletion.
        if(match==MatchType.MATCH)
            completion = Math.min(getRequiredCompletion(), 1);
    }

}

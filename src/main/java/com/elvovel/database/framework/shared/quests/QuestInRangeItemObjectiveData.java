/*
 * Objective completed as soon as any object in a given list matches the field filters, even
 * partly; the first such object raises completion to the required completion and ends the scan.
 */
package com.elvovel.database.framework.shared.quests;

import com.elvovel.gefcommon.shared.elements.GameObject;
import com.elvovel.gefcommon.shared.elements.MatchType;
import com.elvovel.gefcommon.shared.elements.QuestObjectiveTutorialElement;
import com.elvovel.gefcommon.shared.elements.RecipeValidator;
import com.elvovel.vsdata.shared.RecipeSlotData;

import java.util.List;

public class QuestInRangeItemObjectiveData extends QuestObjectiveData
{

    public static long RANGE = 500;

    public QuestInRangeItemObjectiveData(String key, String name, String hint, RecipeSlotData fieldFilters,
                                         long requiredQuantity, double completion, String triggeredTutorial, boolean isCentral, List<QuestObjectiveTutorialElement> tutorialElements)
    {
        super(key, name, hint, fieldFilters, requiredQuantity, completion, triggeredTutorial, isCentral, tutorialElements);
    }

    @SuppressWarnings("unused")
    public QuestInRangeItemObjectiveData() {
    }

    public void updateObjective(List<GameObject> objects)
    {

        for(GameObject object : objects)
        {
            MatchType match = RecipeValidator.INSTANCE.matchesSlot(fieldFilters, object);
            // Any result but NO_MATCH counts here, unlike the single-object objectives, which need
            // a full MATCH.
            if(match!=MatchType.NO_MATCH)
            {
                completion = getRequiredCompletion();
                // With no match, completion is left as it was rather than lowered.
                return;
            }
        }
    }

}

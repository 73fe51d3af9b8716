/*
 * Single-object objective that adds nothing to its base: completion becomes 1 once an object fully
 * matches the field filters, and a later non-match does not lower it.
 */
package com.elvovel.database.framework.shared.quests;

import com.elvovel.gefcommon.shared.elements.QuestObjectiveTutorialElement;
import com.elvovel.vsdata.shared.RecipeSlotData;

import java.util.List;

public class QuestCharacterObjectiveData extends QuestObjectFieldObjectiveData
{
    public QuestCharacterObjectiveData(String key, String name, String hint, RecipeSlotData fieldFilters,
                                      long requiredQuantity, double completion, String triggeredTutorial, boolean isCentral, List<QuestObjectiveTutorialElement> tutorialElements)
    {
        super(key, name, hint, fieldFilters, requiredQuantity, completion, triggeredTutorial, isCentral, tutorialElements);
    }

    @SuppressWarnings("unused")
    public QuestCharacterObjectiveData() {
    }

}

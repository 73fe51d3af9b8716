/*
 * Item-count objective with no behaviour of its own: it inherits the item update, where completion
 * is the summed quantity of matching items capped at requiredQuantity.
 */
package com.elvovel.database.framework.shared.quests;

import com.elvovel.gefcommon.shared.elements.QuestObjectiveTutorialElement;
import com.elvovel.vsdata.shared.RecipeSlotData;

import java.util.List;

public class QuestAvailableItemObjectiveData extends QuestItemObjectiveData
{
    public QuestAvailableItemObjectiveData(String key, String name, String hint, RecipeSlotData fieldFilters,
                                          long requiredQuantity, double completion, String triggeredTutorial, boolean isCentral, List<QuestObjectiveTutorialElement> tutorialElements)
    {
        super(key, name, hint, fieldFilters, requiredQuantity, completion, triggeredTutorial, isCentral, tutorialElements);
    }

    /**
     * Leaves every field at its default, as the base class's no-argument constructor does.
     */
    @SuppressWarnings("unused")
    public QuestAvailableItemObjectiveData() {
    }

}

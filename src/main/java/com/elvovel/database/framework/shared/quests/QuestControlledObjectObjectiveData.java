/*
 * Single-object objective that checks a whole list of objects at once by running the inherited
 * single-object check on each of them.
 */
package com.elvovel.database.framework.shared.quests;

import com.elvovel.gefcommon.shared.elements.GameObject;
import com.elvovel.gefcommon.shared.elements.QuestObjectiveTutorialElement;
import com.elvovel.vsdata.shared.RecipeSlotData;

import java.util.List;

public class QuestControlledObjectObjectiveData extends QuestObjectFieldObjectiveData
{
    public QuestControlledObjectObjectiveData(String key, String name, String hint, RecipeSlotData fieldFilters,
                                              long requiredQuantity, double completion, String triggeredTutorial, boolean isCentral, List<QuestObjectiveTutorialElement> tutorialElements)
    {
        super(key, name, hint, fieldFilters, requiredQuantity, completion, triggeredTutorial, isCentral, tutorialElements);
    }

    @SuppressWarnings("unused")
    public QuestControlledObjectObjectiveData() {
    }

    /**
     * Because a full match sets completion and a non-match leaves it alone, the order of the list
     * does not matter and an empty list changes nothing.
     */
    public void updateObjective(List<GameObject> slottedObjects) {
        for (GameObject gameObject : slottedObjects) {
            updateObjective(gameObject);
        }
    }
}

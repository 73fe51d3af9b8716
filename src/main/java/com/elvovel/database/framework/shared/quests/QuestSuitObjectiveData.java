/*
 * Marks an object-field objective as a suit one by its type alone. It adds nothing to
 * QuestObjectFieldObjectiveData and forwards every constructor argument to it.
 */
package com.elvovel.database.framework.shared.quests;

import com.elvovel.gefcommon.shared.elements.QuestObjectiveTutorialElement;
import com.elvovel.vsdata.shared.RecipeSlotData;

import java.util.List;

/**
 * POJO for QuestSuitObjective
 */
public class QuestSuitObjectiveData extends QuestObjectFieldObjectiveData {

    /**
     * Hands the nine arguments to the parent unchanged, so their order must match its constructor.
     */
    public QuestSuitObjectiveData(String key, String name, String hint, RecipeSlotData fieldFilters, long requiredQuantity, double completion, String triggeredTutorial, boolean isCentral, List<QuestObjectiveTutorialElement> tutorialElements) {
        super(key, name, hint, fieldFilters, requiredQuantity, completion, triggeredTutorial, isCentral, tutorialElements);
    }

    /**
     * Inherited fields keep whatever the parent's no-arg constructor sets.
     */
    public QuestSuitObjectiveData() {
    }
}

/*
 * Marks an item objective as a ship-inventory one by its type alone. It adds no fields or
 * behaviour and hands every constructor argument to QuestItemObjectiveData, so all of its state
 * comes from that parent.
 */
package com.elvovel.database.framework.shared.quests;

import com.elvovel.gefcommon.shared.elements.QuestObjectiveTutorialElement;
import com.elvovel.vsdata.shared.RecipeSlotData;

import java.util.List;

/**
 * POJO for QuestShipInventoryItemObjective
 */
public class QuestShipInventoryItemObjectiveData extends QuestItemObjectiveData {

    /**
     * Forwards all nine arguments to the parent in the same positions, so the order must match the
     * parent's constructor.
     */
    public QuestShipInventoryItemObjectiveData(String key, String name, String hint, RecipeSlotData fieldFilters, long requiredQuantity, double completion, String triggeredTutorial, boolean isCentral, List<QuestObjectiveTutorialElement> tutorialElements) {
        super(key, name, hint, fieldFilters, requiredQuantity, completion, triggeredTutorial, isCentral, tutorialElements);
    }

    /**
     * Relies on the parent's no-arg constructor, so every inherited field keeps the parent's
     * defaults.
     */
    public QuestShipInventoryItemObjectiveData() {
    }
}

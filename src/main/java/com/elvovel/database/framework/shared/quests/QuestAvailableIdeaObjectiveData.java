/*
 * Completes an objective once each distinct idea name listed in the field filters has been
 * reported through updateObjective. The number of names is worked out lazily on the first update
 * and kept in count, and each reported name that matches a filter is recorded in upper case in the
 * completed set. When the set reaches count, completion is raised to the required completion and
 * the updated flag is set. While that flag is set, isComplete returns false until disableUpdated
 * clears it.
 */
package com.elvovel.database.framework.shared.quests;

import com.elvovel.gefcommon.shared.elements.QuestObjectiveTutorialElement;
import com.elvovel.vsdata.shared.RecipeFieldRequirementData;
import com.elvovel.vsdata.shared.RecipeFieldRequirementOptionData;
import com.elvovel.vsdata.shared.RecipeSlotData;
import com.elvovel.vsdata.shared.RecipeSlotOptionData;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tracks which "FIELD_Name" ideas named in the field filters have been reported.
 * The objective is completed once every one of them has been seen.
 */
public class QuestAvailableIdeaObjectiveData extends QuestObjectiveData
{
    /**
     * Upper-cased names already reported; a set, so reporting the same idea twice adds nothing.
     */
    private final Set<String> completed = new HashSet<>();
    /**
     * Null until the first updateObjective call; computed once and not refreshed if fieldFilters
     * changes afterwards.
     */
    private Integer count = null;
    /**
     * Set when the last name is reported; cleared only by disableUpdated.
     */
    private boolean updated = false;

    @SuppressWarnings("unused")
    public QuestAvailableIdeaObjectiveData()
    {
    }

    public QuestAvailableIdeaObjectiveData(String objectiveKey, String name, String hint, RecipeSlotData fieldFilters,
                                             long requiredQuantity, double completion, String triggeredTutorial, boolean isCentral, List<QuestObjectiveTutorialElement> tutorialElements)
    {
        super(objectiveKey, name, hint, fieldFilters, requiredQuantity, completion, triggeredTutorial, isCentral, tutorialElements);
    }

    /**
     * Counts every distinct non-null FIELD_Name option across all slot options, ignoring case.
     * A name that appears twice is counted once.
     */
    private void countObjectives() {
        Set<String> names = new HashSet<>();
        for (RecipeSlotOptionData slot : fieldFilters.getOptions())
        {
            for (RecipeFieldRequirementData data : slot.fieldRequirements) {
                for (RecipeFieldRequirementOptionData fieldData : data.getFieldOptions()) {
                    if (fieldData.field.equals("FIELD_Name") && fieldData.getValue() != null)
                        names.add(((String)fieldData.getValue()).toUpperCase());
                }
            }
        }
        count = names.size();
    }

    public void updateObjective(String idea)
    {
        // The count has to exist before the size comparison below, which unboxes it.
        if (count == null)
            countObjectives();

        for (RecipeSlotOptionData slot : fieldFilters.getOptions())
        {
            for (RecipeFieldRequirementData data : slot.fieldRequirements) {
                for (RecipeFieldRequirementOptionData fieldData : data.getFieldOptions()) {
                    if (fieldData.field.equals("FIELD_Name") && fieldData.getValue() != null) {
                        // Matching ignores case and the stored form is upper case, the same form
                        // countObjectives counts; with filters "Fire", "fire" and "Water", count
                        // is 2 and reporting "FIRE" adds the single entry "FIRE".
                        if (idea.equalsIgnoreCase((String)fieldData.getValue()))
                            completed.add(((String)fieldData.getValue()).toUpperCase());
                    }
                }
            }
        }

        // If the filters name no ideas, count is 0 and the first call completes the objective
        // whatever idea is passed.
        if (completed.size() == count) {
            completion = getRequiredCompletion();
            updated = true;
        }
    }

    public boolean updated()
    {
        return updated;
    }

    @Override
    public boolean isComplete()
    {
        // Reaching the required completion is not enough while updated is true.
        return super.isComplete() && !updated;
    }

    public void disableUpdated() {
        updated = false;
    }

}

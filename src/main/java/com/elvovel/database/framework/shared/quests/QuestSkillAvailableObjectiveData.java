/*
 * Tracks an objective that completes once the character has skills matching every distinct
 * FIELD_Name value in the objective's field filters. Callers pass each newly available skill name
 * to updateObjective. On the first call it counts the distinct names required, then on each call
 * records every required name found inside the skill name. When the recorded set reaches that
 * count, completion is raised to the required value and the updated flag is set. isComplete stays
 * false while the flag is set, until disableUpdated clears it.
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
 * POJO for QuestObjective for getting the specified number of skills/skill recipes
 */
public class QuestSkillAvailableObjectiveData extends QuestObjectiveData {
    /**
     * Set when the last required name is matched; while true, isComplete returns false whatever
     * the completion value.
     */
    private boolean updated = false;
    /**
     * Null until the first updateObjective call computes it, so the filters are scanned for the
     * count only once.
     */
    private Integer count = null;
    /**
     * Holds the distinct filter names already matched, so a name matched by several skills still
     * counts once toward count.
     */
    private final Set<String> completed = new HashSet<>();

    public QuestSkillAvailableObjectiveData() {
    }

    public QuestSkillAvailableObjectiveData(String objectiveKey, String name, String hint, RecipeSlotData fieldFilters, long requiredQuantity, double completion, String triggeredTutorial, boolean isCentral, List<QuestObjectiveTutorialElement> tutorialElements) {
        super(objectiveKey, name, hint, fieldFilters, requiredQuantity, completion, triggeredTutorial, isCentral, tutorialElements);
    }


    public boolean updated() {
        return updated;
    }

    @Override
    public boolean isComplete() {
        return super.isComplete() && !updated;
    }

    public void disableUpdated() {
        this.updated = false;
    }

    /**
     * Update this skill available objective for the new skill
     * If all required skills are gained then this can be marked complete
     *
     * @param skill the name of the newly available skill
     */
    public void updateObjective(String skill) {

        if (count == null) {
            countObjectives();
        }

        for (RecipeSlotOptionData slot : fieldFilters.getOptions()) {
            for (RecipeFieldRequirementData data : slot.fieldRequirements) {
                for (RecipeFieldRequirementOptionData fieldData : data.getFieldOptions()) {
                    if (fieldData.field.equals("FIELD_Name") && fieldData.getValue() != null) {

                        // Matching is a case-insensitive substring test: the skill "Advanced
                        // Welding" matches the filter value "welding". One skill name can
                        // therefore match several required names in a single call.
                        if (skill.toUpperCase().contains(((String) fieldData.getValue()).toUpperCase())) {
                            completed.add((String) fieldData.getValue());
                        }
                    }
                }
            }
        }

        // Example: filters name "Mining" and "Welding", so count is 2; after "Mining" and then
        // "Advanced Welding" arrive, completed holds 2 entries and the objective completes. With
        // no FIELD_Name values at all, count is 0 and the first call completes it at once.
        if (completed.size() == count) {
            completion = getRequiredCompletion();
            updated = true;
        }
    }


    /**
     * Count the objectives we require.
     */
    private void countObjectives() {
        // Collects into a set so a name repeated across slots or requirements is counted once, the
        // same way completed deduplicates.
        Set<String> values = new HashSet<>();

        for (RecipeSlotOptionData slot : fieldFilters.getOptions()) {
            for (RecipeFieldRequirementData data : slot.fieldRequirements) {
                for (RecipeFieldRequirementOptionData fieldData : data.getFieldOptions()) {
                    if (fieldData.field.equals("FIELD_Name") && fieldData.getValue() != null) {
                        values.add((String) fieldData.getValue());
                    }
                }
            }
        }
        count = values.size();
    }
}

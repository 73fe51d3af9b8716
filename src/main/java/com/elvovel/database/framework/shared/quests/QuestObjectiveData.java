/*
 * Base for every quest objective, holding its definition (key, texts, field filters, required
 * quantity, tutorial data) and its progress as a double completion value. Subclasses write
 * completion directly, and isComplete compares it with getRequiredCompletion, which is 1 here and
 * the required quantity for item objectives.
 */
package com.elvovel.database.framework.shared.quests;

import com.elvovel.common.shared.util.Dev;
import com.elvovel.gefcommon.shared.elements.QuestObjective;
import com.elvovel.gefcommon.shared.elements.QuestObjectiveTutorialElement;
import com.elvovel.vsdata.shared.RecipeSlotData;

import java.util.List;

public abstract class QuestObjectiveData implements QuestObjective {

    public String objectiveKey;
    public String name;
    public String hint;
    /**
     * May be null, as the constructor does not check it; subclasses read it when updating.
     */
    public RecipeSlotData fieldFilters;
    /**
     * Checked to be positive only by the full constructor; the no-argument constructor leaves it
     * 0.
     */
    public long requiredQuantity;
    public double completion;
    public String triggeredTutorial;
    public boolean isCentral;
    public List<QuestObjectiveTutorialElement> tutorialElements;

    public QuestObjectiveData(String objectiveKey, String name, String hint, RecipeSlotData fieldFilters,
                               long requiredQuantity, double completion, String triggeredTutorial, boolean isCentral, List<QuestObjectiveTutorialElement> tutorialElements) {
        this.objectiveKey = Dev.checkNotNull(objectiveKey);
        this.name = Dev.checkNotNull(name);
        this.hint = Dev.checkNotNull(hint);
        this.fieldFilters = fieldFilters;
        this.requiredQuantity = requiredQuantity;
        this.completion = completion;
        this.triggeredTutorial= triggeredTutorial;
        this.isCentral = isCentral;
        this.tutorialElements = tutorialElements;
        // Runs after all fields are assigned, so it tests the stored value.
        Dev.check(this.requiredQuantity > 0);
    }

    public QuestObjectiveData() {
        //A default constructor for serialization
    }

    @Override
    public String getKey() {
        return objectiveKey;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getHint() {
        return hint;
    }

    @Override
    public RecipeSlotData getFieldFilters() {
        return fieldFilters;
    }

    @Override
    public long getRequiredQuantity() {
        return requiredQuantity;
    }

    @Override
    public double getCompletion() {
        return completion;
    }

    @Override
    public void setCompletion(double completion)
    {
        this.completion = completion;
    }

    @Override
    public double getRequiredCompletion() {
        // With this default, requiredQuantity has no part in completeness; a completion of 1 is
        // enough.
        return 1;
    }

    @Override
    public boolean isComplete() {
        // For example, completion 0.5 against the default requirement 1 is not complete.
        return getCompletion() >= getRequiredCompletion();
    }

    @Override
    public String getTriggeredTutorial()
    {
        return triggeredTutorial;
    }

    @Override
    public void setTriggeredTutorial(String tutorialId)
    {
        triggeredTutorial = tutorialId;
    }

    @Override
    public boolean isCentral()
    {
        return isCentral;
    }

    @Override
    public List<QuestObjectiveTutorialElement> getTutorialElements()
    {
        return tutorialElements;
    }
}

/*
 * Describes one quest objective, with its filters given as a RecipeSlot, a required quantity and
 * tutorial elements; completion and the triggered tutorial are the only settable parts.
 */
package com.elvovel.gefcommon.shared.elements;

import java.util.List;

public interface QuestObjective {
    enum ProgressionType {
        OBJECTIVE_COMPLETE, PROGRESSED, NO_CHANGE
    }

    String getKey();

    String getName();

    String getHint();

    RecipeSlot getFieldFilters();

    long getRequiredQuantity();

    double getCompletion();

    void setCompletion(double val);

    double getRequiredCompletion();

    boolean isComplete();

    boolean isCentral();

    List<QuestObjectiveTutorialElement> getTutorialElements();

    String getTriggeredTutorial();

    void setTriggeredTutorial(String value);
}

/*
 * Holds one quest objective's identity, display text and numeric progress, and derives two things
 * from them: whether the objective is complete and a progress string for display. All fields are
 * final, so an objective's progress changes only by building a new one.
 */
package com.elvovel.gamecomponents.client.dialogs.quests;

/**
 * One objective of a quest with its progress towards the required amount.
 */
public class GCQuestObjective {
    private final String key;
    private final String name;
    private final String hint;
    private final double requiredCompletion;
    private final double completion;

    public GCQuestObjective(String key, String name, String hint, double requiredCompletion, double completion) {
        this.key = key;
        // A null name is stored as the empty string, so getProgressText never shows "null".
        this.name = name == null ? "" : name;
        this.hint = hint;
        this.requiredCompletion = requiredCompletion;
        this.completion = completion;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getHint() {
        return hint;
    }

    public double getRequiredCompletion() {
        return requiredCompletion;
    }

    public double getCompletion() {
        return completion;
    }

    public boolean isComplete() {
        // Reaching or passing the required amount counts as done: 5 of 5 is complete, but 4.9 of 5
        // is not.
        return completion >= requiredCompletion;
    }

    /**
     * "name (3/5)", or just the name for a yes/no objective.
     */
    public String getProgressText() {
        // Any requirement of 1 or less counts as yes/no, so no counter is shown.
        if (requiredCompletion <= 1) return name;
        // Completion is capped at the requirement, and both values are cut to whole numbers by the
        // long cast. So 7.6 of 5 shows "(5/5)" and 2.9 of 5 shows "(2/5)".
        return name + " (" + (long) Math.min(completion, requiredCompletion) + "/" + (long) requiredCompletion + ")";
    }
}

package com.elvovel.gefcommon.shared.elements;

import java.util.Map;

/**
 * A quest given to a character: a set of objectives and its state. A null state means the quest
 * is still running.
 */
public interface Quest {

    enum QuestState {
        Incomplete, Complete, Abandoned, Skipped
    }

    String getName();

    String getDescription();

    String getIcon();

    Map<String, QuestObjective> getObjectives();

    boolean isNoobQuest();

    boolean isSkippable();

    String getOwnerKey();

    String getQuestDefKey();

    QuestState getQuestState();

    QuestObjective getSkipObjective();

    String getHelperUrl();

    String getBeginPopupText();

    String getEndPopupText();

    /**
     * Recomputes the state from the objectives.
     */
    void update();

    void abandon();

    void skip();

    boolean isComplete();

    int getCurrentCompletion();
}

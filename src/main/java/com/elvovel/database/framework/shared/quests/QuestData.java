/*
 * Holds one quest: its display text, owner and definition keys, its objectives keyed in insertion
 * order, an optional skip objective and its state. update derives the Complete state from the
 * objectives, abandon and skip set their own states, and isComplete runs update before testing the
 * state. The wrapped getters and setters convert objectives to and from SerializationWrapper maps
 * for serialization, keeping key order.
 */
package com.elvovel.database.framework.shared.quests;

import com.elvovel.common.shared.util.Dev;
import com.elvovel.gefcommon.shared.elements.Quest;
import com.elvovel.gefcommon.shared.elements.QuestObjective;
import com.elvovel.json.shared.serialization.SerializationWrapper;

import java.util.LinkedHashMap;
import java.util.Map;

@SuppressWarnings("unused")
public final class QuestData implements Quest {

    public String name;
    public String description;
    public String icon;
    public boolean isNoobQuest;
    public boolean isSkippable;
    /**
     * Final, so the constructor and setWrappedObjectives fill this same map instead of replacing
     * it.
     */
    public final Map<String, QuestObjective> objectives = new LinkedHashMap<>();
    public String ownerKey;
    public String questDefKey;
    /**
     * Null is the only state update re-evaluates; once any state is set, update leaves it alone.
     */
    public QuestState questState;
    public QuestObjective skipObjective = null;
    public String helperUrl;
    public String beginPopupText;
    public String endPopupText;

    public QuestData() {
        //A default constructor for serialization
    }

    /**
     * Null description and icon become empty strings, and the objectives map is copied entry by
     * entry, so later changes to the caller's map do not reach this quest.
     */
    public QuestData(String name, String description, String icon, Boolean isNoobQuest, Boolean isSkippable, Map<String, QuestObjective> objectives, String ownerKey, String questDefKey,
                      QuestState questState, QuestObjective skipObjective, String helperUrl, String beginPopupText, String endPopupText) {
        this.name = Dev.checkNotNull(name);
        this.description = (description != null) ? description : "";
        this.icon = (icon != null) ? icon : "";
        this.isNoobQuest = Dev.checkNotNull(isNoobQuest);
        this.isSkippable = Dev.checkNotNull(isSkippable);
        if(objectives != null) this.objectives.putAll(objectives);
        this.ownerKey = Dev.checkNotNull(ownerKey);
        this.questDefKey = Dev.checkNotNull(questDefKey);
        this.questState = questState;
        this.skipObjective = skipObjective;
        this.helperUrl = helperUrl;
        this.beginPopupText = beginPopupText;
        this.endPopupText = endPopupText;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public Map<String, QuestObjective> getObjectives() {
        return objectives;
    }

    @Override
    public boolean isNoobQuest() {
        return isNoobQuest;
    }

    @Override
    public boolean isSkippable() {
        return isSkippable;
    }

    @Override
    public String getOwnerKey() {
        return ownerKey;
    }

    @Override
    public String getQuestDefKey() {
        return questDefKey;
    }

    @Override
    public QuestState getQuestState() {
        return questState;
    }

    @Override
    public QuestObjective getSkipObjective() {
        return skipObjective;
    }

    @Override
    public String getHelperUrl() {
        return helperUrl;
    }

    @Override
    public String getBeginPopupText() {
        return beginPopupText;
    }

    @Override
    public String getEndPopupText() {
        return endPopupText;
    }

    @Override
    public void update() {
        // Once complete, abandoned or skipped, the state is not recomputed.
        if(questState != null) {
            return;
        }

        for(String objectiveKey : objectives.keySet()) {
            // Compares completion with the objective's required quantity; an objective at
            // completion 2 with required quantity 3 keeps the quest open, and an empty objectives
            // map makes the quest Complete at once.
            if(objectives.get(objectiveKey).getCompletion() < objectives.get(objectiveKey).getRequiredQuantity()) {
                questState = null;
                return;
            }
        }

        questState = QuestState.Complete;
    }

    @Override
    public void abandon() {
        questState = QuestState.Abandoned;
    }

    @Override
    public void skip() {
        // Skipping a quest that is not skippable does nothing.
        if(isSkippable)
            questState = QuestState.Skipped;
    }

    @Override
    public boolean isComplete() {
        // Calling this may change questState as a side effect of update.
        update();
        return questState == QuestState.Complete || questState == QuestState.Abandoned || questState == QuestState.Skipped;
    }

    @Override
    public int getCurrentCompletion() {
        // Counts objectives by their own isComplete, regardless of the quest's state.
        int count = 0;
        for(QuestObjective objective : objectives.values()) {
            if(objective.isComplete()) count++;
        }
        return count;
    }

    public Map<String,SerializationWrapper> getWrappedObjectives()
    {
        Map<String,SerializationWrapper> wrapped = new LinkedHashMap<>();
        for(Map.Entry<String,QuestObjective> entry:objectives.entrySet())
        {
            // Each objective is wrapped so its concrete class travels with its data.
            wrapped.put(entry.getKey(), new SerializationWrapper(entry.getValue()));
        }
        return wrapped;
    }
    public SerializationWrapper getWrappedSkipObjective()
    {

        // No skip objective gives a null wrapper, which the setter below treats as nothing to
        // restore.
        if(skipObjective != null)
            return new SerializationWrapper(skipObjective);
        return null;
    }
    public void setWrappedSkipObjective(SerializationWrapper serializationWrapper) {
        // A null wrapper leaves the current skip objective in place.
        if(serializationWrapper != null)
            skipObjective = (QuestObjective) serializationWrapper.getValue();

    }
    public void setWrappedObjectives(Map<String,SerializationWrapper> wrapped)
    {
        // Replaces the contents rather than merging, so keys not in the wrapped map are dropped.
        objectives.clear();
        for(Map.Entry<String,SerializationWrapper> entry:wrapped.entrySet())
        {
            objectives.put(entry.getKey(), (QuestObjective) entry.getValue().getValue());
        }
    }

}

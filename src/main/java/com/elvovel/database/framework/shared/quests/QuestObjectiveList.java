/*
 * Keeps an ordered list of quest objectives and converts it to and from a list of
 * SerializationWrappers with helpers inherited from SerializationWrapperList.
 */
package com.elvovel.database.framework.shared.quests;

import com.elvovel.gefcommon.shared.elements.QuestObjective;
import com.elvovel.json.shared.serialization.SerializationWrapper;
import com.elvovel.vsdata.shared.SerializationWrapperList;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused", "WeakerAccess"})
public class QuestObjectiveList extends SerializationWrapperList {
    private final List<QuestObjective> objectives = new ArrayList<>();


    public QuestObjectiveList() {

    }

    public QuestObjectiveList(List<QuestObjective> objectives) {
        // Copies the elements, so later changes to the caller's list are not seen here.
        if(objectives != null) this.objectives.addAll(objectives);
    }


    // Serialization wrappers for the objective list
    public List<SerializationWrapper<QuestObjective>> getWrappedObjectives() {
        return toSerializationWrapper(objectives);
    }

    public void setWrappedObjectives(List<SerializationWrapper<QuestObjective>> wrappedObjectives) {
        // Replaces the contents rather than appending to them.
        objectives.clear();
        objectives.addAll(fromSerializationWrapper(wrappedObjectives));
    }

    // Custom Getters
    public List<QuestObjective> getQuestObjectives() {
        // Returns the live list, so changes made through it change this object.
        return objectives;
    }

}

package com.elvovel.networking.framework.communication.packets;

import com.elvovel.gefcommon.shared.elements.Quest;
import com.elvovel.json.shared.serialization.SerializationWrapper;
import com.elvovel.networking.framework.communication.Packet;

import java.util.ArrayList;
import java.util.List;

public class QuestPacket extends AbstractPacket implements Packet {

    public enum ActionType {
        LOAD,
        RESTART_NOOB,
        IDEAS_UPDATE,
        SKILLS_UPDATE,
        MARK_ACTIVE,
        MARK_COMPLETED,
        MARK_SKIPPED,
    }

    /**
     * The list is final, so setWrappedQuests refills this same instance instead of replacing it.
     */
    public final List<Quest> quests = new ArrayList<>();
    public ActionType actionType;

    public List<String> ideas;
    public List<String> skills;
    
    /**
     * This method generates a new list of {@link SerializationWrapper} objects
     * that wrap the values in {@link #quests}. The wrapper list is generated
     * fresh with each call.
     */
    public List<SerializationWrapper> getWrappedQuests() {
        List<SerializationWrapper> wrapped = new ArrayList<>();
        for (Quest quest : quests) {
            wrapped.add(new SerializationWrapper(quest));
        }
        return wrapped;
    }

    /**
     * This method sets the {@link #quests} list to be the value
     * of each wrapped quest in the given list.
     */
    public void setWrappedQuests(List<SerializationWrapper> wrapped) {
        // Clearing comes first, so existing quests are dropped even if the loop below fails part
        // way.
        quests.clear();
        for (SerializationWrapper wrapper : wrapped) {
            // Each wrapper value must be a Quest. Otherwise the cast throws and leaves the list
            // partly filled.
            quests.add((Quest) wrapper.getValue());
        }
    }
    
}

/*
 * Holds quests keyed in insertion order and converts them to and from SerializationWrapper maps so
 * each quest's concrete class survives serialization.
 */
package com.elvovel.database.framework.shared.quests;

import com.elvovel.gefcommon.shared.elements.Quest;
import com.elvovel.json.shared.serialization.SerializationWrapper;

import java.util.LinkedHashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class QuestMap {

    public final Map<String, Quest> quests = new LinkedHashMap<>();

    public QuestMap() {
    }

    public QuestMap(Map<String, Quest> quests) {
        // Copies the entries, so later changes to the caller's map are not seen here.
        if(quests != null) this.quests.putAll(quests);
    }

    public Map<String,SerializationWrapper> getWrappedQuests()
    {
        Map<String,SerializationWrapper> wrapped = new LinkedHashMap<>();
        for(Map.Entry<String,Quest> entry:quests.entrySet())
        {
            wrapped.put(entry.getKey(), new SerializationWrapper(entry.getValue()));
        }
        return wrapped;
    }

    public void setWrappedQuests(Map<String,SerializationWrapper> wrapped)
    {
        // Replaces rather than merges, and each wrapped value is cast back to Quest.
        quests.clear();
        for(Map.Entry<String,SerializationWrapper> entry:wrapped.entrySet())
        {
            quests.put(entry.getKey(), (Quest) entry.getValue().getValue());
        }
    }

    public Map<String, Quest> getQuests() {
        return quests;
    }

}

/*
 * Stores one record per knowledge name, in insertion order. add builds a record and returns this
 * so calls can be chained. get returns null for an unknown name, while getExperience falls back to
 * 0.
 */
package com.elvovel.gamecomponents.client.dialogs.invention;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The player's experience per knowledge, keyed by knowledge name.
 */
public class GCKnowledgeData {
    /**
     * LinkedHashMap iterates in first-insertion order, and re-adding a name keeps its original
     * position.
     */
    private final Map<String, GCKnowledgeDataItem> items = new LinkedHashMap<>();

    public static GCKnowledgeData createNew() {
        return new GCKnowledgeData();
    }

    public static class GCKnowledgeDataItem {
        public final String name;
        public final int experience;
        public final String parentKey;

        public GCKnowledgeDataItem(String name, int experience, String parentKey) {
            this.name = name;
            this.experience = experience;
            this.parentKey = parentKey;
        }
    }

    public GCKnowledgeData add(String name, int experience, String parentKey) {
        // A duplicate name replaces the earlier record: add("x", 5, p) then add("x", 9, p) leaves
        // experience 9.
        items.put(name, new GCKnowledgeDataItem(name, experience, parentKey));
        return this;
    }

    public GCKnowledgeDataItem get(String name) {
        return items.get(name);
    }

    /**
     * Experience in the knowledge, 0 when the player has none.
     */
    public int getExperience(String name) {
        GCKnowledgeDataItem item = items.get(name);
        return item == null ? 0 : item.experience;
    }

    public Map<String, GCKnowledgeDataItem> getItems() {
        // Returns the backing map itself, so changes a caller makes alter this object.
        return items;
    }
}

/*
 * A flat, ordered list of the player's ideas. Each entry carries its category id, icon key,
 * creation time and base run time. add() appends entries and can be chained. inCategory filters by
 * category id into a new list, while getItems exposes the stored list itself.
 */
package com.elvovel.gamecomponents.client.dialogs.invention;

import java.util.ArrayList;
import java.util.List;

/**
 * Ideas the player has, in the order added, as the ideas tab and books list them.
 */
public class GCIdeasData {
    private final List<GCIdeaDataItem> items = new ArrayList<>();

    /**
     * Starts an empty list; entries come only from add().
     */
    public static GCIdeasData createNew() {
        return new GCIdeasData();
    }

    public static class GCIdeaDataItem {
        public final Long id;
        public final String name;
        public final String description;
        public final String iconKey;
        public final Long parentCategoryId;
        public final long createdAt;
        public final Long baseTimeToRunSecs;

        public GCIdeaDataItem(Long id, String name, String description, String iconKey, Long parentCategoryId, long createdAt, Long baseTimeToRunSecs) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.iconKey = iconKey;
            this.parentCategoryId = parentCategoryId;
            this.createdAt = createdAt;
            this.baseTimeToRunSecs = baseTimeToRunSecs;
        }
    }

    /**
     * Returns this so several add() calls can be chained on one line.
     */
    public GCIdeasData add(Long id, String name, String description, String iconKey, Long parentCategoryId, long createdAt, Long baseTimeToRunSecs) {
        items.add(new GCIdeaDataItem(id, name, description, iconKey, parentCategoryId, createdAt, baseTimeToRunSecs));
        return this;
    }

    public int size() {
        return items.size();
    }

    public GCIdeaDataItem get(int index) {
        // An index outside 0..size()-1 throws, as ArrayList.get does.
        return items.get(index);
    }

    public List<GCIdeaDataItem> getItems() {
        // The live list, not a copy.
        return items;
    }

    /**
     * Ideas filed under the category (null for uncategorized ones).
     */
    public List<GCIdeaDataItem> inCategory(Long categoryId) {
        // Builds a new list on every call. Objects.equals compares the Long ids by value, and a
        // null categoryId matches exactly the ideas whose parentCategoryId is null.
        List<GCIdeaDataItem> result = new ArrayList<>();
        for (GCIdeaDataItem item : items) {
            if (java.util.Objects.equals(item.parentCategoryId, categoryId)) result.add(item);
        }
        return result;
    }
}

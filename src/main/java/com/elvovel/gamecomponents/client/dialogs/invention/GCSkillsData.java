/*
 * Collects skill entries in the order they are added, for a list view; add appends and returns
 * this so calls chain. removeById drops entries by id, and inCategory returns those under one
 * parent category.
 */
package com.elvovel.gamecomponents.client.dialogs.invention;

import com.badlogic.gdx.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Skills (what the player can build) as the build tab lists them.
 */
public class GCSkillsData {
    /**
     * The order of add calls is the order of the list; getItems returns this live list.
     */
    private final List<GCSkillDataItem> items = new ArrayList<>();

    public static GCSkillsData createNew() {
        return new GCSkillsData();
    }

    public static class GCSkillDataItem {
        public final Long id;
        public final Long ideaId;
        public final String name;
        public final String description;
        public final String iconKey;
        public final Long parentCategoryId;
        public final long baseTimeToRunSecs;
        public final Color rarityColor;

        public GCSkillDataItem(Long id, Long ideaId, String name, String description, String iconKey, Long parentCategoryId, long baseTimeToRunSecs, Color rarityColor) {
            this.id = id;
            this.ideaId = ideaId;
            this.name = name;
            this.description = description;
            this.iconKey = iconKey;
            this.parentCategoryId = parentCategoryId;
            this.baseTimeToRunSecs = baseTimeToRunSecs;
            this.rarityColor = rarityColor;
        }
    }

    public GCSkillsData add(Long id, Long ideaId, String name, String description, String iconKey, Long parentCategoryId, long baseTimeToRunSecs, Color rarityColor) {
        items.add(new GCSkillDataItem(id, ideaId, name, description, iconKey, parentCategoryId, baseTimeToRunSecs, rarityColor));
        return this;
    }

    public int size() {
        return items.size();
    }

    public GCSkillDataItem get(int index) {
        return items.get(index);
    }

    public List<GCSkillDataItem> getItems() {
        return items;
    }

    public boolean removeById(long id) {
        // Removes every entry with that id, not just the first, and returns whether any went.
        // Entries with a null id never match; the others are unboxed and compared by value.
        return items.removeIf(item -> item.id != null && item.id == id);
    }

    public List<GCSkillDataItem> inCategory(Long categoryId) {
        List<GCSkillDataItem> result = new ArrayList<>();
        for (GCSkillDataItem item : items) {
            // Objects.equals lets a null categoryId pick the entries that have no parent category;
            // the result is a new list each call.
            if (Objects.equals(item.parentCategoryId, categoryId)) result.add(item);
        }
        return result;
    }
}

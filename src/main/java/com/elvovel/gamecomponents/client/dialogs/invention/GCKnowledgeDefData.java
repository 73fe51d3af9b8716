/*
 * Builds a definition tree. createNew makes an unnamed root that counts as a category, and add
 * appends a child and returns it so deeper levels can be attached to that child. Siblings keep
 * insertion order, and add does not check for duplicate names.
 */
package com.elvovel.gamecomponents.client.dialogs.invention;

import java.util.ArrayList;
import java.util.List;

/**
 * Tree of knowledge definitions with their maximum experience; createNew() gives the root.
 */
public class GCKnowledgeDefData {
    public final String name;
    public final boolean isParentCategory;
    public final String description;
    /**
     * Boxed so it can be null, as it is on the root.
     */
    public final Double maxExperience;
    private final List<GCKnowledgeDefData> children = new ArrayList<>();

    private GCKnowledgeDefData(String name, boolean isParentCategory, String description, Double maxExperience) {
        this.name = name;
        this.isParentCategory = isParentCategory;
        this.description = description;
        this.maxExperience = maxExperience;
    }

    public static GCKnowledgeDefData createNew() {
        return new GCKnowledgeDefData(null, true, null, null);
    }

    /**
     * Adds a child definition and returns it.
     */
    public GCKnowledgeDefData add(String name, Boolean isParentCategory, String description, Double maxExperience) {
        // A null isParentCategory becomes false, because only Boolean.TRUE equals Boolean.TRUE.
        GCKnowledgeDefData child = new GCKnowledgeDefData(name, Boolean.TRUE.equals(isParentCategory), description, maxExperience);
        children.add(child);
        return child;
    }

    public List<GCKnowledgeDefData> getChildren() {
        // Returns the live list, so edits a caller makes change the tree.
        return children;
    }
}

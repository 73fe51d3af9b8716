/*
 * A tree of idea categories. Each node holds its id, name, parent flag and description, plus its
 * child nodes in the order they were added. A tree starts from createNew(), whose unnamed root has
 * children attached through add(). The invention dialog walks these children to build its category
 * tree.
 */
package com.elvovel.gamecomponents.client.dialogs.invention;

import java.util.ArrayList;
import java.util.List;

/**
 * Tree of idea categories; the node from createNew() is the unnamed root.
 */
public class GCIdeaCategoryData {
    public final Long id;
    public final String name;
    public final boolean isParentCategory;
    public final String description;
    private final List<GCIdeaCategoryData> children = new ArrayList<>();

    private GCIdeaCategoryData(Long id, String name, boolean isParentCategory, String description) {
        this.id = id;
        this.name = name;
        this.isParentCategory = isParentCategory;
        this.description = description;
    }

    public static GCIdeaCategoryData createNew() {
        // The root has neither an id nor a name, which is exactly what isRoot tests. It is flagged
        // as a parent category.
        return new GCIdeaCategoryData(null, null, true, null);
    }

    /**
     * Adds a child category and returns it.
     */
    public GCIdeaCategoryData add(Long id, String name, Boolean isParentCategory, String description) {
        // A null isParentCategory is stored as false.
        GCIdeaCategoryData child = new GCIdeaCategoryData(id, name, Boolean.TRUE.equals(isParentCategory), description);
        children.add(child);
        return child;
    }

    public List<GCIdeaCategoryData> getChildren() {
        // Returns the live list, so changes made by a caller change the tree.
        return children;
    }

    public boolean isRoot() {
        // Any node built with a null id and a null name counts as a root, including one added
        // through add().
        return id == null && name == null;
    }
}

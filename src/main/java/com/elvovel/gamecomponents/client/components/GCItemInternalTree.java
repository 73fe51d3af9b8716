package com.elvovel.gamecomponents.client.components;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.html5engine.client.framework.H5ELayer;

/**
 * The root of a category tree: leaves run their callable when clicked, categories fold open and
 * shut ({@link GCItemTreeItem}). One leaf of the whole tree is selected at a time.
 */
public class GCItemInternalTree extends Table {

    private final H5ELayer treeLayer;
    private GCItemTreeSubitem selectedSubitem;

    public GCItemInternalTree(H5ELayer layer) {
        this.treeLayer = layer;
        top().left();
    }

    /** Adds a leaf that runs the callable when clicked. */
    public GCItemTreeSubitem addItem(String name, Callable0Args callable) {
        GCItemTreeSubitem item = add(new GCItemTreeSubitem(treeLayer, this, name, callable)).left().growX().getActor();
        row();
        return item;
    }

    /** Adds a category, closed, to which items and subcategories can be added. */
    public GCItemTreeItem addCategory(String name) {
        GCItemTreeItem item = add(new GCItemTreeItem(treeLayer, this, name)).left().growX().getActor();
        row();
        return item;
    }

    /** Removes all categories and items. */
    public void clearTree() {
        selectedSubitem = null;
        clearChildren();
    }

    public GCItemTreeSubitem getSelectedSubitem() {
        return selectedSubitem;
    }

    /** Marks the leaf selected (the previous one no longer) and runs its callable. */
    void select(GCItemTreeSubitem subitem) {
        if (selectedSubitem != null && selectedSubitem != subitem) {
            selectedSubitem.setSelected(false);
        }
        selectedSubitem = subitem;
        subitem.setSelected(true);
        subitem.run();
    }
}

/*
 * A Table that keeps its items in a list next to their cells and places each item into a grid that
 * starts a new row every `columns` items. Adding appends one cell in place. Removing rebuilds
 * every cell from the list, so later items move up to close the gap. List order is layout order,
 * and getSelectedItem scans it for the first item reporting selected.
 */
package com.elvovel.gamecomponents.client.elements;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.html5engine.client.framework.H5ELayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lays list items out in rows of a fixed number of columns.
 *
 * @param <T> the item type
 */
public class GCList<T extends GCListItem> extends Table {

    protected final H5ELayer layer;
    private final List<T> items = new ArrayList<>();
    private final int columns;
    private final float spacingX;
    private final float spacingY;
    private final boolean fillWidth;

    /**
     * @param fillWidth whether items are stretched to the width of their column
     */
    public GCList(H5ELayer layer, int columns, boolean fillWidth) {
        this(layer, columns, 0, 0, fillWidth);
    }

    public GCList(H5ELayer layer, int columns, float spacingX, float spacingY, boolean fillWidth) {
        this.layer = layer;
        // A column count below 1 is raised to 1, so the modulo in placeItem never divides by zero.
        this.columns = Math.max(1, columns);
        this.spacingX = spacingX;
        this.spacingY = spacingY;
        this.fillWidth = fillWidth;
        top().left();
    }

    public void addItem(T item) {
        items.add(item);
        placeItem(item, items.size() - 1);
    }

    public boolean removeItem(T item) {
        if (item == null || !items.remove(item)) return false;
        relayout();
        return true;
    }

    public List<T> getItems() {
        return Collections.unmodifiableList(items);
    }

    public T get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    /** The first item marked selected, or null. */
    public T getSelectedItem() {
        for (T item : items) {
            if (item.isSelected()) return item;
        }
        return null;
    }

    /** Removes all items. */
    @Override
    public void clearChildren() {
        items.clear();
        super.clearChildren();
    }

    private void relayout() {
        List<T> copy = new ArrayList<>(items);
        // The superclass method is called rather than the override, which would also empty the
        // item list being laid out again.
        super.clearChildren();
        for (int i = 0; i < copy.size(); i++) {
            placeItem(copy.get(i), i);
        }
    }

    private void placeItem(T item, int index) {
        // With 3 columns, indices 3 and 6 begin new rows; index 0 never does, so there is no empty
        // first row.
        if (index > 0 && index % columns == 0) row();
        if (fillWidth) {
            // uniformX gives all columns the same width, so stretched items line up in a grid.
            add(item).growX().uniformX().padRight(spacingX).padBottom(spacingY);
        } else {
            add(item).left().padRight(spacingX).padBottom(spacingY);
        }
    }
}

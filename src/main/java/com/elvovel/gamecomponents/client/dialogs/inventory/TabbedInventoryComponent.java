/*
 * Lays out a vertically scrolling column of icon tabs beside a content area. Each add creates a
 * button and a TabButtonTarget; both a click and the hover countdown call setActiveInventory. Each
 * target is registered with the DragAndDrop that InventoryManager shares for the engine. The
 * insertion-ordered buttons map sets the tab order used by getInventories and setDefaultInventory.
 * clearParts removes the targets from that DragAndDrop and disposes them, ending their hook
 * subscriptions.
 */
package com.elvovel.gamecomponents.client.dialogs.inventory;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Several inventories behind a column of icon tabs; one is shown at a time. Holding a dragged item
 * over a tab opens it (see {@link TabButtonTarget}).
 */
public class TabbedInventoryComponent extends Table {
    public static final float TAB_SIZE = 40;

    private final H5ELayer layer;
    private final Table tabs = new Table();
    private final Table content = new Table();
    private final Map<GCInventory<?>, H5EButton> buttons = new LinkedHashMap<>();
    private final List<TabButtonTarget> targets = new ArrayList<>();
    private GCInventory<?> activeInventory;

    public TabbedInventoryComponent(H5ELayer layer) {
        this.layer = layer;
        tabs.top();
        ScrollPane tabScroll = new ScrollPane(tabs);
        // Tabs scroll only vertically.
        tabScroll.setScrollingDisabled(true, false);
        // 44 wide fits the 40-pixel buttons plus their 1-pixel pad on each side.
        add(tabScroll).width(TAB_SIZE + 4).growY().top();
        add(content).grow().top().left();
    }

    /**
     * Adds a tab with the given icon for the inventory; the first tab becomes active.
     */
    public void add(String image, GCInventory<?> inventory) {
        H5EButton button = new H5EButton("", layer);
        // The icon is 32 pixels, leaving a 4-pixel margin inside the 40-pixel button.
        button.add(H5EIcon.fromSpriteType(layer, image)).size(TAB_SIZE - 8);
        button.addButtonListener(() -> setActiveInventory(inventory));
        tabs.add(button).size(TAB_SIZE).pad(1).row();
        // An inventory added a second time replaces its map entry, but the earlier button stays in
        // the column and its target stays registered.
        buttons.put(inventory, button);
        TabButtonTarget target = new TabButtonTarget(button, () -> setActiveInventory(inventory));
        InventoryManager.getInstance(layer.getEngine()).getDragAndDrop().addTarget(target);
        targets.add(target);
        // Only the first tab added becomes active automatically.
        if (activeInventory == null) setActiveInventory(inventory);
    }

    public H5EButton getButton(GCInventory<?> inventory) {
        return buttons.get(inventory);
    }

    public GCInventory<?> getActiveInventory() {
        return activeInventory;
    }

    public List<GCInventory<?>> getInventories() {
        // Returns a copy in the order tabs were added, so callers can't change the map.
        return new ArrayList<>(buttons.keySet());
    }

    public void setActiveInventory(GCInventory<?> inventory) {
        // Clears the selection of the tab being left. Re-activating the same inventory keeps its
        // selection.
        if (activeInventory != null && activeInventory != inventory) activeInventory.select(null);
        activeInventory = inventory;
        // Emptied first so that only one inventory is ever shown.
        content.clearChildren();
        if (inventory != null) {
            content.add(inventory).grow().top().left();
            inventory.update();
        }
        for (Map.Entry<GCInventory<?>, H5EButton> entry : buttons.entrySet()) {
            // Updates only the highlight; using the no-event setter keeps the buttons' listeners
            // from calling setActiveInventory again.
            entry.getValue().setCheckedWithoutEvent(entry.getKey() == inventory);
        }
    }

    /**
     * Activates the tab at index, in the order added; out-of-range indices are ignored.
     */
    public void setDefaultInventory(int index) {
        List<GCInventory<?>> inventories = getInventories();
        // For example, with three tabs, an index of 3 or -1 does nothing.
        if (index >= 0 && index < inventories.size()) setActiveInventory(inventories.get(index));
    }

    /**
     * Removes every tab and inventory.
     */
    public void clearParts() {
        DragAndDrop dragAndDrop = InventoryManager.getInstance(layer.getEngine()).getDragAndDrop();
        for (TabButtonTarget target : targets) {
            dragAndDrop.removeTarget(target);
            // Unsubscribes the target from the countdown-finished hook so the removed tab can't be
            // opened later.
            target.dispose();
        }
        targets.clear();
        // Clears the selection before the inventory is detached.
        if (activeInventory != null) activeInventory.select(null);
        activeInventory = null;
        buttons.clear();
        tabs.clearChildren();
        content.clearChildren();
    }
}

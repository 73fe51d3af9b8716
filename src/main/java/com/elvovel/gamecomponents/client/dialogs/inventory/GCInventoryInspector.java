/*
 * Builds the action buttons of the inspector for the selected slot of a GCInventory and forwards
 * customize and experiment clicks to that inventory. The slot key is read from the inventory's
 * selected component on each redraw, so the buttons always act on the slot selected at the time
 * they were built.
 */
package com.elvovel.gamecomponents.client.dialogs.inventory;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.elvovel.html5engine.client.framework.H5ELayer;

import java.util.List;

/**
 * Inspector of the selected slot of a {@link GCInventory}: adds split (half of the stack), merge
 * all, jettison and the inventory's own actions, and routes customize and experiment to it.
 */
public class GCInventoryInspector<T extends GCInventoryItem> extends GCItemInspectorWithActions<Integer, T> {
    private final GCInventory<T> inventory;

    public GCInventoryInspector(H5ELayer layer, GCInventory<T> inventory) {
        // Passing true turns the experiment button on for items that allow it.
        super(layer, true);
        this.inventory = inventory;
    }

    public GCInventory<T> getOwnerInventory() {
        return inventory;
    }

    /**
     * Returns null when the inventory has nothing selected.
     */
    private Integer selectedKey() {
        GCInventoryItemSlotComponent<Integer, T> selected = inventory.getSelectedComponent();
        return selected == null ? null : selected.getKey();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void addActionButtons() {
        T item = getItem();
        Integer key = selectedKey();
        // Without a selected slot no slot buttons are added, though customize and experiment may
        // still follow.
        if (key == null) return;
        if (item.isStackable() && item.getQuantity() > 1) {
            // The split size is half the quantity rounded down, e.g. 5 asks for 2.
            addAction("Split", () -> inventory.onStackSplit(key, item, (int) (item.getQuantity() / 2)));
            addAction("Merge", () -> inventory.onMergeAll(item));
        }
        if (inventory.canJettison(key, item)) {
            addAction("Jettison", () -> {
                // Deselecting first closes the open inspector in GCInventoryBase before the item
                // is removed, the same order jettisonFrom uses.
                inventory.select(null);
                inventory.jettison(key, item);
            });
        }
        List<InventoryAction> actions = inventory.getActions(key);
        if (actions != null) {
            for (InventoryAction action : actions) {
                Button button = action.createButton(item);
                // A null button is skipped, and these buttons do not grow sideways like those from
                // addAction.
                if (button != null) actionsTable.add(button).pad(2);
            }
        }
    }

    @Override
    protected void onCustomizeBtnClick() {
        inventory.onCustomize(getItem());
    }

    @Override
    protected void onExperimentBtnClick() {
        inventory.onStartExperiment(getItem());
    }
}

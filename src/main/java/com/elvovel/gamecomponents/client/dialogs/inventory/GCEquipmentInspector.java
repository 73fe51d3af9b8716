package com.elvovel.gamecomponents.client.dialogs.inventory;

import com.elvovel.html5engine.client.framework.H5ELayer;

/**
 * Inspector of the selected slot of a {@link GCEquipmentDialog}: adds an unequip button (refused
 * with a warning for locked slots) and routes customize and experiment to the dialog.
 */
public class GCEquipmentInspector<K, T extends GCInventoryItem> extends GCItemInspectorWithActions<EquipmentSlotKey<K>, T> {
    private final GCEquipmentDialog<K, T> dialog;

    public GCEquipmentInspector(H5ELayer layer, GCEquipmentDialog<K, T> dialog) {
        super(layer, true);
        this.dialog = dialog;
    }

    @Override
    protected void addActionButtons() {
        GCEquipmentSlotComponent<K, T> selected = dialog.getSelectedComponent();
        if (selected == null) return;
        T item = getItem();
        EquipmentSlotKey<K> key = selected.getKey();
        if (dialog.canJettison(key, item)) {
            addAction("Unequip", () -> {
                if (selected.isRemovalLocked()) {
                    dialog.showLockedSlotWarning();
                    return;
                }
                dialog.select(null);
                dialog.jettison(key, item);
            });
        }
    }

    @Override
    protected void onCustomizeBtnClick() {
        dialog.onCustomize(getItem());
    }

    @Override
    protected void onExperimentBtnClick() {
        dialog.onStartExperiment(getItem());
    }
}

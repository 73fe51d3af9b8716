package com.elvovel.gamecomponents.client.dialogs.inventory;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.html5engine.client.framework.uicomponents.H5EProgressBar;

import java.util.List;

/**
 * Grid inventory with numbered slots, a volume gauge above the grid and an inspector with the
 * inventory actions (split, jettison, customize, experiment) for the selected item. Subclasses
 * fill it in {@link #update()} through {@link #clearItems()} and {@link #addItem}.
 */
public abstract class GCInventory<T extends GCInventoryItem> extends GCInventoryBase<Integer, T, GCInventoryItemSlotComponent<Integer, T>> {
    public static final int MAX_COLUMNS = 5;

    protected final VolumeGauge volumeGauge;
    private final Table grid = new Table();
    private int slotCount;

    /**
     * @param slotCount   number of slots shown
     * @param baseVolume  used volume shown by the gauge at first, or null to hide it
     * @param maxVolume   capacity shown by the gauge at first
     */
    public GCInventory(H5ELayer layer, int slotCount, Float baseVolume, Float maxVolume) {
        super(layer);
        volumeGauge = new VolumeGauge(layer);
        add(volumeGauge).growX().row();
        add(grid).grow().top().left();
        if (baseVolume != null && maxVolume != null) {
            volumeGauge.setValue(baseVolume, maxVolume);
            volumeGauge.show();
        } else {
            volumeGauge.hide();
        }
        for (int i = 0; i < slotCount; i++) createSlot(i);
    }

    // ------------------------------------------------------------------ hooks

    /**
     * Rebuilds the items from the underlying storage.
     */
    public abstract void update();

    protected abstract SlotConfig getSlotConfig(Integer key);

    protected abstract void onStackSplit(Integer key, T item, int amountToSplit);

    /**
     * Extra buttons the inspector shows for the item in the slot.
     */
    protected abstract List<InventoryAction> getActions(Integer key);

    protected abstract void onMergeAll(T item);

    // ------------------------------------------------------------------ content

    private GCInventoryItemSlotComponent<Integer, T> createSlot(int key) {
        GCInventoryItemSlotComponent<Integer, T> slot = new GCInventoryItemSlotComponent<>(layer, this, key);
        addComponent(slot);
        slotCount = Math.max(slotCount, key + 1);
        relayout();
        return slot;
    }

    private void relayout() {
        grid.clearChildren();
        int columns = Math.max(1, Math.min(MAX_COLUMNS, slotCount));
        int i = 0;
        for (GCInventoryItemSlotComponent<Integer, T> slot : getComponents().values()) {
            grid.add(slot).size(ItemPayload.ICON_SIZE).pad(1);
            if (++i % columns == 0) grid.row();
        }
    }

    /**
     * Puts the item into slot key, adding slots up to it when the inventory has fewer.
     */
    public void addItem(Integer key, T item) {
        for (int i = slotCount; i <= key; i++) createSlot(i);
        GCInventoryItemSlotComponent<Integer, T> slot = getComponents().get(key);
        slot.setSlotConfig(getSlotConfig(key));
        putItem(key, item);
    }

    /**
     * Empties every slot; the selection is kept so it can be restored after a rebuild.
     */
    public void clearItems() {
        clearItemMap();
    }

    public int getSlotCount() {
        return slotCount;
    }

    @Override
    protected GCInventoryInspector<T> createInspector() {
        return new GCInventoryInspector<>(layer, this);
    }

    /**
     * Gauge of the used volume, shown above the slot grid.
     */
    public static class VolumeGauge extends Table {
        private final H5EProgressBar bar;
        private final H5ELabel label;

        public VolumeGauge(H5ELayer layer) {
            bar = new H5EProgressBar(layer, "default-horizontal");
            label = new H5ELabel("", layer);
            label.setFontScale(0.7f);
            label.setAlignment(Align.center);
            add(label).growX().row();
            add(bar).growX();
        }

        public void setValue(float used, float capacity) {
            bar.setRange(0, Math.max(capacity, 0.0001f));
            bar.setValue(Math.min(used, capacity));
        }

        public void setLabel(String text) {
            label.setText(text);
        }

        public void show() {
            setVisible(true);
        }

        public void hide() {
            setVisible(false);
        }
    }
}

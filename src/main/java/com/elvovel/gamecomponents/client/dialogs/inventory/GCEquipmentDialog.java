package com.elvovel.gamecomponents.client.dialogs.inventory;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.scenes.scene2d.ui.Tooltip;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5ESpriteType;
import com.elvovel.html5engine.shared.abstractFramework.Marker;
import com.elvovel.gamecomponents.client.tutorial.Tutorials;
import com.elvovel.html5engine.shared.abstractFramework.MarkerRectangle;
import com.elvovel.vsdata.shared.SlotLockState;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Equipment of one object: its schematic picture with a slot drawn over each slot marker of the
 * sprite, and the slots that have no marker in a grid below. Subclasses describe the slots in
 * {@link #generateSlotDataMap} and move items through the drop hooks.
 *
 * @param <K> reference of a slot holder; a slot is keyed by holder and index
 */
public abstract class GCEquipmentDialog<K, T extends GCInventoryItem> extends GCInventoryBase<EquipmentSlotKey<K>, T, GCEquipmentSlotComponent<K, T>> {
    public static final int GRID_COLUMNS = 6;
    public static final float SCHEMATIC_SIZE = 400;
    /** Tutorials check the equipment under this id. */
    public static final String TUTORIAL_ID = "window:equipment";

    /**
     * What a slot is: filled in by {@link #generateSlotDataMap}.
     */
    public static class SlotData<T> {
        public SlotConfig slotConfig;
        public String tooltip;
        /**
         * Where the slot is drawn on the schematic, in sprite pixels (centre, y down); null for a
         * slot in the grid.
         */
        public MarkerRectangle marker;
        public Integer sizeClass;
        public boolean equipmentGrid;
        public SlotLockState lockState;
        public T item;
    }

    private final Image image = new Image();
    private final Group schematic = new Group();
    private final Table grid = new Table();
    private H5ESpriteType spriteType;
    private final Map<EquipmentSlotKey<K>, SlotData<T>> slotDataMap = new LinkedHashMap<>();

    public GCEquipmentDialog(H5ELayer layer) {
        super(layer);
        image.setScaling(Scaling.fit);
        image.setTouchable(Touchable.disabled);
        schematic.addActor(image);
        add(schematic).size(SCHEMATIC_SIZE).row();
        add(grid).growX().top();
        Tutorials.registerCheckerObject(TUTORIAL_ID, this);
    }

    /**
     * Whether an item of this name is equipped.
     */
    public boolean findItem(String itemName) {
        for (T item : getItems().values()) {
            if (itemName.equals(item.getName())) return true;
        }
        return false;
    }

    /**
     * Lists the slots of the current object; markers are grouped by their type label.
     */
    protected abstract void generateSlotDataMap(Map<String, List<MarkerRectangle>> typeToMarkerMap, Map<EquipmentSlotKey<K>, SlotData<T>> slotDataMap);

    /**
     * Told when the player tries to take an item out of a locked slot.
     */
    public abstract void showLockedSlotWarning();

    /**
     * The schematic picture.
     */
    public Image getImage() {
        return image;
    }

    public H5ESpriteType getSpriteType() {
        return spriteType;
    }

    public Map<EquipmentSlotKey<K>, SlotData<T>> getSlotDataMap() {
        return slotDataMap;
    }

    /**
     * Shows the sprite as schematic and rebuilds the slots from its markers.
     */
    public void updateSpriteType(H5ESpriteType spriteType) {
        this.spriteType = spriteType;
        if (spriteType != null) image.setDrawable(new H5EIcon(layer, spriteType).getDrawable());
        else image.setDrawable(null);
        rebuildSlots();
    }

    /**
     * Rebuilds the slot components from {@link #generateSlotDataMap}.
     */
    public void rebuildSlots() {
        Map<String, List<MarkerRectangle>> typeToMarkerMap = new LinkedHashMap<>();
        if (spriteType != null && spriteType.getMarkers() != null) {
            for (Marker marker : spriteType.getMarkers()) {
                if (marker instanceof MarkerRectangle) {
                    typeToMarkerMap.computeIfAbsent(marker.getTypeLabel(), k -> new ArrayList<>()).add((MarkerRectangle) marker);
                }
            }
        }
        slotDataMap.clear();
        generateSlotDataMap(typeToMarkerMap, slotDataMap);

        clearComponents();
        grid.clearChildren();
        float spriteW = spriteType != null ? spriteType.getWidth() : SCHEMATIC_SIZE;
        float spriteH = spriteType != null ? spriteType.getHeight() : SCHEMATIC_SIZE;
        float scale = Math.min(SCHEMATIC_SIZE / Math.max(1f, spriteW), SCHEMATIC_SIZE / Math.max(1f, spriteH));
        image.setSize(spriteW * scale, spriteH * scale);
        image.setPosition((SCHEMATIC_SIZE - image.getWidth()) / 2f, (SCHEMATIC_SIZE - image.getHeight()) / 2f);
        int inGrid = 0;
        for (Map.Entry<EquipmentSlotKey<K>, SlotData<T>> entry : slotDataMap.entrySet()) {
            SlotData<T> data = entry.getValue();
            GCEquipmentSlotComponent<K, T> slot = new GCEquipmentSlotComponent<>(layer, this, entry.getKey(), data);
            if (data.tooltip != null && layer.getEngine().getSkin() != null && layer.getEngine().getSkin().has("default", Label.LabelStyle.class)) {
                slot.addListener(new Tooltip<>(new Label(data.tooltip, layer.getEngine().getSkin())));
            }
            if (data.marker != null) {
                float size = Math.max(ItemPayload.ICON_SIZE * 0.6f, Math.min(data.marker.width, data.marker.height) * scale);
                slot.setSize(size, size);
                float cx = image.getX() + data.marker.x * scale;
                float cy = image.getY() + image.getHeight() - data.marker.y * scale;
                slot.setPosition(cx - size / 2f, cy - size / 2f);
                schematic.addActor(slot);
            } else {
                grid.add(slot).size(ItemPayload.ICON_SIZE).pad(1);
                if (++inGrid % GRID_COLUMNS == 0) grid.row();
            }
            addComponent(slot);
            if (data.item != null) putItem(entry.getKey(), data.item);
        }
    }

    /**
     * Replaces the equipped items; slots missing from the map are shown empty.
     */
    public void updateItems(Map<EquipmentSlotKey<K>, T> slotItems) {
        clearItemMap();
        for (Map.Entry<EquipmentSlotKey<K>, T> entry : slotItems.entrySet()) {
            putItem(entry.getKey(), entry.getValue());
        }
        invalidateItems();
    }

    @Override
    protected GCEquipmentInspector<K, T> createInspector() {
        return new GCEquipmentInspector<>(layer, this);
    }

}

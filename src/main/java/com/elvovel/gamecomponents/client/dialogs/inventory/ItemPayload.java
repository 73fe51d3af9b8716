package com.elvovel.gamecomponents.client.dialogs.inventory;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.elvovel.html5engine.client.framework.H5ELayer;

/**
 * Drag payload that carries one item and the slot component it was dragged from.
 */
public class ItemPayload<K, T extends GCInventoryItem, C extends GCInventorySlotBaseComponent<K, T, C>> extends DragAndDrop.Payload {
    private final C sourceComponent;
    private final T item;

    public static final int ICON_SIZE = 50;
    /**
     * Tints applied to the drag icon while it is over a target that rejects or accepts the drop.
     */
    public static final Color COLOR_INVALID = new Color(0.5f, 0f, 0f, 1f);
    public static final Color COLOR_VALID = new Color(0.6f, 1f, 0.6f, 1f);

    public ItemPayload(C sourceComponent) {
        this.sourceComponent = sourceComponent;

        // The item is resolved once, when this payload is created
        item = sourceComponent.getItem();
        this.setObject(item);

        H5ELayer ui = sourceComponent.getLayer();

        // The DragAndDrop instance is shared, so the offset is set on each drag; 50 gives (25,
        // -25), which centres the icon on the pointer.
        InventoryManager.getInstance(ui.getEngine()).getDragAndDrop().setDragActorPosition(ICON_SIZE / 2f, -ICON_SIZE / 2f);

        GCItemIcon<T> icon = new GCItemIcon<T>(ui);
        icon.setItem(item);
        icon.setSize(ICON_SIZE, ICON_SIZE);
        this.setDragActor(icon);
        icon.setStage(null); //Should have a parent equal to null when outside of hierarchy

        // Separate actors are needed because libGDX swaps in whichever one matches the current
        // target.
        GCItemIcon<T> invalidIcon = new GCItemIcon<>(ui);
        invalidIcon.setItem(item);
        invalidIcon.setColor(COLOR_INVALID);
        invalidIcon.setSize(ICON_SIZE, ICON_SIZE);
        this.setInvalidDragActor(invalidIcon);
        invalidIcon.setStage(null); //Should have a parent equal to null when outside of hierarchy

        GCItemIcon<T> validIcon = new GCItemIcon<>(ui);
        validIcon.setItem(item);
        validIcon.setColor(COLOR_VALID);
        validIcon.setSize(ICON_SIZE, ICON_SIZE);
        this.setValidDragActor(validIcon);
        validIcon.setStage(null); //Should have a parent equal to null when outside of hierarchy
    }

    public C getSourceComponent() {
        return this.sourceComponent;
    }

    @Override
    public T getObject() {
        // Returns the item captured at construction, so a slot change during the drag doesn't
        // alter what gets dropped.
        return item;
    }
}

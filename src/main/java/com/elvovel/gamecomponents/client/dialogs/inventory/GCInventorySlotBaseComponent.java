package com.elvovel.gamecomponents.client.dialogs.inventory;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.client.framework.H5ELayer;

/**
 * One slot of an inventory-like component. It shows its item (or the slot's empty icon), selects
 * itself on click, is a drag source for its item and a drop target for items dragged from any
 * slot of the shared DragAndDrop. Whether a drop is allowed and what it does is decided by the
 * owning {@link GCInventoryBase}.
 */
public abstract class GCInventorySlotBaseComponent<K, T extends GCInventoryItem, C extends GCInventorySlotBaseComponent<K, T, C>> extends Table {
    public static final String STYLE_SLOT = "inventory-slot";
    public static final String STYLE_SLOT_SELECTED = "inventory-slot-selected";

    protected final H5ELayer layer;
    protected final GCInventoryBase<K, T, C> inventory;
    protected final K key;
    protected final GCItemIcon<T> icon;
    private final Image emptyIcon = new Image();
    private SlotConfig slotConfig;
    private boolean selected;
    private final DragAndDrop.Source source;
    private final DragAndDrop.Target target;

    protected GCInventorySlotBaseComponent(H5ELayer layer, GCInventoryBase<K, T, C> inventory, K key) {
        this.layer = layer;
        this.inventory = inventory;
        this.key = key;
        this.icon = new GCItemIcon<>(layer);
        emptyIcon.setScaling(Scaling.fit);
        emptyIcon.getColor().a = 0.35f;
        Stack stack = new Stack(emptyIcon, icon);
        add(stack).grow().pad(2);
        // the whole slot takes touches (a Table and its icon stack only pass them to children)
        setTouchable(Touchable.enabled);
        updateBackground();

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GCInventorySlotBaseComponent.this.inventory.onComponentClicked(self());
            }
        });

        source = new DragAndDrop.Source(this) {
            @Override
            public DragAndDrop.Payload dragStart(InputEvent event, float x, float y, int pointer) {
                if (getItem() == null || !canStartDrag()) return null;
                return new ItemPayload<K, T, C>(self());
            }
        };
        target = new DragAndDrop.Target(this) {
            @Override
            public boolean drag(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
                return payload instanceof ItemPayload
                        && GCInventorySlotBaseComponent.this.inventory.canDrop(((ItemPayload<?, ?, ?>) payload).getSourceComponent(), GCInventorySlotBaseComponent.this.key);
            }

            @Override
            public void drop(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
                GCInventorySlotBaseComponent.this.inventory.drop(((ItemPayload<?, ?, ?>) payload).getSourceComponent(), GCInventorySlotBaseComponent.this.key);
            }
        };
        DragAndDrop dragAndDrop = InventoryManager.getInstance(layer.getEngine()).getDragAndDrop();
        dragAndDrop.addSource(source);
        dragAndDrop.addTarget(target);
    }

    /**
     * This component typed as its concrete class.
     */
    protected abstract C self();

    /**
     * Whether the item may be dragged out of this slot now.
     */
    protected boolean canStartDrag() {
        return true;
    }

    public H5ELayer getLayer() {
        return layer;
    }

    public K getKey() {
        return key;
    }

    public GCInventoryBase<K, T, C> getInventory() {
        return inventory;
    }

    public T getItem() {
        return icon.getItem();
    }

    public void setItem(T item) {
        icon.setItem(item);
        emptyIcon.setVisible(item == null);
    }

    public SlotConfig getSlotConfig() {
        return slotConfig;
    }

    /**
     * Shows the slot's empty-slot icon while it holds nothing.
     */
    public void setSlotConfig(SlotConfig slotConfig) {
        this.slotConfig = slotConfig;
        String emptyKey = slotConfig == null ? null : slotConfig.getEmptySlotIcon();
        emptyIcon.setDrawable(emptyKey == null ? null : H5EIcon.fromSpriteType(layer, emptyKey).getDrawable());
        emptyIcon.setVisible(getItem() == null);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        updateBackground();
    }

    private void updateBackground() {
        String style = selected ? STYLE_SLOT_SELECTED : STYLE_SLOT;
        if (layer.getEngine().getSkin() != null && layer.getEngine().getSkin().has(style, Drawable.class)) {
            setBackground(layer.getEngine().getSkin().getDrawable(style));
        }
    }

    /**
     * Unregisters this slot from the shared DragAndDrop; the slot must not be used afterwards.
     */
    public void dispose() {
        DragAndDrop dragAndDrop = InventoryManager.getInstance(layer.getEngine()).getDragAndDrop();
        dragAndDrop.removeSource(source);
        dragAndDrop.removeTarget(target);
        remove();
    }

    @Override
    public float getPrefWidth() {
        return ItemPayload.ICON_SIZE;
    }

    @Override
    public float getPrefHeight() {
        return ItemPayload.ICON_SIZE;
    }
}

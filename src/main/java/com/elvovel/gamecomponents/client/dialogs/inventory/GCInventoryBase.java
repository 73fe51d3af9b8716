package com.elvovel.gamecomponents.client.dialogs.inventory;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.html5engine.client.framework.H5ELayer;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * Base of everything that holds items in keyed slots and takes part in drag and drop: inventories,
 * equipment dialogs, trade inventories, fluid transfers. The base keeps the items and slot
 * components, the selection and its inspector, and turns drops into calls of the hooks below;
 * subclasses decide whether a move is allowed and carry it out.
 *
 * @param <K> slot key
 * @param <T> item type
 * @param <C> slot component type
 */
public abstract class GCInventoryBase<K, T extends GCInventoryItem, C extends GCInventorySlotBaseComponent<K, T, C>> extends Table implements InventoryAux<T> {
    protected final H5ELayer layer;
    private final Map<K, T> items = new LinkedHashMap<>();
    private final Map<K, C> components = new LinkedHashMap<>();
    private C selectedComponent;
    private GCItemInspector<K, T> inspector;

    protected GCInventoryBase(H5ELayer layer) {
        this.layer = layer;
    }

    public H5ELayer getLayer() {
        return layer;
    }

    // ------------------------------------------------------------------ hooks

    /**
     * Whether an item of this inventory may leave for another one.
     */
    protected abstract <KT> boolean canCrossInventoryDropFromHere(K startKey, T item, GCInventoryBase<KT, ?, ?> targetInventory);

    /**
     * The item leaves this inventory for another one. Called before the target takes it;
     * willBeUnlinkedLater tells that the target's move will unlink it from here by itself.
     */
    protected abstract <KT> void onCrossInventoryDropFromHere(K startKey, T item, GCInventoryBase<KT, ?, ?> targetInventory, boolean willBeUnlinkedLater);

    protected abstract <KS, I extends GCInventoryItem> boolean canCrossInventoryDropToHere(GCInventoryBase<KS, ?, ?> startInventory, KS startKey, I item, K targetKey);

    protected abstract <KS, I extends GCInventoryItem> void onCrossInventoryDropToHere(GCInventoryBase<KS, ?, ?> startInventory, KS startKey, I item, K targetKey);

    protected abstract boolean canSameInventoryDrop(K startKey, T item, K targetKey);

    protected abstract void onSameInventoryDrop(K startKey, T item, K targetKey);

    protected abstract void jettison(K startKey, T item);

    protected abstract boolean canJettison(K startKey, T item);

    /**
     * The inspector shown for the selected slot.
     */
    protected abstract GCItemInspector<K, T> createInspector();

    // ------------------------------------------------------------------ items and slots

    public T getItem(K key) {
        return items.get(key);
    }

    /**
     * Puts the item into the slot's component, if that slot is shown.
     */
    protected void putItem(K key, T item) {
        if (item == null) items.remove(key);
        else items.put(key, item);
        C component = components.get(key);
        if (component != null) component.setItem(item);
    }

    protected Map<K, T> getItems() {
        return Collections.unmodifiableMap(items);
    }

    protected void clearItemMap() {
        items.clear();
        for (C component : components.values()) component.setItem(null);
    }

    public Map<K, C> getComponents() {
        return components;
    }

    protected void addComponent(C component) {
        components.put(component.getKey(), component);
        component.setItem(items.get(component.getKey()));
    }

    /**
     * Removes and disposes every slot component, clearing the selection.
     */
    protected void clearComponents() {
        select(null);
        for (C component : components.values()) component.dispose();
        components.clear();
    }

    public void forEachItem(Consumer<T> action) {
        for (T item : items.values()) action.accept(item);
    }

    /**
     * Redraws every slot and the open inspector from the current state of the items.
     */
    public void invalidateItems() {
        for (Map.Entry<K, C> entry : components.entrySet()) {
            entry.getValue().setItem(items.get(entry.getKey()));
        }
        if (selectedComponent != null && inspector != null) {
            T item = selectedComponent.getItem();
            if (item == null) select(null);
            else {
                inspector.setItem(item);
                inspector.redrawInspector();
            }
        }
        invalidateHierarchy();
    }

    // ------------------------------------------------------------------ selection

    public C getSelectedComponent() {
        return selectedComponent;
    }

    void onComponentClicked(C component) {
        // Clicking the selected slot again deselects it
        select(component == selectedComponent || component.getItem() == null ? null : component);
    }

    public void select(C component) {
        if (selectedComponent != null) selectedComponent.setSelected(false);
        selectedComponent = component;
        if (component != null) component.setSelected(true);
        onSelected(component);
    }

    /**
     * Opens the inspector on the selected item, or closes it when the selection is cleared.
     */
    protected void onSelected(C component) {
        if (component == null || component.getItem() == null) {
            if (inspector != null && inspector.isOpen()) inspector.close();
            return;
        }
        if (inspector == null) inspector = createInspector();
        inspector.setItem(component.getItem());
        inspector.redrawInspector();
        if (!inspector.isOpen()) inspector.open();
    }

    protected GCItemInspector<K, T> getInspector() {
        return inspector;
    }

    protected void setInspector(GCItemInspector<K, T> inspector) {
        this.inspector = inspector;
    }

    // ------------------------------------------------------------------ drag and drop

    /**
     * The open inventory of the item in the slot, when it would take the dragged item.
     */
    private GCInternalItemInventory internalTarget(K targetKey, GCInventoryItem dragged) {
        T target = getItem(targetKey);
        if (target == null || target == dragged || target.equals(dragged)) return null;
        GCInternalItemInventory internal = target.getInternalInventory();
        return internal != null && internal.canAcceptItem(dragged) ? internal : null;
    }

    @SuppressWarnings("unchecked")
    boolean canDrop(GCInventorySlotBaseComponent<?, ?, ?> sourceComponent, K targetKey) {
        GCInventoryBase<Object, GCInventoryItem, ?> sourceInventory = (GCInventoryBase<Object, GCInventoryItem, ?>) sourceComponent.getInventory();
        Object startKey = sourceComponent.getKey();
        GCInventoryItem item = sourceComponent.getItem();
        if (item == null) return false;
        if (sourceInventory == this && Objects.equals(startKey, targetKey)) return false;
        if (internalTarget(targetKey, item) != null) {
            return sourceInventory.canCrossInventoryDropFromHere(startKey, item, this);
        }
        if (sourceInventory == this) {
            return canSameInventoryDrop((K) startKey, (T) item, targetKey);
        }
        return sourceInventory.canCrossInventoryDropFromHere(startKey, item, this)
                && canCrossInventoryDropToHere(sourceInventory, startKey, item, targetKey);
    }

    /**
     * Carries out a drop onto the slot targetKey: into the open inventory of the item there, a
     * move within this inventory, or a move from another one (the source lets go first, then this
     * inventory takes the item).
     */
    @SuppressWarnings("unchecked")
    void drop(GCInventorySlotBaseComponent<?, ?, ?> sourceComponent, K targetKey) {
        if (!canDrop(sourceComponent, targetKey)) return;
        GCInventoryBase<Object, GCInventoryItem, ?> sourceInventory = (GCInventoryBase<Object, GCInventoryItem, ?>) sourceComponent.getInventory();
        Object startKey = sourceComponent.getKey();
        GCInventoryItem item = sourceComponent.getItem();
        GCInternalItemInventory internal = internalTarget(targetKey, item);
        if (internal != null) {
            sourceInventory.onCrossInventoryDropFromHere(startKey, item, this, internal.canAutoUnlink());
            internal.moveItemToHere(sourceInventory, startKey, item);
        } else if (sourceInventory == this) {
            onSameInventoryDrop((K) startKey, (T) item, targetKey);
        } else {
            sourceInventory.onCrossInventoryDropFromHere(startKey, item, this, true);
            onCrossInventoryDropToHere(sourceInventory, startKey, item, targetKey);
        }
    }

    @SuppressWarnings("unchecked")
    boolean canJettisonFrom(GCInventorySlotBaseComponent<?, ?, ?> component) {
        T item = (T) component.getItem();
        return item != null && canJettison((K) component.getKey(), item);
    }

    @SuppressWarnings("unchecked")
    void jettisonFrom(GCInventorySlotBaseComponent<?, ?, ?> component) {
        T item = (T) component.getItem();
        if (item == null || !canJettison((K) component.getKey(), item)) return;
        if (component == selectedComponent) select(null);
        jettison((K) component.getKey(), item);
    }
}

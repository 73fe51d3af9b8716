/*
 * Shows one item in a window of fixed size. setItem stores the item and sets the title, and
 * redrawInspector rebuilds everything from the item's current state: a header with icon, name,
 * rarity and class, then the description, a property table and components the item adds itself. It
 * ends with the action buttons, which subclasses supply through redrawActions. Any inventories the
 * item puts in its shared list become reachable through getInventory until the next redraw.
 */
package com.elvovel.gamecomponents.client.dialogs.inventory;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Window describing one item: icon, name, rarity, description, its inspector parameters and
 * whatever the item adds itself (e.g. its own inventory). {@link #redrawInspector()} rebuilds the
 * contents from the item's current state.
 *
 * @param <K> key of the slot the item is shown from ({@code Void} when none)
 */
public class GCItemInspector<K, T extends GCInventoryItem> extends GCWindow {
    public static final int WIDTH = 320;
    public static final int HEIGHT = 360;

    protected final Table content = new Table();
    protected final Table actionsTable = new Table();
    private final Table additionalComponents = new Table();
    /**
     * Filled by the item during each redraw and emptied at the start of the next one.
     */
    private final List<GCInventory<?>> inventories = new ArrayList<>();
    private T item;

    public GCItemInspector(H5ELayer layer) {
        super(layer, WIDTH, HEIGHT);
        content.top().left();
        add(content).grow().top().left();
        row();
        add(actionsTable).growX().bottom();
    }

    public T getItem() {
        return item;
    }

    /**
     * Only the title changes here; the contents stay as they were until redrawInspector runs.
     */
    public void setItem(T item) {
        this.item = item;
        if (item != null) setTitle(item.getName());
    }

    /**
     * The inventory of the inspected item, when it has one and it is shown here.
     */
    public GCInventory<?> getInventory() {
        return inventories.isEmpty() ? null : inventories.get(0);
    }

    public void redrawInspector() {
        // Clearing before the null check leaves an empty window for a null item, and emptying
        // inventories stops getInventory returning one from an earlier item.
        content.clearChildren();
        additionalComponents.clearChildren();
        inventories.clear();
        if (item == null) return;
        H5ELayer layer = getLayer();
        setTitle(item.getName());

        Table header = new Table();
        GCItemIcon<T> icon = new GCItemIcon<>(layer);
        icon.setItem(item);
        header.add(icon).size(ItemPayload.ICON_SIZE).padRight(8);
        Table names = new Table();
        H5ELabel name = new H5ELabel(item.getName(), layer);
        name.setWrap(true);
        names.add(name).growX().left().row();
        String rarityText = item.getRarityText();
        // The rarity line appears only for non-empty text and takes the item's rarity colour.
        if (rarityText != null && !rarityText.isEmpty()) {
            H5ELabel rarity = new H5ELabel(rarityText, layer);
            rarity.setColor(item.getRarityColor());
            rarity.setFontScale(0.8f);
            names.add(rarity).left().row();
        }
        String itemClass = item.getItemClass();
        if (itemClass != null && !itemClass.isEmpty()) {
            H5ELabel classLabel = new H5ELabel(itemClass, layer);
            classLabel.setFontScale(0.7f);
            names.add(classLabel).left();
        }
        header.add(names).growX();
        content.add(header).growX().left().row();

        String description = item.getDescription();
        if (description != null && !description.isEmpty()) {
            H5ELabel descriptionLabel = new H5ELabel(description, layer);
            descriptionLabel.setWrap(true);
            descriptionLabel.setFontScale(0.8f);
            content.add(descriptionLabel).growX().left().padTop(5).row();
        }

        // Each property becomes a row with the name on the left and the actor the parameter builds
        // on the right, in the map's iteration order.
        Map<String, InspectorParameter> properties = item.getAdditionalProperties();
        if (properties != null && !properties.isEmpty()) {
            Table propertyTable = new Table();
            for (Map.Entry<String, InspectorParameter> entry : properties.entrySet()) {
                H5ELabel key = new H5ELabel(entry.getKey(), layer);
                key.setFontScale(0.8f);
                key.setAlignment(Align.left);
                propertyTable.add(key).left().growX();
                propertyTable.add(entry.getValue().createValueActor(layer)).right().row();
            }
            content.add(propertyTable).growX().padTop(5).row();
        }

        // The item may add actors to the reused table and register inventories in the list.
        item.createAdditionalInspectorComponents(layer, additionalComponents, inventories);
        content.add(additionalComponents).grow().padTop(5).row();
        // Runs after the content so the buttons are built for the item just drawn.
        redrawActions();
        // Makes the window lay out again for the new content size.
        invalidateHierarchy();
    }

    /**
     * Fills {@link #actionsTable} with the buttons available for the item; none here.
     */
    protected void redrawActions() {
        // Subclasses call this first and then add their own buttons to the empty table.
        actionsTable.clearChildren();
    }
}

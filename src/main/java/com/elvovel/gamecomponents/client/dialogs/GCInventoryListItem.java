/*
 * Builds one list row for an inventory item: its icon, its name in the item's rarity colour with
 * wrapping, and a right-aligned cluster of buttons, one per action name. Each button calls the
 * handler's handleActionBtn with this row and that action's text, so the handler tells the actions
 * apart only by the name string. A null actionNames gives a row without action buttons.
 */
package com.elvovel.gamecomponents.client.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInventoryItem;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCItemIcon;
import com.elvovel.gamecomponents.client.elements.GCListItem;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

import java.util.List;

/**
 * List row for one inventory item with a button per action; pressing one tells the handler which.
 */
public class GCInventoryListItem extends GCListItem {
    private final GCInventoryItem item;

    public GCInventoryListItem(H5ELayer layer, GCInventoryItemActionHandler handler, GCInventoryItem item, List<String> actionNames) {
        super(layer, handler);
        this.item = item;
        GCItemIcon<GCInventoryItem> icon = new GCItemIcon<>(layer);
        icon.setItem(item);
        add(icon).size(40).pad(3);
        H5ELabel name = new H5ELabel(item.getName(), layer);
        name.setColor(item.getRarityColor());
        name.setWrap(true);
        add(name).growX().left();
        Table actions = new Table();
        if (actionNames != null) {
            for (String action : actionNames) {
                // The lambda captures this row and the loop's own action string; two equal names
                // in actionNames give two buttons that pass the same name.
                actions.add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText(action)
                        .withButtonListener(() -> handler.handleActionBtn(this, action)).build()).pad(2);
            }
        }
        add(actions).right();
    }

    public GCInventoryItem getItem() {
        return item;
    }
}

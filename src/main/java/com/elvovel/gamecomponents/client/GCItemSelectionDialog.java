package com.elvovel.gamecomponents.client;

import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.dialogs.GCInventoryItemActionHandler;
import com.elvovel.gamecomponents.client.dialogs.GCInventoryListItem;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInventoryItem;
import com.elvovel.gamecomponents.client.elements.GCList;
import com.elvovel.gamecomponents.client.windows.GCSimpleWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5EScrollablePane;

import java.util.Collections;
import java.util.List;

/**
 * Lists items to pick one from. Choosing an item (its Select button or a double click) hands it to
 * {@link #onSelect} and closes the dialog; Cancel closes it without a choice.
 */
public abstract class GCItemSelectionDialog extends GCSimpleWindow {

    public static final String SELECT_ACTION = "Select";
    private static final List<String> ACTIONS = Collections.singletonList(SELECT_ACTION);

    private final GCList<GCInventoryListItem> itemList;
    private final GCInventoryItemActionHandler handler = new GCInventoryItemActionHandler() {
        @Override
        protected void onSelectionUpdate(GCInventoryListItem newItemSelection) {
        }

        @Override
        protected void onDoubleClick(GCInventoryListItem item) {
            choose(item);
        }

        @Override
        protected void handleActionBtn(GCInventoryListItem item, String actionName) {
            if (SELECT_ACTION.equals(actionName)) choose(item);
        }
    };

    public GCItemSelectionDialog(H5ELayer layer) {
        super(layer, "item-selection", "Select Item", 400, 400, false);
        itemList = new GCList<>(layer, 1, 0, 4, true);
        H5EScrollablePane pane = new H5EScrollablePane(layer);
        pane.add(itemList).top().left().grow();
        add(pane).grow().pad(5);
        row();
        add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Cancel").withButtonListener(() -> close()).build()).pad(5);
    }

    /** Called with the chosen item, before the dialog closes. */
    public abstract void onSelect(GCInventoryItem item);

    /** Shows these items in place of the ones shown before. */
    public void loadItems(List<GCInventoryItem> items) {
        handler.reset();
        itemList.clearChildren();
        for (GCInventoryItem item : items) {
            itemList.addItem(new GCInventoryListItem(layer, handler, item, ACTIONS));
        }
    }

    @Override
    public void open() {
        super.open();
        positionProportionally(0.5f, 0.5f);
    }

    private void choose(GCInventoryListItem listItem) {
        onSelect(listItem.getItem());
        close();
    }
}

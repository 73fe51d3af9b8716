package com.elvovel.gamecomponents.client.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.gamecomponents.client.components.GCGenericINDListItem;
import com.elvovel.gamecomponents.client.components.GCGenericINDListItemData;
import com.elvovel.gamecomponents.client.components.GCItemInternalTree;
import com.elvovel.gamecomponents.client.elements.GCList;
import com.elvovel.gamecomponents.client.elements.GCListItemActionHandler;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5EScrollablePane;

import java.util.List;

/**
 * Two panes side by side: a category tree on the left and, on the right, the list of the items of
 * the category last chosen. Subclasses fill the tree and, when a category is chosen, hand its items
 * to {@link #populateRightList}.
 *
 * @param <T> the data carried by each listed item
 */
public class GCCategoryItemSplitComponent<T> extends Table {

    protected final H5ELayer layer;
    protected final GCItemInternalTree categoryInternalTree;
    protected final GCList<GCGenericINDListItem<T>> itemList;

    public GCCategoryItemSplitComponent(H5ELayer layer) {
        this.layer = layer;
        categoryInternalTree = new GCItemInternalTree(layer);
        itemList = new GCList<>(layer, 1, 0, 4, true);

        H5EScrollablePane treePane = new H5EScrollablePane(layer);
        treePane.add(categoryInternalTree).top().left().grow();
        H5EScrollablePane listPane = new H5EScrollablePane(layer);
        listPane.add(itemList).top().left().grow();

        top().left();
        add(treePane).width(220).growY().top().left().pad(5);
        add(listPane).grow().top().left().pad(5);
    }

    /**
     * Replaces the right-hand list with one row per entry; selections go to the handler.
     */
    public void populateRightList(List<GCGenericINDListItemData<T>> items, GCListItemActionHandler<GCGenericINDListItem<T>> actionHandler) {
        actionHandler.reset();
        itemList.clear();
        for (GCGenericINDListItemData<T> data : items) {
            itemList.addItem(new GCGenericINDListItem<>(layer, actionHandler, data));
        }
    }
}

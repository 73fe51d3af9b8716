/*
 * Collapsible category node in an item tree, where a header button toggles whether a nested table
 * of entries is shown beneath it. Entries and subcategories are added to that nested table, which
 * keeps its contents while collapsed. The header's current style doubles as the open/closed state.
 * Nested nodes share the same layer and owning tree.
 */
package com.elvovel.gamecomponents.client.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class GCItemTreeItem extends GCItemInternalTree
{
    /**
     * Holds leaf entries only; categories added through addCategory are tracked in items but not
     * here.
     */
    protected List<GCItemTreeSubitem> subItemList = new ArrayList<GCItemTreeSubitem>();

    /**
     * Holds every child in insertion order, leaves and subcategories alike, typed as Table so both
     * kinds fit.
     */
    protected List<Table> items = new ArrayList<>();

    protected final H5ELayer layer;
    protected final GCItemInternalTree itemTree;

    private final ImageTextButton.ImageTextButtonStyle categoryUnopenedStyle;
    private final ImageTextButton.ImageTextButtonStyle categoryOpenedStyle;

    private final Table listTable;
    private final H5EButton categoryButton;

    public GCItemTreeItem(final H5ELayer layer, final GCItemInternalTree itemTree, String name) {
        super(layer);
        this.layer = layer;
        this.itemTree = itemTree;

        // Both styles are fetched once so the toggle and isOpened can compare them by reference
        // rather than by content.
        categoryUnopenedStyle = layer.getEngine().getSkin().get("button-tree-item-unopened", ImageTextButton.ImageTextButtonStyle.class);
        categoryOpenedStyle = layer.getEngine().getSkin().get("button-tree-item-opened", ImageTextButton.ImageTextButtonStyle.class);

        listTable = new Table();

        categoryButton = ButtonBuilder.inLayer(layer).withStyle("button-tree-item-unopened").build();

        // Collapsing clears this table and re-adds only the header, which drops the list cell.
        // Expanding appends the list cell after the header's row.
        categoryButton.addCheckedButtonListener(() -> {
            if (categoryButton.getStyle() == categoryOpenedStyle) {
                categoryButton.setStyle(categoryUnopenedStyle);

                 clear();
                 add(categoryButton).left().padBottom(1).padTop(1); row();
            }
            else {
                categoryButton.setStyle(categoryOpenedStyle);

                // Width is reduced by 10 to offset the 10-pixel left pad, so a 300-wide node gives
                // the list 290.
                add(listTable).left().padLeft(10).width(getWidth() - 10).fillX();
            }

            // The checked flag is reset each time, so openness is carried by the style alone and
            // never by the button's checked state.
            categoryButton.setChecked(false);
        });

        H5ELabel catLabel = categoryButton.add(new H5ELabel(name, layer)).padTop(-2).padLeft(25).left().growX().getActor();
        catLabel.setColor(Color.valueOf("#89cdfe"));
        catLabel.setStyle(layer.getEngine().getSkin().get("label-electrolize-small", Label.LabelStyle.class));
        add(categoryButton).left().padBottom(1).padTop(1);
        row();
    }

    @Override
    public GCItemTreeSubitem addItem(String name, Callable0Args callable) {
        GCItemTreeSubitem item = listTable.add(new GCItemTreeSubitem(layer, itemTree, name, callable)).left().getActor();
        listTable.row();

        subItemList.add(item);
        items.add(item);

        return item;
    }

    @Override
    public GCItemTreeItem addCategory(String name) {
        GCItemTreeItem item = listTable.add(new GCItemTreeItem(layer, itemTree, name)).left().getActor();
        listTable.row();

        items.add(item);

        return item;
    }

    public boolean isOpened() {
        return categoryButton.getStyle() == categoryOpenedStyle;
    }

    public List<Table> getItems() {
        return items;
    }

    public H5EButton getCategoryButton() {
        return categoryButton;
    }

    public Table getListTable() {
        return listTable;
    }

}

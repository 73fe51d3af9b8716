/*
 * Builds a list row from a GCGenericINDListItemData: a fixed-size icon cell on the left and a text
 * table on the right holding the name, an optional quantity and an optional wrapped description.
 * Everything is laid out once in the constructor. The data object is kept so that code handling
 * the row can read the caller's object back through getData().
 */
package com.elvovel.gamecomponents.client.components;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.elvovel.gamecomponents.client.elements.GCLabel;
import com.elvovel.gamecomponents.client.elements.GCListItem;
import com.elvovel.gamecomponents.client.elements.GCListItemActionHandler;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

/**
 * A list row with an Icon, a Name and a Description (and a quantity when the data has one).
 *
 * @param <T> the caller's object behind the row
 */
public class GCGenericINDListItem<T> extends GCListItem {

    public static final int ICON_SIZE = 64;
    private static final String DESCRIPTION_STYLE = "label-electrolize-small";

    private final GCGenericINDListItemData<T> data;

    public GCGenericINDListItem(H5ELayer layer, GCListItemActionHandler<GCGenericINDListItem<T>> actionHandler, GCGenericINDListItemData<T> data) {
        super(layer, actionHandler);
        this.data = data;

        if (data.iconURL != null && !data.iconURL.isEmpty()) {
            add(new H5EIcon(layer, data.iconURL, Scaling.fit, Align.center, ICON_SIZE, ICON_SIZE)).size(ICON_SIZE).pad(4);
        } else {
            // With no icon URL, an empty cell of the same size and padding keeps the text of every
            // row starting at the same x.
            add().size(ICON_SIZE).pad(4);
        }

        Table text = new Table();
        text.top().left();
        GCLabel name = new GCLabel(data.name == null ? "" : data.name, layer);
        text.add(name).left().growX();
        if (data.quantity != null) {
            // A quantity of 3 shows as "x3", to the right of the name, which takes the rest of the
            // width.
            text.add(new GCLabel("x" + data.quantity, layer)).right().padLeft(6);
        }
        text.row();
        if (data.description != null && !data.description.isEmpty()) {
            H5ELabel description = new H5ELabel(data.description, layer, DESCRIPTION_STYLE);
            description.setWrap(true);
            description.setAlignment(Align.topLeft);
            // colspan(2) lets the description run under both the name cell and the quantity cell.
            // When there is no quantity, the second column is empty.
            text.add(description).left().growX().colspan(2);
        }
        add(text).grow().pad(4);
    }

    public GCGenericINDListItemData<T> getData() {
        return data;
    }
}

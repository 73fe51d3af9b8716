/*
 * Tree leaf built on a scene2d Button in the list item style, whose checked state serves as the
 * selection highlight. A click goes through the owning tree's select, which unchecks the previous
 * leaf, checks this one and then calls run.
 */
package com.elvovel.gamecomponents.client.components;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.gamecomponents.client.elements.GCListItem;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

/**
 * A leaf of a {@link GCItemInternalTree}: a named row that runs its callable when clicked and stays
 * highlighted until another leaf of the same tree is clicked.
 */
public class GCItemTreeSubitem extends Button {

    private final GCItemInternalTree itemTree;
    private final Callable0Args callable;
    private final H5ELabel label;

    public GCItemTreeSubitem(H5ELayer layer, GCItemInternalTree itemTree, String name, Callable0Args callable) {
        super(layer.getEngine().getSkin(), GCListItem.STYLE);
        this.itemTree = itemTree;
        this.callable = callable;
        // With programmatic change events off, the setChecked calls made by setSelected fire no
        // ChangeEvent.
        setProgrammaticChangeEvents(false);
        label = new H5ELabel(name, layer);
        add(label).left().growX().padLeft(8).padRight(8);
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Button's own listener has already toggled checked by now. select sets it back to
                // true, so clicking the selected leaf again keeps it highlighted.
                GCItemTreeSubitem.this.itemTree.select(GCItemTreeSubitem.this);
            }
        });
    }

    public String getText() {
        return label.getText().toString();
    }

    public boolean isSelected() {
        return isChecked();
    }

    void setSelected(boolean selected) {
        setChecked(selected);
    }

    void run() {
        // A leaf made without a callable only changes the selection.
        if (callable != null) callable.call();
    }
}

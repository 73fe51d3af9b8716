package com.elvovel.gamecomponents.client.elements;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.elvovel.html5engine.client.framework.H5ELayer;

/**
 * One row of a {@link GCList}: a button-like table that shows whether it is selected. Clicks go to its
 * action handler, which keeps the selection.
 */
public class GCListItem extends Button {

    public static final String STYLE = "gc-list-item";

    protected final H5ELayer layer;
    private final GCListItemActionHandler handler;

    @SuppressWarnings({"rawtypes", "unchecked"})
    public GCListItem(H5ELayer layer, GCListItemActionHandler actionHandler) {
        super(layer.getEngine().getSkin(), STYLE);
        this.layer = layer;
        this.handler = actionHandler;
        setProgrammaticChangeEvents(false);
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (handler == null) return;
                if (getTapCount() >= 2) {
                    handler.itemDoubleClicked(GCListItem.this);
                } else {
                    handler.itemClicked(GCListItem.this);
                }
                // the handler owns the selected state, not the click toggle
                setSelected(handler.getSelectedItem() == GCListItem.this);
            }
        });
    }

    public H5ELayer getLayer() {
        return layer;
    }

    public GCListItemActionHandler getActionHandler() {
        return handler;
    }

    public boolean isSelected() {
        return isChecked();
    }

    void setSelected(boolean selected) {
        setChecked(selected);
    }
}

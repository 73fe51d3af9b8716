/*
 * Wraps a skin-styled SelectBox whose change events redraw the layer and pass the selected string
 * to every registered handler, in the order they were added.
 */
package com.elvovel.html5engine.client.framework.uicomponents;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.html5engine.client.framework.H5ELayer;

import java.util.ArrayList;
import java.util.List;

/**
 * A SelectBox of strings that tells its handlers the text of each new choice.
 */
public class H5EDropDown extends SelectBox<String> {

    private final H5ELayer layer;
    private final List<Callable1Args<String>> handlers = new ArrayList<>();

    public H5EDropDown(List<String> options, H5ELayer layer) {
        super(layer.getEngine().getSkin().get(SelectBoxStyle.class));
        this.layer = layer;
        Array<String> items = new Array<>(String.class);
        for (String option : options)
            items.add(option);
        // Items are set before the listener is attached, so any change event from filling the list
        // reaches no handler.
        setItems(items);
        addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                H5EDropDown.this.layer.invalidateBuffer();
                String selected = getSelected();
                // Iterates a copy so a handler may register further handlers without disturbing
                // the loop; new ones first run on the next change.
                for (Callable1Args<String> handler : new ArrayList<>(handlers))
                    handler.call(selected);
            }
        });
    }

    public H5ELayer getLayer() {
        return layer;
    }

    public void addDropDownTextHandler(Callable1Args<String> handler) {
        handlers.add(handler);
    }
}

/*
 * Lists spawn options in a scrollable pane and reports the one chosen. Select closes the window
 * and hands its option to onSelected. Back closes it and calls onCancel if one is given.
 * GCSpawnSelectData collects the options, and the dialog shows them in the order they were added.
 */
package com.elvovel.gamecomponents.client.dialogs.login;

import com.badlogic.gdx.utils.Align;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.windows.GCSimpleWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5EScrollablePane;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.vsdata.shared.SpawnOptionData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets the player pick where a character starts: one row per spawn option with its name, description
 * and a button choosing it.
 */
public class GCSpawnSelectDialog extends GCSimpleWindow {

    public static final String WINDOW_ID = "spawn-select";

    public GCSpawnSelectDialog(H5ELayer layer, String title, GCSpawnSelectData data, Callable1Args<SpawnOptionData> onSelected, Callable0Args onCancel) {
        super(layer, WINDOW_ID, title, 500, 450, false);
        // The title bar's close button only closes the window: where Back has its own way on, Back alone is offered
        if (onCancel != null) setCloseButtonEnabled(false);
        H5EScrollablePane pane = add(new H5EScrollablePane(layer, "scrollpane-backing-4")).grow().colspan(2).getActor();
        for (SpawnOptionData option : data.getOptions()) {
            // Each option takes two rows: its bold name with a Select button, then its description
            // spanning both columns.
            H5ELabel name = new H5ELabel(option.name, layer, "label-bold");
            name.setWrap(true);
            pane.getContent().add(name).growX().left().pad(4);
            pane.getContent().add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Select").withButtonListener(() -> {
                // The window closes before the option is handed on.
                close();
                onSelected.call(option);
            }).build()).right().pad(4);
            pane.getContent().row();
            // A null description is shown as an empty label so the layout stays the same.
            H5ELabel description = new H5ELabel(option.description == null ? "" : option.description, layer);
            description.setWrap(true);
            description.setAlignment(Align.left);
            pane.getContent().add(description).growX().colspan(2).left().pad(4);
            pane.getContent().row();
        }
        row();
        // Back is always present, even without an onCancel.
        add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Back").withButtonListener(() -> {
            close();
            if (onCancel != null) onCancel.call();
        }).build()).left().pad(5);
    }

    /**
     * The spawn options offered, in order.
     */
    public static class GCSpawnSelectData {
        private final List<SpawnOptionData> options = new ArrayList<>();

        public GCSpawnSelectData add(SpawnOptionData option) {
            // Returns this so that several adds can be chained.
            options.add(option);
            return this;
        }

        public List<SpawnOptionData> getOptions() {
            // A read-only view; new options can only be added through add.
            return Collections.unmodifiableList(options);
        }
    }
}

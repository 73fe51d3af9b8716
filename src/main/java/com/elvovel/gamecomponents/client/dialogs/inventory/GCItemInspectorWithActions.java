package com.elvovel.gamecomponents.client.dialogs.inventory;

import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;

/**
 * Item inspector with a row of buttons: customize, and experiment when enabled, for the items
 * that allow them. Subclasses add their own buttons in {@link #addActionButtons()}.
 */
public class GCItemInspectorWithActions<K, T extends GCInventoryItem> extends GCItemInspector<K, T> {
    private final boolean experimentEnabled;

    public GCItemInspectorWithActions(H5ELayer layer, boolean experimentEnabled) {
        super(layer);
        this.experimentEnabled = experimentEnabled;
    }

    @Override
    protected void redrawActions() {
        super.redrawActions();
        T item = getItem();
        if (item == null) return;
        addActionButtons();
        if (item.canBeCustomized()) {
            addAction("Customize", this::onCustomizeBtnClick);
        }
        if (experimentEnabled && item.canBeExperimentedOn()) {
            addAction("Experiment", this::onExperimentBtnClick);
        }
    }

    /**
     * Adds buttons before the customize and experiment buttons.
     */
    protected void addActionButtons() {
    }

    protected H5EButton addAction(String text, com.elvovel.common.shared.callable.Callable0Args action) {
        H5EButton button = ButtonBuilder.inLayer(getLayer()).withDefaultStyle().withText(text).withButtonListener(action).build();
        actionsTable.add(button).pad(2).growX();
        return button;
    }

    protected void onCustomizeBtnClick() {
    }

    protected void onExperimentBtnClick() {
    }
}

package com.elvovel.gamecomponents.client.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.elvovel.gamecomponents.client.elements.GCListItem;
import com.elvovel.gamecomponents.client.elements.GCListItemActionHandler;
import com.elvovel.gamecomponents.client.elements.actionbar.GCActionButton;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

/**
 * Row of the actions list: the action's button (which can be dragged to the action bar), its name
 * and its description. The description shows one line until the row is selected, then in full.
 */
public class GCActionsListItem extends GCListItem {

    private final GCActionButton actionButton;
    private final H5ELabel descriptionLabel;

    public GCActionsListItem(H5ELayer layer, GCActionsListItemHandler handler, GCActionButton actionButton, String name, String description) {
        super(layer, handler);
        this.actionButton = actionButton;
        left();
        add(actionButton).size(48).pad(4).top();
        Table texts = new Table();
        texts.top().left();
        H5ELabel nameLabel = new H5ELabel(name == null ? "" : name, layer);
        texts.add(nameLabel).left().growX().row();
        descriptionLabel = new H5ELabel(description == null ? "" : description, layer);
        descriptionLabel.setFontScale(0.8f);
        descriptionLabel.setAlignment(Align.topLeft);
        texts.add(descriptionLabel).left().growX().width(280);
        add(texts).growX().left().top().pad(4);
        setExpanded(false);
    }

    public GCActionButton getActionButton() {
        return actionButton;
    }

    /**
     * Expanded rows wrap the whole description; collapsed ones cut it to one line.
     */
    void setExpanded(boolean expanded) {
        descriptionLabel.setWrap(expanded);
        descriptionLabel.setEllipsis(!expanded);
        descriptionLabel.invalidateHierarchy();
    }

    /**
     * Keeps the selected row and expands its description, collapsing the previous one.
     */
    public static class GCActionsListItemHandler extends GCListItemActionHandler<GCActionsListItem> {
        private GCActionsListItem expanded;

        @Override
        protected void onSelectionUpdate(GCActionsListItem newItemSelection) {
            if (expanded != null) expanded.setExpanded(false);
            expanded = newItemSelection;
            if (expanded != null) expanded.setExpanded(true);
        }
    }
}

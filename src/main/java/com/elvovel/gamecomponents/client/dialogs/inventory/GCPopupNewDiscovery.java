/*
 * Builds a fixed-size, non-modal announcement window with an icon, a centred heading and a
 * description. Its OK button both closes and destroys it.
 */
package com.elvovel.gamecomponents.client.dialogs.inventory;

import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.dialogs.DestroyableDialog;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

/**
 * Popup announcing something newly learned or found: its icon, a heading and a description, with
 * an OK button that closes and destroys it.
 */
public class GCPopupNewDiscovery<K, T extends GCInventoryItem> extends GCWindow implements DestroyableDialog {

    public GCPopupNewDiscovery(H5ELayer layer, String windowTitle, String iconUrl, String headingCaption, String description) {
        // Non-modal, so the rest of the interface stays usable while it is shown.
        super(layer, 360, 260);
        setTitle(windowTitle);
        setModal(false);
        // A null icon path falls back to the unknown-item icon, drawn at 64 pixels.
        add(H5EIcon.fromSpriteType(layer, iconUrl == null ? GCItemIcon.UNKNOWN_ICON : iconUrl, Scaling.fit, Align.center)).size(64).pad(8).row();
        // A null heading or description becomes an empty label rather than being passed on as
        // null.
        H5ELabel heading = new H5ELabel(headingCaption == null ? "" : headingCaption, layer);
        heading.setAlignment(Align.center);
        heading.setWrap(true);
        add(heading).growX().row();
        H5ELabel descriptionLabel = new H5ELabel(description == null ? "" : description, layer);
        descriptionLabel.setAlignment(Align.center);
        descriptionLabel.setWrap(true);
        descriptionLabel.setFontScale(0.8f);
        add(descriptionLabel).grow().pad(5).row();
        // Closing and then destroying means the popup is not reused after OK.
        H5EButton ok = ButtonBuilder.inLayer(layer).withDefaultStyle().withText("OK").withButtonListener(() -> {
            close();
            destroy();
        }).build();
        add(ok).pad(5);
    }
}

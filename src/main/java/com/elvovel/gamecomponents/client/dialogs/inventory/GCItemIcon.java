/*
 * Draws one item as four layered actors: frame, icon, overlay and quantity label. setItem
 * refreshes every layer from the item, or blanks them all for null. The colour set on the icon is
 * copied onto the three images, and the preferred size stays fixed. None of its parts take
 * touches, so clicks and drags reach the actor that contains it.
 */
package com.elvovel.gamecomponents.client.dialogs.inventory;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

/**
 * Picture of one item: rarity frame, icon, optional overlay (e.g. the fluid inside a tank) and the
 * stack quantity in the lower right corner. A colour set on it tints every part.
 */
public class GCItemIcon<T extends GCInventoryItem> extends Stack {
    /**
     * Drawn when an item has no sprite key; GCPopupNewDiscovery also uses it for a missing icon.
     */
    public static final String UNKNOWN_ICON = "images/icons/unknown-icon-2.png";

    private final H5ELayer layer;
    private final Image frame = new Image();
    private final Image icon = new Image();
    private final Image overlay = new Image();
    private final H5ELabel quantityLabel;
    private T item;

    public GCItemIcon(H5ELayer layer) {
        this.layer = layer;
        icon.setScaling(Scaling.fit);
        overlay.setScaling(Scaling.fit);
        overlay.setAlign(Align.bottomLeft);
        quantityLabel = new H5ELabel("", layer);
        quantityLabel.setAlignment(Align.bottomRight);
        quantityLabel.setFontScale(0.6f);
        add(frame);
        add(icon);
        add(overlay);
        add(quantityLabel);
        // With the stack limited to its children and every child disabled, nothing here is hit, so
        // a touch lands on the enclosing slot.
        setTouchable(Touchable.childrenOnly);
        for (Actor child : getChildren()) child.setTouchable(Touchable.disabled);
    }

    public H5ELayer getLayer() {
        return layer;
    }

    public T getItem() {
        return item;
    }

    /**
     * Shows the item, or an empty frame for null.
     */
    public void setItem(T item) {
        this.item = item;
        // Null clears every drawable and the label, leaving only the slot behind it visible.
        if (item == null) {
            frame.setDrawable(null);
            icon.setDrawable(null);
            overlay.setDrawable(null);
            quantityLabel.setText("");
            return;
        }
        Skin skin = layer.getEngine().getSkin();
        String style = item.getRarityIconStyle();
        // The frame is drawn only when the skin has a drawable named by the item's rarity style;
        // otherwise it is left empty.
        frame.setDrawable(style != null && skin != null && skin.has(style, com.badlogic.gdx.scenes.scene2d.utils.Drawable.class)
                ? skin.getDrawable(style) : null);
        String key = item.getIconSpriteKey();
        icon.setDrawable(H5EIcon.fromSpriteType(layer, key == null ? UNKNOWN_ICON : key).getDrawable());
        String overlayKey = item.getIconOverlayKey();
        overlay.setDrawable(overlayKey == null ? null : H5EIcon.fromSpriteType(layer, overlayKey).getDrawable());
        // Only stackable items show a count, and only when it is not 1; for example 5 shows "5"
        // and 0 shows "0".
        quantityLabel.setText(item.isStackable() && item.getQuantity() != 1 ? String.valueOf(item.getQuantity()) : "");
        applyColor();
    }

    /**
     * Both colour setters are overridden because either one can be called on its own, and each
     * must reach the images.
     */
    @Override
    public void setColor(Color color) {
        super.setColor(color);
        applyColor();
    }

    @Override
    public void setColor(float r, float g, float b, float a) {
        super.setColor(r, g, b, a);
        applyColor();
    }

    /**
     * Copies the current colour onto the three images; the quantity label keeps its own colour.
     */
    private void applyColor() {
        Color c = getColor();
        frame.setColor(c);
        icon.setColor(c);
        overlay.setColor(c);
    }

    /**
     * A fixed size keeps the layout from shifting when the item or its drawables change.
     */
    @Override
    public float getPrefWidth() {
        return ItemPayload.ICON_SIZE;
    }

    @Override
    public float getPrefHeight() {
        return ItemPayload.ICON_SIZE;
    }

    /**
     * Public so a drag actor can be detached from its stage: drag and drop adds it itself.
     */
    @Override
    public void setStage(Stage stage) {
        super.setStage(stage);
    }
}

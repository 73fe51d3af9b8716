package com.elvovel.gamecomponents.client.common;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

import java.util.Map;
import java.util.TreeMap;

/**
 * A radial menu for the gamepad: while it is shown the stick points at one of the entries placed
 * around a circle (slot 0 at the top, then clockwise); hiding the menu runs the entry pointed at.
 */
public class WindowPieMenu extends Group {

    public static final int SLOTS = 8;
    public static final float RADIUS = 150f;
    public static final float ICON_SIZE = 64f;
    /** How far the stick has to be pushed to point at an entry. */
    public static final float STICK_THRESHOLD = 0.5f;

    private final H5ELayer layer;
    private final Map<Integer, Entry> entries = new TreeMap<>();
    private final H5ELabel textLabel;
    private Actor banner;
    private float stickX, stickY;
    private Entry selected;

    public WindowPieMenu(H5ELayer layer) {
        this.layer = layer;
        setTouchable(Touchable.disabled);
        setVisible(false);
        textLabel = new H5ELabel("", layer);
        textLabel.setAlignment(Align.center);
        addActor(textLabel);
        layer.addActor(this);
    }

    public void registerAction(Callable0Args action, String iconSpriteTypeKey, String text, int slot) {
        registerAction(action, iconSpriteTypeKey, text, null, slot);
    }

    /**
     * @param bannerSpriteTypeKey an image shown in the middle while the entry is pointed at; keys without
     *                            a sprite type show none
     * @param slot                the place on the circle, 0 (top) to {@value #SLOTS}-1 clockwise
     */
    public void registerAction(Callable0Args action, String iconSpriteTypeKey, String text, String bannerSpriteTypeKey, int slot) {
        Entry old = entries.remove(slot);
        if (old != null) old.icon.remove();
        H5EIcon icon = H5EIcon.fromSpriteType(layer, iconSpriteTypeKey);
        icon.setSize(ICON_SIZE, ICON_SIZE);
        float angle = 90f - slot * 360f / SLOTS;
        icon.setPosition(MathUtils.cosDeg(angle) * RADIUS, MathUtils.sinDeg(angle) * RADIUS, Align.center);
        addActor(icon);
        boolean hasBanner = bannerSpriteTypeKey != null && layer.getEngine().getResourceManager().getSpriteType(bannerSpriteTypeKey) != null;
        entries.put(slot, new Entry(action, icon, text, hasBanner ? bannerSpriteTypeKey : null, angle));
    }

    public void show() {
        if (getStage() != null) {
            setPosition(getStage().getWidth() / 2f, getStage().getHeight() / 2f);
        }
        stickX = stickY = 0;
        select(null);
        toFront();
        setVisible(true);
    }

    /** Hides the menu and runs the entry the stick points at, if any. */
    public void hide() {
        if (!isVisible()) return;
        setVisible(false);
        Entry chosen = selected;
        select(null);
        if (chosen != null) chosen.action.call();
    }

    public void setStickX(float x) {
        stickX = x;
        updateSelection();
    }

    public void setStickY(float y) {
        stickY = y;
        updateSelection();
    }

    private void updateSelection() {
        if (!isVisible()) return;
        if (Math.sqrt(stickX * stickX + stickY * stickY) < STICK_THRESHOLD) {
            return; // the stick going back to the middle keeps the choice
        }
        float stickAngle = MathUtils.atan2(stickY, stickX) * MathUtils.radiansToDegrees;
        Entry best = null;
        float bestDelta = 360f / SLOTS / 2f + 1f;
        for (Entry entry : entries.values()) {
            float delta = Math.abs(((stickAngle - entry.angle) % 360f + 540f) % 360f - 180f);
            if (delta < bestDelta) {
                bestDelta = delta;
                best = entry;
            }
        }
        select(best);
    }

    private void select(Entry entry) {
        if (selected != null) selected.icon.setScale(1f);
        selected = entry;
        if (banner != null) {
            banner.remove();
            banner = null;
        }
        if (entry == null) {
            textLabel.setText("");
            return;
        }
        entry.icon.setOrigin(Align.center);
        entry.icon.setScale(1.25f);
        textLabel.setText(entry.text);
        textLabel.pack();
        textLabel.setPosition(0, -RADIUS - ICON_SIZE, Align.center);
        if (entry.bannerKey != null) {
            banner = H5EIcon.fromSpriteType(layer, entry.bannerKey);
            banner.setPosition(0, 0, Align.center);
            addActor(banner);
        }
    }

    private static final class Entry {
        final Callable0Args action;
        final H5EIcon icon;
        final String text;
        final String bannerKey;
        final float angle;

        Entry(Callable0Args action, H5EIcon icon, String text, String bannerKey, float angle) {
            this.action = action;
            this.icon = icon;
            this.text = text;
            this.bannerKey = bannerKey;
            this.angle = angle;
        }
    }
}

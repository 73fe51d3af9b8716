package com.elvovel.gamecomponents.client.common;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

/**
 * Up and down scroll a pane of text while it can scroll further that way; at its ends the focus moves
 * on as usual.
 */
public class LabelListNavigationExtension extends UINavigation.Extension {

    public static final float SCROLL_STEP = 40f;

    private final ScrollPane pane;

    public LabelListNavigationExtension(UINavigation navigation, ScrollPane pane) {
        super(navigation);
        this.pane = pane;
    }

    @Override
    protected boolean dpadPress(Actor focused, UINavigation.Direction direction, boolean pressed) {
        if (direction == UINavigation.Direction.DOWN && pane.getScrollY() < pane.getMaxY()) {
            if (pressed) pane.setScrollY(Math.min(pane.getMaxY(), pane.getScrollY() + SCROLL_STEP));
            return true;
        }
        if (direction == UINavigation.Direction.UP && pane.getScrollY() > 0) {
            if (pressed) pane.setScrollY(Math.max(0, pane.getScrollY() - SCROLL_STEP));
            return true;
        }
        return false;
    }
}

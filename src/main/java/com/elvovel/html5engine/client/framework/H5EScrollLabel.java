/*
 * Scrolls a one-line label sideways inside a ScrollPane that has touch, fling, overscroll,
 * scrollbars and vertical scrolling turned off. setText repacks the label and restarts from the
 * left through setupScrolling. act moves the text only while autoScroll is on and the text is
 * wider than the pane: it waits PAUSE_SECONDS, moves at SCROLL_SPEED pixels per second, and at
 * either end clamps, turns around and pauses again.
 */
package com.elvovel.html5engine.client.framework;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

/**
 * A one-line label that, when its text is wider than the space it has, scrolls the text back and
 * forth while auto scroll is on.
 */
public class H5EScrollLabel extends ScrollPane {

    private static final float SCROLL_SPEED = 30f;
    private static final float PAUSE_SECONDS = 1f;

    private final H5ELabel label;
    private boolean autoScroll = false;
    private float direction = 1;
    private float pause = PAUSE_SECONDS;

    public H5EScrollLabel(String text, H5ELayer layer) {
        super(new H5ELabel(text, layer));
        this.label = (H5ELabel) getActor();
        setScrollingDisabled(false, true);
        setOverscroll(false, false);
        setFlingTime(0);
        setScrollbarsVisible(false);
        setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
    }

    public H5ELabel getLabel() {
        return label;
    }

    public String getText() {
        return label.getText().toString();
    }

    public void setText(String text) {
        label.setText(text);
        setupScrolling();
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        if (!autoScroll)
            setScrollX(0);
    }

    public boolean isAutoScroll() {
        return autoScroll;
    }

    /**
     * Starts over from the beginning of the text, after the label's size changed.
     */
    public void setupScrolling() {
        label.pack();
        layout();
        setScrollX(0);
        // updateVisualScroll makes the shown position jump to the scroll amount rather than easing
        // toward it.
        updateVisualScroll();
        direction = 1;
        pause = PAUSE_SECONDS;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // getMaxX is zero or less when the text fits, so nothing moves.
        if (!autoScroll || getMaxX() <= 0)
            return;
        if (pause > 0) {
            pause -= delta;
            return;
        }
        // Example: at 30 px/s and a delta of 0.5 s, the text moves 15 px. With getMaxX at 40 and
        // the scroll at 30, the step reaches 45, is clamped to 40, the direction flips to -1 and a
        // one-second pause starts.
        float x = getScrollX() + direction * SCROLL_SPEED * delta;
        if (x >= getMaxX() || x <= 0) {
            x = Math.max(0, Math.min(getMaxX(), x));
            direction = -direction;
            pause = PAUSE_SECONDS;
        }
        setScrollX(x);
        updateVisualScroll();
    }
}

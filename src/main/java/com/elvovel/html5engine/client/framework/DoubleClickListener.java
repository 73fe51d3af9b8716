package com.elvovel.html5engine.client.framework;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.TimeUtils;

/**
 * Reports the second press of a double click (two presses of the first pointer within 0.4 s, close
 * together). Single presses are left to the listeners and input processors after this one; only a
 * double click that onDoubleClick answers true for is taken (the event is stopped).
 */
public abstract class DoubleClickListener extends InputListener {

    private static final long INTERVAL_NANOS = 400_000_000L;
    private static final float TAP_SQUARE_SIZE = 14;

    private long lastPressNanos;
    private float lastStageX, lastStageY;

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        if (pointer != 0 || button != Input.Buttons.LEFT) return false;
        long now = TimeUtils.nanoTime();
        boolean second = lastPressNanos != 0 && now - lastPressNanos <= INTERVAL_NANOS
                && Math.abs(event.getStageX() - lastStageX) < TAP_SQUARE_SIZE
                && Math.abs(event.getStageY() - lastStageY) < TAP_SQUARE_SIZE;
        if (!second) {
            lastPressNanos = now;
            lastStageX = event.getStageX();
            lastStageY = event.getStageY();
            return false;
        }
        lastPressNanos = 0;
        if (!onDoubleClick(event, x, y)) return false;
        event.stop();
        return true;
    }

    public abstract boolean onDoubleClick(InputEvent event, float x, float y);
}

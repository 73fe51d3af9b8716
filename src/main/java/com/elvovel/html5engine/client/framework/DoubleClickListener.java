package com.elvovel.html5engine.client.framework;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Reports the second click of a double click (two clicks within the tap count interval, 0.4 s
 * by default, close together). Returning true from onDoubleClick stops the event.
 */
public abstract class DoubleClickListener extends ClickListener {

    @Override
    public void clicked(InputEvent event, float x, float y) {
        if (getTapCount() == 2 && onDoubleClick(event, x, y))
            event.stop();
    }

    public abstract boolean onDoubleClick(InputEvent event, float x, float y);
}

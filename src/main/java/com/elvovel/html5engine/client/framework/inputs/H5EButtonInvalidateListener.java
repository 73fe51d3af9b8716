package com.elvovel.html5engine.client.framework.inputs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.elvovel.html5engine.client.framework.H5ELayer;

/**
 * Redraws a button (usually an H5EButton) whose look depends on hover and press: on pointer enter, exit, down and up its
 * layout is invalidated and its layer's buffer marked stale.
 */
public class H5EButtonInvalidateListener extends InputListener {

    private final Button button;

    public H5EButtonInvalidateListener(Button button) {
        this.button = button;
    }

    private void invalidate() {
        button.invalidateHierarchy();
        if (button.getStage() instanceof H5ELayer)
            ((H5ELayer) button.getStage()).invalidateBuffer();
    }

    @Override
    public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
        invalidate();
    }

    @Override
    public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
        invalidate();
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        invalidate();
        return true;
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        invalidate();
    }
}

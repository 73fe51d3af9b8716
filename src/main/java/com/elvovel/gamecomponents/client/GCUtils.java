package com.elvovel.gamecomponents.client;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

/**
 * Small helpers for UI components.
 */
public final class GCUtils {

    private GCUtils() {
    }

    /**
     * The schematic viewer closes all windows when a touch reaches its layer without hitting it. Touches
     * on the given actor stop at the actor, so using it does not close the viewer.
     */
    public static void preventSchematicWindowClosingFor(Actor actor) {
        actor.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                event.stop();
                return false;
            }
        });
    }
}

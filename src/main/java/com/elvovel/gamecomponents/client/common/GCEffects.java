package com.elvovel.gamecomponents.client.common;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * Fading actors in and out.
 */
public final class GCEffects {

    public static final float DEFAULT_FADE_DURATION = 0.3f;

    private GCEffects() {
    }

    /** Makes the actor visible and fades it to full opacity. */
    public static void show(Actor actor) {
        show(actor, 1f);
    }

    /** Makes the actor visible and fades it to the given opacity. */
    public static void show(Actor actor, float targetAlpha) {
        if (actor == null) return;
        actor.clearActions();
        actor.setVisible(true);
        actor.addAction(Actions.alpha(targetAlpha, DEFAULT_FADE_DURATION));
    }

    public static void hide(Actor actor) {
        hide(actor, DEFAULT_FADE_DURATION);
    }

    /** Fades the actor out over the given seconds and then hides it. */
    public static void hide(Actor actor, float duration) {
        if (actor == null) return;
        actor.clearActions();
        actor.addAction(Actions.sequence(Actions.fadeOut(duration), Actions.visible(false)));
    }

    public static void hideInstantly(Actor actor) {
        if (actor == null) return;
        actor.clearActions();
        actor.getColor().a = 0f;
        actor.setVisible(false);
    }
}

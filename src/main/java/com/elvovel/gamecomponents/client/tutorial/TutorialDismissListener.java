package com.elvovel.gamecomponents.client.tutorial;

import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.elvovel.common.shared.callable.Callable0Args;

/**
 * Runs its action when a {@link TutorialDismissEvent} reaches the actor it listens on, i.e. when
 * the tutorial dismisses what that actor shows.
 */
public class TutorialDismissListener implements EventListener {
    private final Callable0Args onDismiss;

    public TutorialDismissListener(Callable0Args onDismiss) {
        this.onDismiss = onDismiss;
    }

    @Override
    public boolean handle(Event event) {
        if (!(event instanceof TutorialDismissEvent)) return false;
        onDismiss.call();
        return true;
    }
}

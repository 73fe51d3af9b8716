package com.elvovel.html5engine.client.framework;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;

/**
 * A Stack whose children can be shown one at a time.
 */
public class H5EStack extends Stack {

    public H5EStack() {
    }

    /**
     * Shows only the given child.
     */
    public void showOnly(Actor child) {
        for (Actor actor : getChildren())
            actor.setVisible(actor == child);
    }
}

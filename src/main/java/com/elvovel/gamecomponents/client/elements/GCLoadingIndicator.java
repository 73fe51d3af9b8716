package com.elvovel.gamecomponents.client.elements;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5ESprite;

/**
 * A spinning sprite shown in the middle of a group while something loads.
 */
public class GCLoadingIndicator extends H5ESprite {

    public static final String SPRITE_TYPE_KEY = "images/GUI/loading-indicator.png";
    public static final float SECONDS_PER_TURN = 1f;

    public GCLoadingIndicator(H5ELayer layer) {
        super(layer, SPRITE_TYPE_KEY);
        setTouchable(Touchable.disabled);
    }

    /** Shows the indicator spinning over the middle of the group. */
    public void activate(Group group) {
        group.addActor(this);
        setOrigin(Align.center);
        setPosition(group.getWidth() / 2f, group.getHeight() / 2f, Align.center);
        toFront();
        setVisible(true);
        clearActions();
        addAction(Actions.forever(Actions.rotateBy(-360f, SECONDS_PER_TURN)));
    }

    public void deactivate() {
        clearActions();
        remove();
    }
}

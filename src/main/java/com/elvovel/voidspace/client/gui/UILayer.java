package com.elvovel.voidspace.client.gui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.html5engine.client.framework.H5EEngine;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.UPViewport;

/**
 * A layer for the game's interface, drawn in screen space. Widgets that belong in the top right
 * corner go into {@link #topRight}, those stacked above the middle of the bottom edge into
 * {@link #bottomCenter}; {@link #creteDropTarget()} gives an actor covering the empty
 * part of the layer, for things dragged out of the windows.
 */
public class UILayer extends H5ELayer {

    /**
     * Fills the layer and aligns its rows to the top right corner. Only its children take input.
     */
    public final Table topRight = new Table();

    /**
     * Fills the layer and stacks its rows at the middle of the bottom edge. Only its children take
     * input.
     */
    public final Table bottomCenter = new Table();

    public UILayer(H5EEngine engine, String name, UPViewport<?> viewport) {
        super(engine, name, viewport);

        // Placed on the stage root rather than in a level, so that filling its parent means
        // filling the layer.
        topRight.setFillParent(true);
        topRight.top().right();
        getRoot().addActor(topRight);

        bottomCenter.setFillParent(true);
        bottomCenter.bottom();
        getRoot().addActor(bottomCenter);
    }

    /**
     * Creates an actor that fills the layer behind every other actor, so a drop that lands on no
     * window hits it. It has no listeners, so touches on it still reach the layers below.
     */
    public Actor creteDropTarget() {
        Table dropTarget = new Table();
        dropTarget.setFillParent(true);
        dropTarget.setTouchable(Touchable.enabled);
        getRoot().addActorAt(0, dropTarget);
        return dropTarget;
    }
}

/*
 * Shows a short-lived twinkle sprite above an element. The sprite pulses in size and opacity,
 * spins and follows the element, then lingers before it is removed along with this behaviour. act
 * drives both phases, pulsing and then waiting, from the accumulated frame time.
 */
package com.elvovel.voidspace.client.behaviours;

import com.badlogic.gdx.utils.Align;
import com.elvovel.html5engine.client.framework.H5EBehaviour;
import com.elvovel.html5engine.client.framework.H5ESprite;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;

public class H5ETwinkleBehaviour extends H5EBehaviour {

    private final VoidspaceGraphicsEngine engine;

    private float destroyTime = -1;
    private float lifespan = 0;
    private final H5ESprite twinkle;

    public H5ETwinkleBehaviour(Simulator simulator, H5ESprite element) {
        super(element);

        engine = (VoidspaceGraphicsEngine) simulator.getGraphicsEngine();

        twinkle = new H5ESprite(element.getLayer(), "images/effects/twinkle1.png");
        twinkle.setOrigin(Align.center);
        // Starts invisible, at scale 0 and alpha 0, so nothing shows before the first act.
        twinkle.setScale(0);
        twinkle.setColor(1, 1, 1, 0);
        simulator.getGraphicsEngine().getGameLayer().addActorToTop(twinkle, element.getLevel());
    }

    @Override
    public void act(float delta) {
        lifespan += delta;

        if (destroyTime != -1) {
            if (lifespan >= destroyTime) {
                twinkle.remove();
                deactivate();
                getElement().removeBehaviour(this);
            }
            return;
        }

        //pulse the scale between 0.75 and 0
        twinkle.setScale((float) Math.sin(lifespan * 2 * Math.PI) * 0.75f * engine.getGameZoom());
        //also pulse the opacity between 1 and 0
        twinkle.setColor(1,1,1, (float) Math.sin(lifespan * 2 * Math.PI));

        // Moving by the difference between the target and current positions places the sprite at
        // the element's position, offset by half the element's scaled size.
        twinkle.moveBy(
                getElement().getX() - getElement().getWidth() * getElement().getScaleX() / 2 - twinkle.getX(),
                getElement().getY() - getElement().getHeight() * getElement().getScaleY() / 2 - twinkle.getY()
        );
        twinkle.rotateBy(3);

        // The sine wave has a one-second period, so half a second covers one rise and fall,
        // peaking at 0.25 s with scale 0.75 times zoom and alpha 1; removal is then scheduled
        // about 2.5 s later.
        if (lifespan >= 0.5f) {
            destroyTime = lifespan + 2.5f;
        }
    }

    @Override
    public String getName() {
        return "animatedSprite";
    }

    @Override
    public void onDestroy() {
        if (twinkle != null)
            twinkle.remove();
    }

}

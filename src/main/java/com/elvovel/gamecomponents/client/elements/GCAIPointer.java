/*
 * Shows a pointer made of three arrow icons around a point: they start apart, slide toward the
 * centre, fade in, then fade out and report completion. The group moves to the shared
 * globalPosition vector on every act, so a caller that changes that vector moves the pointer. The
 * constructor places and tints the arrows and starts the group fully transparent. act() then
 * shrinks the arrow distance, moves the arrows and drives alpha until onFadeOut fires.
 */
package com.elvovel.gamecomponents.client.elements;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.client.framework.H5ELayer;

public class GCAIPointer extends Group {
    private static final String ARROW = "images/icons/tutorial-marker.png";

    /**
     * Unit directions for the three arrows: up, down-left and down-right. The rotations of 180,
     * -60 and 60 in the constructor go with these directions.
     */
    private static final Vector2 petal1 = new Vector2(0, 1);
    private static final Vector2 petal2 = new Vector2(-1, -1).nor();
    private static final Vector2 petal3 = new Vector2(1, -1).nor();

    /**
     * Distance of each arrow's top edge from the group origin. It starts at 70 and shrinks at 140
     * per second until it is no longer above 10.
     */
    private float arrowsPositionMultiplier = 70;
    private final Vector2 globalPosition;
    private final Callable1Args<GCAIPointer> onFadeOut;

    private final H5EIcon arrow1;
    private final H5EIcon arrow2;
    private final H5EIcon arrow3;

    public GCAIPointer(H5ELayer layer, Vector2 globalPosition, Callable1Args<GCAIPointer> onFadeOut, float scaleModifier) {
        this.globalPosition = globalPosition;
        this.onFadeOut = onFadeOut;
        layer.addActorToTop(this);
        arrow1 = H5EIcon.fromSpriteType(layer, ARROW);
        arrow1.setOrigin(Align.top);
        arrow1.setRotation(180);
        addActor(arrow1);
        arrow2 = H5EIcon.fromSpriteType(layer, ARROW);
        arrow2.setOrigin(Align.top);
        arrow2.setRotation(-60);
        addActor(arrow2);
        arrow3 = H5EIcon.fromSpriteType(layer, ARROW);
        arrow3.setOrigin(Align.top);
        arrow3.setRotation(60);
        addActor(arrow3);

        this.arrow1.setPosition(petal1.x * arrowsPositionMultiplier, petal1.y * arrowsPositionMultiplier, Align.top);
        this.arrow2.setPosition(petal2.x * arrowsPositionMultiplier, petal2.y * arrowsPositionMultiplier, Align.top);
        this.arrow3.setPosition(petal3.x * arrowsPositionMultiplier, petal3.y * arrowsPositionMultiplier, Align.top);

        // Zeroing only the red channel changes the tint of the arrows while leaving green, blue
        // and alpha as they were.
        this.arrow1.getColor().r = 0;
        this.arrow2.getColor().r = 0;
        this.arrow3.getColor().r = 0;
        // The group starts invisible so that act() can fade it in.
        getColor().a = 0;

        setScale(layer.getEngine().getUiScale() * 0.2f * layer.getEngine().getGameZoom() * scaleModifier);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        setPosition(this.globalPosition.x, this.globalPosition.y);

        // From 70, the distance falls to 40 in about 0.21 s and to 10 in about 0.43 s. The step
        // can undershoot 10, because it is applied while the value is still above 10.
        if (arrowsPositionMultiplier > 10) {
            arrowsPositionMultiplier -= 140 * delta;
        }
        arrow1.setPosition(arrowsPositionMultiplier * petal1.x, arrowsPositionMultiplier * petal1.y, Align.top);
        arrow2.setPosition(arrowsPositionMultiplier * petal2.x, arrowsPositionMultiplier * petal2.y, Align.top);
        arrow3.setPosition(arrowsPositionMultiplier * petal3.x, arrowsPositionMultiplier * petal3.y, Align.top);

        // Alpha rises by 3 per second while the distance is at least 40, which adds about 0.64
        // over roughly 0.21 s. Below 40 it falls by 1 per second, so the fade-out takes about 0.64
        // s.
        if (arrowsPositionMultiplier < 40) {
            getColor().a -= delta;
            if (getColor().a <= 0) {
                // This runs on every act while alpha stays at or below zero, so the callback may
                // fire more than once unless it removes the pointer.
                onFadeOut.call(this);
            }
        } else {
            getColor().a += delta * 3;
        }
    }
}

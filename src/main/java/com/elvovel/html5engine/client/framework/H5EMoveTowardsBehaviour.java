package com.elvovel.html5engine.client.framework;

import com.elvovel.common.shared.math.UPVector;

/**
 * Moves the element in a straight line to a target over a duration (seconds), shrinking its
 * scale from the start scale to 0 on the way, as a particle drawn into a point.
 */
public class H5EMoveTowardsBehaviour extends H5EBehaviour {

    private final UPVector target;
    private final float duration;
    private final float startScale;
    private float startX, startY;
    private float elapsed = 0;
    private boolean started = false;

    public <T extends H5EGraphicElement> H5EMoveTowardsBehaviour(T element, UPVector target, float duration, float startScale) {
        super(element);
        this.target = target;
        this.duration = duration;
        this.startScale = startScale;
    }

    @Override
    public void act(float delta) {
        if (!started) {
            started = true;
            startX = element.getX();
            startY = element.getY();
        }
        elapsed += delta;
        float progress = duration <= 0 ? 1f : Math.min(1f, elapsed / duration);
        element.setPosition(startX + (target.x - startX) * progress, startY + (target.y - startY) * progress);
        element.setScale(startScale * (1f - progress));
        if (progress >= 1f) {
            element.setVisible(false);
            deactivate();
        }
    }

    @Override
    public String getName() {
        return "MoveTowards";
    }
}

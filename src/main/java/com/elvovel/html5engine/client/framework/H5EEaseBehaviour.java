/*
 * Takes the element's position and scale at its first act as the start, then on each act adds
 * delta to the elapsed time, turns elapsed over time into a 0..1 progress, shapes it with the
 * chosen curve and blends from start to target. Position and scale move only if their target was
 * set, and the behaviour deactivates itself once progress reaches 1.
 */
package com.elvovel.html5engine.client.framework;

import com.badlogic.gdx.math.Interpolation;

/**
 * Moves and scales the element from where it is when the behaviour starts to a target position
 * and scale, over a time, easing in, out or both.
 */
public class H5EEaseBehaviour extends H5EBehaviour {

    public enum EaseType {
        IN(Interpolation.pow2In),
        OUT(Interpolation.pow2Out),
        IN_OUT(Interpolation.pow2),
        LINEAR(Interpolation.linear);

        final Interpolation interpolation;

        EaseType(Interpolation interpolation) {
            this.interpolation = interpolation;
        }
    }

    private EaseType easeType = EaseType.IN_OUT;
    private float time = 1f;
    private float elapsed = 0;
    private boolean started = false;
    /**
     * Null until set. setPosition and setScale fill both axes together, so checking the X target
     * covers Y.
     */
    private Float targetX, targetY, targetScaleX, targetScaleY;
    private float startX, startY, startScaleX, startScaleY;

    public <T extends H5EGraphicElement> H5EEaseBehaviour(T element) {
        super(element);
    }

    public void setEaseType(EaseType easeType) {
        this.easeType = easeType;
    }

    public void setPosition(float x, float y) {
        targetX = x;
        targetY = y;
    }

    public void setScale(float scaleX, float scaleY) {
        targetScaleX = scaleX;
        targetScaleY = scaleY;
    }

    /**
     * Seconds the easing takes.
     */
    public void setTime(float time) {
        this.time = time;
    }

    @Override
    public void act(float delta) {
        // Start values are read here, not in the constructor, so moves made before the first act
        // become the start.
        if (!started) {
            started = true;
            startX = element.getX();
            startY = element.getY();
            startScaleX = element.getScaleX();
            startScaleY = element.getScaleY();
        }
        elapsed += delta;
        // A time of zero or less finishes at once. Example: time 2, elapsed 0.5 gives progress
        // 0.25, which IN turns into 0.0625.
        float progress = time <= 0 ? 1f : Math.min(1f, elapsed / time);
        float a = easeType.interpolation.apply(progress);
        if (targetX != null)
            element.setPosition(startX + (targetX - startX) * a, startY + (targetY - startY) * a);
        if (targetScaleX != null)
            element.setScale(startScaleX + (targetScaleX - startScaleX) * a, startScaleY + (targetScaleY - startScaleY) * a);
        if (progress >= 1f)
            deactivate();
    }

    @Override
    public String getName() {
        return "Ease";
    }
}

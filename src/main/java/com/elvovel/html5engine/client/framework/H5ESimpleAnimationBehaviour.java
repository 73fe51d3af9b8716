/*
 * Rotates its element by rotationSpeed times delta on each act, so the speed is in degrees per
 * second. A speed of zero skips the call, and getName returns a fixed label.
 */
package com.elvovel.html5engine.client.framework;

/**
 * Turns the element at a steady rotation speed, in degrees per second.
 */
public class H5ESimpleAnimationBehaviour extends H5EBehaviour {

    private float rotationSpeed = 0;

    public <T extends H5EGraphicElement> H5ESimpleAnimationBehaviour(T element) {
        super(element);
    }

    public void setRotationSpeed(float rotationSpeed) {
        this.rotationSpeed = rotationSpeed;
    }

    public float getRotationSpeed() {
        return rotationSpeed;
    }

    @Override
    public void act(float delta) {
        if (rotationSpeed != 0)
            element.rotateBy(rotationSpeed * delta);
    }

    @Override
    public String getName() {
        return "SimpleAnimation";
    }
}

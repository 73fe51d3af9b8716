package com.elvovel.html5engine.client.framework;

/**
 * Springs the element's scale and rotation towards targets, overshooting and settling like a
 * damped spring. The speed multiplier makes the spring faster; friction (0..1) is the share of
 * velocity lost per 1/60 s.
 */
public class H5EBouncyBehaviour extends H5EBehaviour {

    private static final float STIFFNESS = 400f;

    private float speedMultiplier = 1f;
    private float friction = 0.15f;

    private float targetScaleX = 1f, targetScaleY = 1f, targetRotation = 0f;
    private float velScaleX = 0, velScaleY = 0, velRotation = 0;

    public <T extends H5EGraphicElement> H5EBouncyBehaviour(T element) {
        super(element);
        targetScaleX = element.getScaleX();
        targetScaleY = element.getScaleY();
        targetRotation = element.getRotation();
    }

    public void setSpeedMultiplier(float speedMultiplier) {
        this.speedMultiplier = speedMultiplier;
    }

    public void setFriction(float friction) {
        this.friction = friction;
    }

    public void setScale(float scale) {
        setScale(scale, scale, false);
    }

    /**
     * @param restart drop the current spring motion, so the element springs from where it is now
     */
    public void setScale(float scaleX, float scaleY, boolean restart) {
        targetScaleX = scaleX;
        targetScaleY = scaleY;
        if (restart) {
            velScaleX = 0;
            velScaleY = 0;
        }
    }

    public void setRotation(float rotation) {
        targetRotation = rotation;
    }

    @Override
    public void act(float delta) {
        float k = STIFFNESS * speedMultiplier * speedMultiplier;
        float keep = (float) Math.pow(1f - friction, delta * 60f);
        velScaleX = (velScaleX + (targetScaleX - element.getScaleX()) * k * delta) * keep;
        velScaleY = (velScaleY + (targetScaleY - element.getScaleY()) * k * delta) * keep;
        velRotation = (velRotation + (targetRotation - element.getRotation()) * k * delta) * keep;
        element.setScale(element.getScaleX() + velScaleX * delta, element.getScaleY() + velScaleY * delta);
        element.setRotation(element.getRotation() + velRotation * delta);
    }

    @Override
    public String getName() {
        return "Bouncy";
    }
}

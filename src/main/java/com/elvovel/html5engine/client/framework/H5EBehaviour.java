package com.elvovel.html5engine.client.framework;

import com.badlogic.gdx.math.MathUtils;

/**
 * Logic attached to a graphic element and run by the engine's processBehaviours while it is
 * active. A behaviour attaches itself to its element on construction; it ends when removed from
 * the element or when the element leaves its stage, and onDestroy is then called once.
 */
public abstract class H5EBehaviour {

    protected final H5EGraphicElement element;
    private boolean active = true;

    public <T extends H5EGraphicElement> H5EBehaviour(T element) {
        this.element = element;
        element.addBehaviour(this);
    }

    public H5EGraphicElement getElement() {
        return element;
    }

    /**
     * One step of the behaviour; delta in seconds.
     */
    public abstract void act(float delta);

    public abstract String getName();

    public void activate() {
        active = true;
    }

    public void deactivate() {
        active = false;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Sets the element's alpha, from 0 (invisible) to 1 (opaque); values outside are clamped.
     */
    protected void setElementTransparency(float transparency) {
        element.getColor().a = MathUtils.clamp(transparency, 0f, 1f);
    }

    /**
     * Called once when the behaviour ends.
     */
    public void onDestroy() {
    }

    /**
     * Ends this behaviour.
     */
    public void destroy() {
        element.removeBehaviour(this);
    }
}

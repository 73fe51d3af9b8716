package com.elvovel.html5engine.client.framework;

/**
 * Removes the element from its layer after a time. Time normally advances by the delta given to
 * act; with a pace set it advances by the pace on every call instead (e.g. one simulation tick's
 * seconds, for behaviours run once a tick).
 */
public class H5EDestroySelfBehaviour extends H5EBehaviour {

    private final float lifetime;
    private float elapsed = 0;
    private Float pace = null;

    public <T extends H5EGraphicElement> H5EDestroySelfBehaviour(T element, float lifetime) {
        super(element);
        this.lifetime = lifetime;
    }

    public void setPace(float pace) {
        this.pace = pace;
    }

    @Override
    public void act(float delta) {
        elapsed += pace != null ? pace : delta;
        if (elapsed >= lifetime)
            element.remove();
    }

    @Override
    public String getName() {
        return "DestroySelf";
    }
}

package com.elvovel.voidspace.shared.services.effects;

/**
 * Base for serializable effects. Position lives in public fields so serialization can set them
 * directly, and subclass constructors assign them.
 */
public class AbstractEffect implements Effect {

    // Sub-abstract Methods

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    // Properties

    /**
     * It is recommended to set it in the construction, so we don't have to declare a setter and getter (for
     * serialization). Have to be public for serialization to use it.
     */
    public float x;

    /**
     * It is recommended to set it in the construction, so we don't have to declare a setter and getter (for
     * serialization). Have to be public for serialization to use it.
     */
    public float y;

}

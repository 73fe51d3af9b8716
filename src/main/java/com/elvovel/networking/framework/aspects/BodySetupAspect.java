package com.elvovel.networking.framework.aspects;

import com.badlogic.gdx.physics.box2d.Body;

/**
 * An aspect implementing this interface takes part in setting up the physics body.
 */
public interface BodySetupAspect {
    /** Sets up the given body */
    void setupBody(Body body);
}

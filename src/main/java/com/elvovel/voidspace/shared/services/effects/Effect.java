package com.elvovel.voidspace.shared.services.effects;

/**
 * Effects are one-off ephemeral client-side effects that are used to build on top of the general simulation.
 * These effects are never meant to be saved or replicated, so when there's only one client involved, two separate
 * events should generate two separate effects, two separate sounds, two separate animations, etc, instead of
 * manipulating the same object.
 * <p>
 * The effects can be controlled remotely such as being fired on the server and being sent to the client: for example,
 * a chunk being destroyed remotely might cause an explosion on another client even though the process could not be
 * initiated by the client.
 * <p>
 * Effects must know their location in space so the rendering engine can know when to use them.
 * <p>
 * An over simplification is to think of the Effect system as equivalent to particle emitters.
 */
public interface Effect {
    /* Contractual Declarations (must implement) */

    public float getX();

    /**
     * This and getX give the world position. AbstractEffect backs both with public fields, so a
     * serialized effect always carries its location.
     */
    public float getY();
}

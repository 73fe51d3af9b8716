package com.badlogic.gdx.physics.box2d;

import com.elvovel.voidspace.shared.PhysicsAccessHelper;

/**
 * Reads the native Box2D addresses that libGDX keeps in the protected addr fields of Body,
 * Fixture, Joint and World; it lives in libGDX's package to reach them. Installed by
 * NonGwtInitializer on platforms with the native Box2D (the base class answers 0 elsewhere).
 */
public class PhysicsAccessHelperNonGwt extends PhysicsAccessHelper {

    @Override
    public long getAddress(Fixture fixture) {
        return fixture == null ? 0 : fixture.addr;
    }

    @Override
    public long getAddress(Body body) {
        return body == null ? 0 : body.addr;
    }

    @Override
    public long getAddress(Joint joint) {
        return joint == null ? 0 : joint.addr;
    }

    @Override
    public long getAddress(World world) {
        return world == null ? 0 : world.addr;
    }
}

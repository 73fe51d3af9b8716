/*
 * Gives one shared instance with getAddress overloads for Box2D fixtures, bodies, joints and
 * worlds. As written, each overload returns 0 for any argument, including null.
 */
package com.elvovel.voidspace.shared;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.World;

public class PhysicsAccessHelper {
    /**
     * The field is public and not final, so other code can replace the shared instance.
     */
    public static PhysicsAccessHelper INSTANCE = new PhysicsAccessHelper();
    public PhysicsAccessHelper() {
    }

    public long getAddress(Fixture fixture) {

        return 0;
    }

    public long getAddress(Body body) {

        return 0;
    }

    public long getAddress(Joint joint) {
        return 0;
    }
    public long getAddress(World world) {
        return 0;
    }

}

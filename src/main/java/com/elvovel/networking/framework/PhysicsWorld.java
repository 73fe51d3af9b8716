package com.elvovel.networking.framework;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.JointDef;
import com.badlogic.gdx.physics.box2d.JointEdge;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.World;

import java.util.HashSet;
import java.util.Set;

/**
 * The simulator's box2d world. The *WithFactor methods take game coordinates and scale them by
 * {@link FrameworkSettings#box2dFactor}; callbacks still receive box2d coordinates. Joints are
 * tracked, so isActive tells whether a joint still exists (box2d destroys a body's joints with
 * it).
 */
public class PhysicsWorld {

    private final World world;
    private final Set<Joint> activeJoints = new HashSet<>();
    private final Vector2 tmpFrom = new Vector2();
    private final Vector2 tmpTo = new Vector2();

    public PhysicsWorld(World world) {
        this.world = world;
    }

    public World getRawWorld() {
        return world;
    }

    public Body createBody(BodyDef bodyDef) {
        return world.createBody(bodyDef);
    }

    /**
     * Destroys the body together with its joints.
     */
    public void destroyBody(Body body) {
        for (JointEdge edge : body.getJointList()) {
            activeJoints.remove(edge.joint);
        }
        world.destroyBody(body);
    }

    public Joint createJoint(JointDef jointDef) {
        Joint joint = world.createJoint(jointDef);
        activeJoints.add(joint);
        return joint;
    }

    public void destroyJoint(Joint joint) {
        if (activeJoints.remove(joint))
            world.destroyJoint(joint);
    }

    /**
     * False once the joint, or a body it connected, was destroyed.
     */
    public boolean isActive(Joint joint) {
        return activeJoints.contains(joint);
    }

    public void setContactListener(ContactListener listener) {
        world.setContactListener(listener);
    }

    public void step(float timeStep, int velocityIterations, int positionIterations) {
        world.step(timeStep, velocityIterations, positionIterations);
    }

    public void rayCastWithFactor(RayCastCallback callback, Vector2 from, Vector2 to) {
        rayCastWithFactor(callback, from.x, from.y, to.x, to.y);
    }

    public void rayCastWithFactor(RayCastCallback callback, float fromX, float fromY, float toX, float toY) {
        final float f = FrameworkSettings.box2dFactor;
        tmpFrom.set(fromX * f, fromY * f);
        tmpTo.set(toX * f, toY * f);
        // box2d asserts on a zero-length ray
        if (tmpFrom.epsilonEquals(tmpTo, 0f))
            return;
        world.rayCast(callback, tmpFrom, tmpTo);
    }

    public void QueryAABBWithFactor(QueryCallback callback, float lowerX, float lowerY, float upperX, float upperY) {
        final float f = FrameworkSettings.box2dFactor;
        world.QueryAABB(callback, lowerX * f, lowerY * f, upperX * f, upperY * f);
    }
}

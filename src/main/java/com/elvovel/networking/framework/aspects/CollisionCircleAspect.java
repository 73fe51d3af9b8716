/*
 * Adds a single circular fixture to the body, with the radius stored in FIELD_Radius; the shared
 * base class then applies friction, restitution, the sensor flag and the collision filter.
 */
package com.elvovel.networking.framework.aspects;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;

/**
 * This class is for circular physics bodies.
 * It adds a circular fixture of the configured radius to the body.
 */
public class CollisionCircleAspect extends CollisionBaseAspect<CollisionCircleAspect> {

	
	/**
	 * Defaults to 0, and getMaximumCollisionRadius reports it unchanged.
	 */
	private final SimpleField<Float> FIELD_Radius = new SimpleField<>(this, Float.class, 0f);
	
	public CollisionCircleAspect(Simulator simulator) {
		super(simulator);
	}

	@Override
	public float getMaximumCollisionRadius() {
		return FIELD_Radius.get();
	}
	
	@Override
	public void setupBody(Body body) {
		CircleShape shape = new CircleShape();
		// The stored radius is multiplied by FrameworkSettings.box2dFactor before being handed to
		// Box2D.
		shape.setRadius(getMaximumCollisionRadius() * FrameworkSettings.box2dFactor);
        Fixture fixture = body.createFixture(shape, 1.0f);
        // createFixture copies the shape into the fixture, so the native CircleShape can be freed
        // right away.
        shape.dispose();
        // Configured after creation because configureFixture operates on an existing fixture.
        configureFixture(fixture);
	}

}

/*
 * Gives a body a single axis-aligned box fixture centred on its origin, sized from two fields.
 * Box2D's setAsBox takes half extents, so the width and height fields act as half the box's size,
 * and the maximum radius is the distance from the centre to a corner.
 */
package com.elvovel.networking.framework.aspects;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;

/**
 * Unlike the marker and sprite colliders, the size here comes only from its own fields, not from a
 * sprite.
 */
public class CollisionRectangleAspect extends CollisionBaseAspect<CollisionRectangleAspect>
{
    // ----------------------------------------------------------------------------------------------------
    // Fields
    // ----------------------------------------------------------------------------------------------------

    private final SimpleField<Float> FIELD_Width;
    /**
     * Like the width field, a half extent in unscaled units; both default to 10, a 20x20 box.
     */
    private final SimpleField<Float> FIELD_Height;

    // ----------------------------------------------------------------------------------------------------
    // Construction
    // ----------------------------------------------------------------------------------------------------

    public CollisionRectangleAspect(Simulator simulator)
    {
        super(simulator);

        // Both fields are created in the constructor after super, so they are registered with the
        // simulator-backed aspect.
        FIELD_Width = new SimpleField<>(this, Float.class, 10f);
        FIELD_Height = new SimpleField<>(this, Float.class, 10f);
    }

    // ----------------------------------------------------------------------------------------------------
    // CollisionBaseAspect implementation
    // ----------------------------------------------------------------------------------------------------

    @Override
    public float getMaximumCollisionRadius()
    {
        // Distance from the center to a box corner, in unscaled units.
        return (float) Math.hypot(FIELD_Width.get(), FIELD_Height.get());
    }

    /**
     * Only the Box2D factor is applied; no sprite scale takes part.
     */
    @Override
    public void setupBody(Body body)
    {
        PolygonShape polygonShape = new PolygonShape();
        // Half extents scaled to Box2D units, e.g. 10 and 10 give a box 20 × box2dFactor wide.
        polygonShape.setAsBox(FIELD_Width.get() * FrameworkSettings.box2dFactor, FIELD_Height.get() * FrameworkSettings.box2dFactor);
        Fixture fixture = body.createFixture(polygonShape, 1);
        polygonShape.dispose();
        configureFixture(fixture);
    }
}

/*
 * Gives a body a single edge fixture, a line segment that starts at an offset from the body origin
 * and runs for a set length in a set direction. The direction is the core aspect's base direction
 * vector turned by the rotation field, in degrees. setupBody builds the segment in body space and
 * lets Box2D apply the body's own rotation. The world point methods work out the same segment in
 * world space from the core aspect's location and rotation.
 */
package com.elvovel.networking.framework.aspects;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.types.FieldMonitor;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;

public class CollisionVectorAspect extends CollisionBaseAspect<CollisionVectorAspect>
{
    /**
     * Offset of the segment's start from the body origin, in unscaled units, kept non-null by its
     * validator.
     */
    private final SimpleField<UPVector> FIELD_StartPoint = new SimpleField<>(this, UPVector.class, UPVector.ZERO_VECTOR, FieldValidators.notNull());
    /**
     * Angle in degrees from the base direction, relative to the body; NaN and null are rejected.
     */
    private final SimpleField<Float> FIELD_Rotation = new SimpleField<>(this, Float.class, 0f, FieldValidators.notNullOrNaN_Float());
    /**
     * Kept above zero by its validator, so the edge always has two distinct end points.
     */
    private final SimpleField<Float> FIELD_Length = new SimpleField<>(this, Float.class, 50f, FieldValidators.greaterThanZero());

    /**
     * Public so other code can observe length changes.
     */
    public final FieldMonitor<Float> MONITOR_Length = FIELD_Length.getMonitor();

    public CollisionVectorAspect(Simulator simulator)
    {
        super(simulator);
    }

    /**
     * The object's location plus the start offset, with the object's rotation applied to the
     * offset. Fills and returns out, so callers can reuse one vector.
     */
    public Vector2 getWorldStartPoint(Vector2 out)
    {
        final UPPhysicalCoreAspect coreAspect = getCoreAspect();
        final UPVector location = coreAspect.getLocation();
        // The start offset turns with the body, so it lands where the body's fixture puts it.
        final UPVector startPoint = getStartPoint().rotateDeg(coreAspect.getRotation());
        out.set(location.x + startPoint.x, location.y + startPoint.y);
        return out;
    }

    public Vector2 getWorldEndPoint(Vector2 out)
    {
        final UPPhysicalCoreAspect coreAspect = getCoreAspect();
        final UPVector location = coreAspect.getLocation();
        final float rotation = coreAspect.getRotation();
        final UPVector startPoint = getStartPoint().rotateDeg(rotation);
        // Fills out with the base direction before turning it, so any value already in out is
        // discarded.
        UPUtils.setVector2(out, UPPhysicalCoreAspect.BASE_DIRECTION_VECTOR);

        // Edge rotation and body rotation add, e.g. 30 and 60 give 90 degrees from the base
        // direction.
        out.rotateDeg(getRotation()+rotation);
        out.scl(getLength());
        // Adds the world start point, so the result is the segment's far end in world space.
        out.add(location.x + startPoint.x, location.y + startPoint.y);

        return out;
    }

    public float getLength()
    {
        return FIELD_Length.get();
    }

    @Override
    public float getMaximumCollisionRadius()
    {
        final UPVector startPoint = FIELD_StartPoint.get();
        // Bound in unscaled units, with no Box2D factor.
        final float length = FIELD_Length.get();
        // Bounds the edge by the distance of the start point plus the length, e.g. start (3,
        // -4) and length 50 give 55.
        return Vector2.len(startPoint.x, startPoint.y) + length;
    }

    @Override
    public void setupBody(Body body)
    {
        final UPVector startPoint = FIELD_StartPoint.get();
        final float length = FIELD_Length.get();
        final float rotation = FIELD_Rotation.get();

        EdgeShape shape = new EdgeShape();

        // Now we need to base the end point of this going forward
        final UPVector endPoint = UPPhysicalCoreAspect.BASE_DIRECTION_VECTOR.rotateDeg(rotation).scale(length);

        // Setup the shape points; the end point is relative to the start point
        shape.set(
                startPoint.x * FrameworkSettings.box2dFactor,
                startPoint.y * FrameworkSettings.box2dFactor,
                (startPoint.x + endPoint.x) * FrameworkSettings.box2dFactor,
                (startPoint.y + endPoint.y) * FrameworkSettings.box2dFactor);

        // Ok and then setup the rest
        Fixture fixture = body.createFixture(shape, 1);
        // Box2D copies the shape into the fixture, so the native shape is disposed right after.
        shape.dispose();
        configureFixture(fixture);
    }

    public UPVector getStartPoint()
    {
        return FIELD_StartPoint.get();
    }

    /**
     * Degrees relative to the body, not a world angle.
     */
    public float getRotation()
    {
        return FIELD_Rotation.get();
    }


}

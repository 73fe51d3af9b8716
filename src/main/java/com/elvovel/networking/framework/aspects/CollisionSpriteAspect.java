package com.elvovel.networking.framework.aspects;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.html5engine.shared.abstractFramework.SpriteType;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.types.AspectRequirement;
import com.elvovel.networking.framework.types.Cache;
import com.elvovel.networking.framework.types.NetworkEventType1Args;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;

/**
 * This aspect manages the simplest form of collision: a circle sized from the boundaries of the sprite aspect.
 */
public class CollisionSpriteAspect extends CollisionBaseAspect<CollisionSpriteAspect>
{
    public static final NetworkEventType1Args<Float> EVENT_ServerBodyInput = new NetworkEventType1Args<>(Float.class);

    // Fraction of the sprite size that is used for the collider
    private final SimpleField<Float> FIELD_ColliderScale = new SimpleField<>(this,Float.class,0.8f);

    /**
     * The sprite aspect is a requirement of this aspect, and calculateRadius reads size and scale
     * from it.
     */
    private final AspectRequirement<SpriteAspect> REQ_Sprite = new AspectRequirement<>(this, SpriteAspect.class, true);

    private final Cache<Float> CACHE_Radius = new Cache<>(this);

    public CollisionSpriteAspect(Simulator simulator)
    {
        super(simulator);
    }

    @Override
    public float getMaximumCollisionRadius()
    {
        // Computed once and kept until setupBody clears it.
        Float radius = CACHE_Radius.get(this::calculateRadius);
        if (radius==null) return 0;
        return radius;
    }

    private float calculateRadius() {
        final SpriteAspect spriteAspect = getAspect(REQ_Sprite);
        final float scale = spriteAspect.getScale();
        final SpriteType spriteType = spriteAspect.getSpriteType();
        // Without a sprite type, this logs an error and falls back to radius 1, so the body still
        // gets a shape.
        if (spriteType==null){
            logger().error("No sprite type found to determine object radius for key "+spriteAspect.getSpriteTypeKey()+" on "+getReference());
            // TODO this should be checked more thoroughly and aspects as well as their monitors
            // TODO should be discarded on errors
            return 1f;
        }
        float width = spriteType.getWidth() * FIELD_ColliderScale.get();
        float height = spriteType.getHeight() * FIELD_ColliderScale.get();
        // Half the larger dimension is the radius, e.g. 100x60 with collider scale 0.8 and sprite
        // scale 2 gives max(80, 48) / 2 * 2 = 80.
        return UPMath.max(width, height) / 2 * scale;
    }

    @Override
    protected void onActivation()
    {
        // Reinitialize the physics body so that the collision is set up with the current sprite size.
        getCoreAspect().reinitializeBody();
    }

    @Override
    public void setupBody(Body body) {
        // Cleared so the circle reflects the current sprite size and scale, not a value cached
        // earlier.
        CACHE_Radius.clear();

        CircleShape circleShape = new CircleShape();
        circleShape.setRadius(getMaximumCollisionRadius() * FrameworkSettings.box2dFactor);
        Fixture fixture = body.createFixture(circleShape, 1);
        circleShape.dispose();
        configureFixture(fixture);
    }
}

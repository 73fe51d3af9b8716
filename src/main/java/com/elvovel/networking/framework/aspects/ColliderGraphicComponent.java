/*
 * Client-side graphic that draws a collision aspect's non-sensor Box2D fixtures as H5EShape
 * outlines on the game layer. In the client's debug-colliders mode it also swaps the object's
 * sprite for a placeholder image at a quarter scale. initialize subscribes update to movement,
 * parent and sprite-type monitors, subscribes changeVisibility to the sprite's visibility, and
 * registers this component with the game client. Shapes are built by setupBody on the first switch
 * into debug mode; until then the set flag stays false and update does nothing. shapeMap ties each
 * fixture to its shape so later updates reposition shapes instead of creating new ones.
 * setupTouchCollider separately makes larger sprites respond to touches only inside a fixture.
 */
package com.elvovel.networking.framework.aspects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.Transform;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.html5engine.client.framework.H5EResourceManager;
import com.elvovel.html5engine.client.framework.H5EShape;
import com.elvovel.html5engine.client.framework.H5ESprite;
import com.elvovel.html5engine.client.framework.H5ESpriteType;
import com.elvovel.networking.framework.types.UPAspectGraphicComponent;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColliderGraphicComponent extends UPAspectGraphicComponent<CollisionBaseAspect<?>> {


    private SpriteAspect spriteAspect;
    /**
     * Sprite scale captured at initialization; it is restored when debug mode ends.
     */
    private float normalScale;
    /**
     * The sprite type in use before debug mode replaced it, kept so it can be restored. Its key is
     * also compared with the placeholder path to decide shape visibility.
     */
    private H5ESpriteType normalSpriteType;
    private H5ESpriteType emptySpriteType;
    private UPPhysicalCoreAspect physical;

    private final Map<Fixture, H5EShape> shapeMap = new HashMap<>();
    private final Vector2 tmp = new Vector2();
    /**
     * Becomes true once setupBody has run, even if no body existed then. This lets update create
     * and position shapes from that point on.
     */
    private boolean set = false;

    @Override
    protected void initialize(CollisionBaseAspect<?> collisionAspect) {

        // Without a sprite aspect the method returns before physical is assigned, before any
        // subscription and before registering with the game client.
        spriteAspect = collisionAspect.getObject().getAspect(SpriteAspect.class);
        // Nothing to show without a sprite aspect
        if (spriteAspect == null)
            return;
        physical = getCoreAspect();

        Callable0Args update = this::update;

        subscribe(physical.getLocationMonitor(), update);
        subscribe(physical.getRotationMonitor(), update);
        subscribe(physical.LINK_Parent.getMonitor(), update);
        subscribe(spriteAspect.FIELD_SpriteType.getMonitor(), update);
        subscribe(spriteAspect.FIELD_SpriteTypeHD.getMonitor(), update);
        subscribe(spriteAspect.FIELD_Visible.getMonitor(), this::changeVisibility);
        subscribe(spriteAspect.FIELD_SpriteType.getMonitor(), update);

        // Read once here, so scale changes made later outside debug mode are not picked up.
        normalScale = spriteAspect.getScale();

        simulator().getGameClient().registerColliderGraphic(this);
    }

    public void debugModeChanged() {
        float scale = 0;
        // The placeholder sprite type is created on first use and reused afterwards.
        if (emptySpriteType == null) {
            emptySpriteType = ((H5EResourceManager) simulator().getResourceManager()).newSpriteType("images/icons/unknown-icon-2.png", "images/icons/unknown-icon-2.png");
        }
        SpriteGraphicComponent spriteGraphic = getComponent(spriteAspect.GRAPHIC_Sprite);

        if (simulator().getGameClient().getDebugCollidersMode()) {
            // Replace the sprite with the placeholder image and show the collider shapes
            if (spriteGraphic != null) {
                normalSpriteType = spriteGraphic.getSprite().getSpriteType();
                spriteGraphic.getSprite().setSpriteType(emptySpriteType);
                // Debug mode shows the placeholder at a quarter scale. Without a sprite graphic
                // the scale stays 0, but it is then never applied.
                scale = .25f;
            }

            // Shapes are built only while the map is empty. A body without non-sensor fixtures
            // therefore triggers setupBody again on each switch.
            if (shapeMap.size() == 0)
                setupBody();

            for (H5EShape shape : shapeMap.values()) {
                shape.setVisible(true);
            }
        } else {
            // Set the sprite type back to normal. And turn off all the shapes, except those whose normal sprite is the placeholder image.
            if (spriteGraphic != null) {
                spriteGraphic.getSprite().setSpriteType(normalSpriteType);
                scale = normalScale;
            }
            for (H5EShape shape : shapeMap.values()) {
                // Leaving debug mode hides the shapes, unless the object's own sprite is the
                // placeholder image, in which case the outlines stay visible.
                shape.setVisible(normalSpriteType != null && normalSpriteType.getSpriteTypeKey().equals("images/icons/unknown-icon-2.png"));
            }
        }

        if (spriteGraphic != null) {
            H5ESprite sprite = spriteGraphic.getSprite();
            sprite.setOrigin(Align.center);
            // Resize to the new sprite type while keeping the sprite centred on the same point
            final float locX = sprite.getX() + sprite.getOriginX();
            final float locY = sprite.getY() + sprite.getOriginY();
            sprite.setWidth(sprite.getSpriteType().getWidth());
            sprite.setHeight(sprite.getSpriteType().getHeight());
            sprite.setX(locX - sprite.getOriginX());
            sprite.setY(locY - sprite.getOriginY());

            final float finalScale = scale;
            // The scale change and the graphic refresh run through executeDynamic on the object's
            // context rather than directly in this call.
            simulator().getContext().executeDynamic(aspect().getObject(), false, () -> {
                spriteAspect.setScale(finalScale);
                spriteGraphic.update();

                return false;
            });
        }
    }

    public void setupTouchCollider() {
        if (getComponent(spriteAspect.GRAPHIC_Sprite) == null)
            return;

        H5ESprite sprite = getComponent(spriteAspect.GRAPHIC_Sprite).getSprite();
        // Small sprites are hit anywhere; larger ones only where a fixture covers the point
        sprite.setHitCheck((x, y) -> {
            // Sprites narrower and lower than 100 accept a touch anywhere.
            if (sprite.getWidth() < 100 && sprite.getHeight() < 100)
                return true;
            Body body = physical.getBody();
            // A missing body is treated like a body without fixtures.
            if (body == null)
                return true;
            Array<Fixture> fixtures = body.getFixtureList();
            if (fixtures.size == 0)
                return true;
            for (Fixture fixture : fixtures) {
                // Point coordinates are divided by 100 before being tested against each fixture. A
                // touch counts if any fixture contains it.
                if (fixture.testPoint(x / 100f, y / 100f))
                    return true;
            }
            return false;
        });
    }


    public void changeVisibility() {
        // Shapes are shown only when the sprite is visible and either debug mode is on or the
        // normal sprite is the placeholder image.
        boolean visible = spriteAspect.FIELD_Visible.get() && (simulator().getGameClient().getDebugCollidersMode()
                || (normalSpriteType != null && normalSpriteType.getSpriteTypeKey().equals("images/icons/unknown-icon-2.png")));

        for (H5EShape shape : shapeMap.values()) {
            shape.setVisible(visible);
        }
    }


    public void setupBody() {
        set = true;
        Body body = physical.getBody();
        if (body == null)
            return;

        // Sensor fixtures are skipped, so only fixtures that physically collide get an outline.
        for (Fixture fixture : body.getFixtureList()) {
            if (fixture.isSensor())
                continue;
            setupShape(fixture, body.getTransform(), null);
        }
    }

    public void setupShape(Fixture fixture, Transform transform, H5EShape shape) {
        // A null shape means the fixture has no outline yet. A new one is put on top of the game
        // layer and recorded in shapeMap for later updates.
        if (shape == null) {
            shape = new H5EShape(getGameLayer());
            getGameLayer().addActorToTop(shape);
            shapeMap.put(fixture, shape);
        }

        if (fixture.getType() == Shape.Type.Circle) {
            CircleShape circle = (CircleShape) fixture.getShape();
            // The circle's local centre is copied into the reusable tmp vector and moved to world
            // space by the body transform. The radius is used as is.
            tmp.set(circle.getPosition());
            transform.mul(tmp);

            shape.setX(tmp.x);
            shape.setY(tmp.y);
            shape.setShape(H5EShape.Shape.CIRCLE);
            shape.setRadius(circle.getRadius());
            shape.setColor(Color.WHITE);

        } else if (fixture.getType() == Shape.Type.Polygon) {
            PolygonShape polygon = (PolygonShape) fixture.getShape();
            int vertexCount = polygon.getVertexCount();
            // Every vertex is moved to world space by the body transform, building a fresh vertex
            // list on each call. Fixture types other than circle and polygon leave the shape
            // untouched.
            List<Vector2> vertices = new ArrayList<>();
            for (int i = 0; i < vertexCount; i++) {
                vertices.add(new Vector2());
                polygon.getVertex(i, vertices.get(i));
                transform.mul(vertices.get(i));
            }
            shape.setShape(H5EShape.Shape.POLY);
            shape.setPolyVertices(vertices);
        }
    }


    public void update() {
        if (!set)
            return;
        Body body = physical.getBody();
        if (body == null)
            return;

        for (Fixture fixture : body.getFixtureList()) {
            if (fixture.isSensor())
                continue;
            // Fixtures missing from shapeMap get a shape created here, so fixtures added after
            // setupBody are drawn too.
            setupShape(fixture, body.getTransform(), shapeMap.get(fixture));
        }
    }

}

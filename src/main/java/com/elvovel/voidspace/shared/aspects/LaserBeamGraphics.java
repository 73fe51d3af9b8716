/*
 * Draws the beam as one additive-blended sprite anchored at its top center, so it sits at the
 * physical object's location and turns with its rotation. The sprite is 5 units wide and scaled to
 * 1.2 times the collision-vector length, then cropped to show the current beam length. Monitors on
 * location, beam length, vector length and the parent link keep it in step. It stays hidden while
 * the object has a parent, and location updates are skipped while it is hidden, so revealing it
 * replays them.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.html5engine.client.framework.BlendingMode;
import com.elvovel.html5engine.client.framework.H5ESprite;
import com.elvovel.html5engine.client.framework.H5ESpriteType;
import com.elvovel.html5engine.shared.abstractFramework.SpriteTypeReference;
import com.elvovel.networking.framework.types.UPAspectGraphicComponent;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.gui.layers.GameLayer;

public class LaserBeamGraphics extends UPAspectGraphicComponent<LaserBeamAspect> {

    private static final float LENGTH_FACTOR = 1.2f;
    private static final float WIDTH_FACTOR = 5f;

    public static final SpriteTypeReference LASER_SPRITE_TPYE =
            new SpriteTypeReference("images/effects/thruster_up.png");

    private UPPhysicalCoreAspect physical;
    private H5ESprite sprite;

    @Override
    protected void initialize(LaserBeamAspect aspect) {
        physical = Dev.checkNotNull(getAspect(UPPhysicalCoreAspect.class));

        LaserBeamAspect<?> laserBeamAspect = aspect;
        createGraphics();

        subscribeAndCall(physical.MONITOR_Location, this::onLocationChanged);
        subscribeAndCall(laserBeamAspect.MONITOR_Length, this::onLengthChanged);
        subscribe(getAspect(laserBeamAspect.REQ_CollisionVector).MONITOR_Length, this::updateLength);
        subscribe(physical.LINK_Parent.getMonitor(), this::parentChange);
    }

    private void parentChange() {
        boolean oldVisible = sprite.isVisible();
        // A beam is shown only while unparented, matching the ray cast's refusal to work with a
        // parent.
        boolean newVisible = !physical.hasParent();
        sprite.setVisible(newVisible);
        // Position and crop changes were skipped while hidden, so both are refreshed when the
        // sprite reappears.
        if (!oldVisible && newVisible) {
            onLocationChanged();
            onLengthChanged();
        }
    }

    private void createGraphics() {
        final H5ESpriteType spriteType = getSpriteType(LASER_SPRITE_TPYE);

        sprite = registerElement(new H5ESprite(getGameLayer(), spriteType));
        sprite.addTo(getGameLayer(), GameLayer.Level.PROJECTILES.ordinal());
        // A top-center origin places the sprite's top edge at the beam start and makes rotation
        // pivot there.
        sprite.setOrigin(spriteType.getWidth()/2f, 0f);
        sprite.setScaleX(WIDTH_FACTOR / spriteType.getWidth());
        sprite.setBlendingMode(BlendingMode.LIGHTER);
        sprite.setScaleY(aspect().getMaxLength()*LENGTH_FACTOR / spriteType.getHeight());
        // Starts hidden; parentChange() reveals it once the object has no parent.
        sprite.setVisible(false);
        onLengthChanged();
    }

    private void onLocationChanged() {
        if (!sprite.isVisible()) return;

        final UPVector loc = physical.getLocation();
        float rot = physical.getRotation();

        sprite.setX(loc.x-sprite.getOriginX());
        sprite.setY(loc.y-sprite.getOriginY());
        sprite.setRotation(rot);
    }

    private void onLengthChanged() {
        final int yAdjust = 10;
        // Visible share of the oversized sprite. For example, a full-length beam gives 1/1.2,
        // about 0.83, and a half-length beam about 0.42.
        final float lengthProp = aspect().getLength()/aspect().getMaxLength()/LENGTH_FACTOR;

        final float areaHeight = sprite.getSpriteType().getAreaHeight() - yAdjust;

        // For an area height of 110, areaHeight is 100, so a full beam trims about 16.7 and a half
        // beam about 58.3.
        final float heightAdjust = (1f-lengthProp)*areaHeight;

        sprite.setAreaAdjustments(0f, heightAdjust, 0f, -yAdjust-heightAdjust);
        // Re-centers the origin because the adjustments may change the sprite's width.
        sprite.setOrigin(sprite.getWidth()/2f, 0f);
    }

    private void updateLength() {
        // Runs when the collision vector's length changes, repeating the stretch done in
        // createGraphics().
        sprite.setScaleY(aspect().getMaxLength()*LENGTH_FACTOR / sprite.getSpriteType().getHeight());
    }
}

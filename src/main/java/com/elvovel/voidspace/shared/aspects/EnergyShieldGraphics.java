/*
 * Draws client-side hit flashes for an EnergyShieldAspect. It keeps a pool of five sprites on the
 * game layer's shield level, each pivoted about a point at the shield marker's radius. When the
 * shield's parent link changes, the component resets and finds the parent object's SpriteAspect,
 * waiting for its sprite component if that does not exist yet. It creates the pool only if the
 * parent is an EnergyShieldSlotAspect with exactly one shield marker. Each new last-hit vector
 * shows the next sprite in round-robin order, rotated toward the hit, and a behaviour keeps it on
 * the owner sprite's origin while it fades out.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.html5engine.client.framework.H5EBehaviour;
import com.elvovel.html5engine.client.framework.H5ESprite;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.html5engine.shared.abstractFramework.MarkerCircle;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.aspects.SpriteGraphicComponent;
import com.elvovel.networking.framework.types.ChildLinkReference;
import com.elvovel.networking.framework.types.GraphicComponentDefinition;
import com.elvovel.networking.framework.types.UPAspectGraphicComponent;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.gui.layers.GameLayer;

import java.util.List;

public class EnergyShieldGraphics extends UPAspectGraphicComponent<EnergyShieldAspect> {

    /**
     * Pool size; a sixth hit while five flashes are still fading reuses the oldest one.
     */
    private final static int NUM_SHIELD_EFFECTS = 5;

    private UPPhysicalCoreAspect physical;
    private SpriteAspect ownerSpriteAspect;
    private H5ESprite ownerSprite;
    private H5ESprite[] shieldEffects;
    private int nextShieldEffect;

    // =========================================================================
    // Initialization

    @Override
    protected void initialize(EnergyShieldAspect aspect) {
        physical = Dev.checkNotNull(getAspect(UPPhysicalCoreAspect.class));
        // subscribeAndCall also runs onParentChanged right away, so a shield that is already
        // attached gets its graphics during initialization.
        subscribeAndCall(physical.LINK_Parent.getMonitor(), this::onParentChanged);
        subscribe(aspect().MONITOR_LastHit, () -> {
            UPVector lastHit = aspect().getLastHitVector();
            if (lastHit != null) triggerShieldEffect(lastHit);
        });
    }

    // =========================================================================
    // Private Methods
    private void clear() {
        this.ownerSpriteAspect = null;
        this.ownerSprite = null;

        if(shieldEffects != null) {
            for (H5ESprite effect : shieldEffects) {
                destroyElement(effect);
            }

            shieldEffects = null;
        }
        nextShieldEffect = 0;
    }

    private void onParentChanged() {
        final UPObjectReference parent = physical.getParentObject();
        if (parent == null || !isSimulating(parent)) {
            // No parent, or the parent is not simulating
            clear();
        } else {
            // Destroys any effects left from the previous parent before building for the new one.
            clear();
            try (UPObject parentObject = enterReadOnlyContext(parent)) {
                // The parent's sprite component may not exist yet; onSpriteLoaded waits for it if needed
                ownerSpriteAspect = parentObject.getAspect(SpriteAspect.class);
                if (ownerSpriteAspect == null) {
                    clear();
                } else {
                    onSpriteLoaded();
                }
            }
        }
    }

    private void onSpriteLoaded() {
        GraphicComponentDefinition<SpriteGraphicComponent> compDef = ownerSpriteAspect.GRAPHIC_Sprite;
        SpriteGraphicComponent comp = getComponent(compDef);
        if (comp == null) {
            // Calls this method again once the parent's sprite component is created.
            subscribeOnComponentCreation(compDef, this::onSpriteLoaded);
            return;
        }

        ownerSprite = Dev.checkNotNull(comp.getSprite());
        createGraphics();
    }

    private void createGraphics() {
        // Effects are only created when attached to an energy shield slot
        ChildLinkReference<?> parentLink = getCoreAspect().getParentLink();
        if (parentLink == null) {
            return;
        }
        if (parentLink.getAspectReference().getAspectClass() != EnergyShieldSlotAspect.class) {
            return;
        }

        @SuppressWarnings("unchecked")
        UPAspectReference<EnergyShieldSlotAspect> parentShieldSlotRef = (UPAspectReference<EnergyShieldSlotAspect>) parentLink.getAspectReference();
        // The slot's single shield marker gives the effect radius
        List<MarkerCircle> shieldMarkers = inReturningReadOnlyContext(parentShieldSlotRef, EnergyShieldSlotAspect::findShieldMarkers);
        // Needs exactly one marker; with zero or several, shieldEffects stays null and
        // triggerShieldEffect does nothing.
        if (shieldMarkers == null || shieldMarkers.size() != 1) {
            return;
        }
        MarkerCircle shieldMarker = shieldMarkers.get(0);
        float radius = shieldMarker.radius;
        shieldEffects = new H5ESprite[NUM_SHIELD_EFFECTS];
        for (int i = 0; i < NUM_SHIELD_EFFECTS; i++)
            shieldEffects[i] = createShieldEffectSprite(radius);
    }

    private H5ESprite createShieldEffectSprite(float radius) {
        H5ESprite shieldEffect = registerElement(new H5ESprite(getGameLayer(), "images/blue-shield2.png"));
        shieldEffect.addTo(getGameLayer(), GameLayer.Level.SHIELD.ordinal());
        // Example: radius 40 and height 20 give origin y = -40 + 10 = -30, so rotation swings the
        // flash around a point away from its center and sets it on the shield edge.
        shieldEffect.setOrigin(shieldEffect.getWidth() / 2, -radius + shieldEffect.getHeight() / 2); // Pivot the effect around a point at the shield radius
        shieldEffect.getColor().a = 0;
        shieldEffect.setVisible(false);
        new H5EBehaviour(shieldEffect) {
            @Override
            public String getName() {
                return "shield-effect";
            }

            @Override
            public void act(float delta) {
                // Hidden flashes do no work until triggerShieldEffect shows them again.
                if (!element.isVisible()) return;

                // Follow the owner sprite and fade out
                element.setX((ownerSprite.getX() + ownerSprite.getOriginX()) - element.getOriginX());
                element.setY((ownerSprite.getY() + ownerSprite.getOriginY()) - element.getOriginY());

                if (element.getColor().a > 0) {
                    // Alpha drops by 0.1 per act call regardless of delta, so a flash starting at
                    // 1 fades in about ten calls.
                    UPUtils.setAlpha(element, element.getColor().a - 0.1f);
                } else {
                    element.setVisible(false);
                }
            }
        };
        return shieldEffect;
    }

    private void triggerShieldEffect(UPVector deltaVector) {
        if (shieldEffects == null) return;
        // The stored vector points from attacker to shield, and adding 180 turns the flash toward
        // the attacker; for example, an angle of 90 becomes 270.
        float rotationAngle = UPPhysicalCoreAspect.BASE_DIRECTION_VECTOR.angleDeg(deltaVector) + 180;
        H5ESprite shieldEffect = shieldEffects[nextShieldEffect];
        // Wraps the index: with five effects, the slot after index 4 is index 0.
        if (++nextShieldEffect == shieldEffects.length) nextShieldEffect = 0;
        shieldEffect.setVisible(true);
        shieldEffect.setRotation(rotationAngle);
        shieldEffect.getColor().a = 1;
    }

}

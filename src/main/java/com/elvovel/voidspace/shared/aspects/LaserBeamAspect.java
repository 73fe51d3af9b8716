/*
 * Deals beam damage by ray-casting along the required collision vector instead of using the
 * collision data array. A sensor contact start subscribes the per-tick ray cast. Each cast spends
 * one tick's damage budget on the damageable objects it hits, nearest first, and stores the
 * visible beam length in FIELD_Length for the graphics component to watch. The cast unsubscribes
 * itself when it hits nothing, when there is no owner, or when the beam has a parent. While
 * activate() is in effect, a second per-tick handler keeps setting that length back to the full
 * vector length.
 */
package com.elvovel.voidspace.shared.aspects;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.utils.Array;
import com.elvovel.networking.framework.ColliderType;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.aspects.AttachmentBaseAspect;
import com.elvovel.networking.framework.aspects.CollisionBaseAspect;
import com.elvovel.networking.framework.aspects.CollisionVectorAspect;
import com.elvovel.networking.framework.types.AspectRequirement;
import com.elvovel.networking.framework.types.CollisionData;
import com.elvovel.networking.framework.types.DirectLinkReference;
import com.elvovel.networking.framework.types.DynamicEventHandler0Args;
import com.elvovel.networking.framework.types.FieldMonitor;
import com.elvovel.networking.framework.types.FrameworkDestructionCauses;
import com.elvovel.networking.framework.types.GraphicComponentDefinition;
import com.elvovel.networking.framework.types.SimpleDynamicEventHandler0Args;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler1Args;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler2Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.SingleDirectLink;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.StaticEventHandler2Args;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;

import java.util.Map;
import java.util.TreeMap;

public class LaserBeamAspect<T extends LaserBeamAspect<T>> extends DamageCollisionEffectAspect<T> {

    // --------------------------------------------------------------------------------------------

    private final SimpleField<Float> FIELD_DamagePerSecond = new SimpleField<>(this, Float.class, 0f, FieldValidators.greaterOrEqualToZero());
    /**
     * Current drawn length of the beam in world units: the collision-vector length scaled by the
     * fraction where the last damaged target was hit.
     */
    private final SimpleField<Float> FIELD_Length = new SimpleField<>(this, Float.class, 0f, FieldValidators.greaterOrEqualToZero());
    final FieldMonitor<Float> MONITOR_Length = FIELD_Length.getMonitor();

    /**
     * Source of the ray's endpoints, length and collider filter; every ray cast and getMaxLength()
     * read it.
     */
    final AspectRequirement<CollisionVectorAspect> REQ_CollisionVector = new AspectRequirement<>(this, CollisionVectorAspect.class);

    private final GraphicComponentDefinition<LaserBeamGraphics> GRAPHICS = new GraphicComponentDefinition<>(this, LaserBeamGraphics.class);

    // --------------------------------------------------------------------------------------------

    SingleDirectLink<LaserBeamAspect, LaserCannonAspect> LINK_Cannon = new SingleDirectLink<>(this);

    // --------------------------------------------------------------------------------------------

    public LaserBeamAspect(Simulator simulator) {
        super(simulator);
    }

    // --------------------------------------------------------------------------------------------

    private final DynamicEventHandler0Args HANDLER_Every1Ticks = new DynamicEventHandler0Args(this) {
        @Override
        public void call() {
            FIELD_Length.set(getMaxLength());
        }
    };

    /**
     * Subscribed by a sensor contact start and removed by unsubscribeRayCast(), so ray casting
     * runs only while something is in range.
     */
    private final DynamicEventHandler0Args HANDLER_RayCastLaser = new SimpleDynamicEventHandler0Args(this, this::rayCastLaser);

    private final StaticEventHandler1Args<CollisionData> HANDLER_ContactStarted = new SimpleStaticEventHandler1Args<>(this, (collisionData) -> {
        subscribe(EVENTTYPE_SystemEvery1Ticks, HANDLER_RayCastLaser);
    });

    /**
     * Both link arguments are ignored: any destroyed attachment ends the beam.
     */
    private final StaticEventHandler2Args<DirectLinkReference,DirectLinkReference> HANDLER_AttachedObjectDestroyed = new SimpleStaticEventHandler2Args<>(this,
            (unusedFirst, unusedSecond) -> destroySelf(FrameworkDestructionCauses.ATTACHMENT_BROKEN));

    // --------------------------------------------------------------------------------------------
    //
    // Aspect Hook Methods
    //
    // --------------------------------------------------------------------------------------------

    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();

        subscribeStatic(AttachmentBaseAspect.EVENTTYPE_AttachedObjectDestroyed, HANDLER_AttachedObjectDestroyed);
        subscribeStatic(CollisionBaseAspect.EVENTTYPE_SensorContactStart, HANDLER_ContactStarted);
    }

    @Override
    protected void onActivation() {
        super.onActivation();
    }

    // --------------------------------------------------------------------------------------------

    private final Vector2 startPoint = new Vector2();
    private final Vector2 endPoint = new Vector2();

    /**
     * Reads the shooter before casting because owner-less or parented beams must stop casting
     * rather than damage anything.
     */
    private void rayCastLaser() {
        final CollisionVectorAspect CVA = getAspect(REQ_CollisionVector);

        final ColliderType COLLIDER_TYPE = CVA.getColliderType();
        float length = CVA.getLength();

        final UPObjectReference SHOOTER = FIELD_Owner.get();

        if (SHOOTER == null || getCoreAspect().hasParent()) {
            unsubscribeRayCast();
            return;
        }

        CVA.getWorldStartPoint(startPoint);
        CVA.getWorldEndPoint(endPoint);

        // Sorted by hit fraction, so iteration visits targets from the start point outward. Two
        // hits at exactly the same fraction share one key, and only the later one is kept.
        TreeMap<Float, UPAspectReference<DamageableBaseAspect>> ISH = new TreeMap<>();

        RayCastCallback rayCastCallback = (fixture, point, normal, fraction) -> {
            return onRayCast(SHOOTER, COLLIDER_TYPE, ISH, fixture, point, normal, fraction);
        };

        // Collects every valid damageable hit along the ray into ISH through onRayCast().
        getPhysicsWorld().rayCastWithFactor(rayCastCallback, startPoint, endPoint);

        // Per-tick damage budget. For example, 30 damage per second at 1/60 second per tick gives
        // 0.5 per tick.
        float damageLeft = FIELD_DamagePerSecond.get() * FrameworkSettings.secondsPerTick;
        FIELD_Damage.set(damageLeft);

        float dealtDamage = 0f;
        // Stays 1 when nothing is hit, so the beam is drawn at full length.
        float largestFraction = 1f;
        for (Map.Entry<Float, UPAspectReference<DamageableBaseAspect>> entry : ISH.entrySet()) {
            UPAspectReference<DamageableBaseAspect> damageableRef = entry.getValue();
            largestFraction = entry.getKey();

            dealtDamage += dealDamage(damageableRef);
            // Once the running total reaches the budget, the remaining targets behind this one are
            // spared. FIELD_Damage is zeroed so no further damage comes from this tick.
            if (dealtDamage >= damageLeft) {
                FIELD_Damage.set(0f);
                break;
            }
        }
        // For example, with a vector length of 100 and hits at 0.3 and 0.7, if the 0.3 target
        // absorbs the whole budget the beam is 30 long; otherwise it is 70.
        FIELD_Length.set(length * largestFraction);

        if (ISH.isEmpty()) unsubscribeRayCast();
    }

    private void unsubscribeRayCast() {
        unsubscribe(EVENTTYPE_SystemEvery1Ticks, HANDLER_RayCastLaser);
    }

    /**
     * Returns -1 to skip a fixture. Returns 1 to keep the ray at full length so that farther
     * fixtures are still reported, following the Box2D callback convention.
     */
    private float onRayCast(
            UPObjectReference shooter,
            ColliderType colliderType,
            Map<Float, UPAspectReference<DamageableBaseAspect>> ISH /* I Shot Here */,
            Fixture fixture,
            Vector2 point,
            Vector2 normal,
            float fraction) {

        Filter filterData = fixture.getFilterData();

        // Both directions of the category/mask test must pass, the same two-way rule Box2D uses
        // for contact filtering.
        if ((filterData.categoryBits & colliderType.maskBits) == 0 || (colliderType.categoryBits & filterData.maskBits) == 0)
            return -1;

        Object userData = fixture.getBody().getUserData();
        if (!(userData instanceof UPObjectReference)) {
            return -1; // all fixtures on items are tied to the core object, we ignore anything that isn't
        }

        UPObjectReference other = (UPObjectReference) userData;
        boolean valid = checkValidCollision(shooter, other);
        if (!valid) {
            return -1;
        }

        UPAspectReference<DamageableBaseAspect> damageable = getAspectForSuperclass(other, DamageableBaseAspect.class);
        if (damageable == null) {
            return -1; // no need to collide with anything that can't be damaged
        }

        // Only damageable objects are recorded; every rejected fixture returned -1 earlier.
        ISH.put(fraction, damageable);
        return 1;
    }

    @Override
    protected void handleCollisionArray(Array<CollisionData> collisionDataArray) {
        // We bypass the data array entirely, and do raycast weapons instead
    }

    /**
     * Rejects the beam itself, the shooter, non-simulating objects, and anything whose top parent
     * matches the shooter's, such as other parts of the same ship.
     */
    private boolean checkValidCollision(UPObjectReference shooter, UPObjectReference other) {
        if (other.equals(getObjectReference()) || other.equals(shooter) || !isSimulating(other)) {
            return false;
        }
        final UPObjectReference otherTopParent;
        // The try-with-resources block closes the entered context as soon as the top parent has
        // been read.
        try (final UPPhysicalCoreAspect otherPhysical = enterContext(getAspect(other, UPPhysicalCoreAspect.class))) {
            otherTopParent = otherPhysical.getTopParentObject();
        }

        final UPObjectReference shooterTopParent;
        try (final UPPhysicalCoreAspect shooterPhysical = enterContext(getAspect(shooter, UPPhysicalCoreAspect.class))) {
            shooterTopParent = shooterPhysical.getTopParentObject();
        }
        return !otherTopParent.equals(shooterTopParent);
    }

    /**
     * Intentionally empty, so running out of damage never destroys the beam.
     */
    @Override
    protected void onNoDamageLeft(CollisionData lastCollisionData, CollisionBaseAspect.Collider lastCollider,
                                  UPObjectReference lastCollisionOther, float damage_scale) {
        // Nothing needs to happen here, we aren't killing the object on any collision
    }

    // --------------------------------------------------------------------------------------------
    //
    // Public API Methods
    //
    // --------------------------------------------------------------------------------------------

    public float getMaxLength() {
        // Full unclipped length; FIELD_Length never exceeds this because hit fractions lie between
        // 0 and 1.
        return getAspect(REQ_CollisionVector).getLength();
    }

    public float getLength() {
        return FIELD_Length.get();
    }

    /**
     * Starts the per-tick reset of FIELD_Length to the maximum; deactivate() is the matching call.
     */
    public void activate() {
        subscribe(UPPhysicalCoreAspect.EVENTTYPE_SystemEvery1Ticks, HANDLER_Every1Ticks);
    }

    public void deactivate() {
        unsubscribe(UPPhysicalCoreAspect.EVENTTYPE_SystemEvery1Ticks, HANDLER_Every1Ticks);
    }
}

/*
 * Energy weapon that spends a fixed charge from a required energy storage for each shot and fires
 * by cloning a linked template projectile object. canFire draws the charge and reports whether
 * enough came back. fireInternal passes the shot speed to the inherited calculateFireParameters
 * and clones the template once per callback. Each clone is then given its position, velocity,
 * activation delay, destruction tick and owner. readWeaponUsageData and the client info map derive
 * range from speed times lifetime, and damage per second from the template's damage and the
 * storage's refill time.
 */
package com.elvovel.voidspace.shared.aspects;

import com.badlogic.gdx.math.Vector2;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.types.AspectRequirement;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.SingleChildLink;
import com.elvovel.networking.framework.types.UPCoreAspect;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.SoundConfiguration;

public class EnergyGunAspect<T extends EnergyGunAspect<T>> extends WeaponAspect<T> {

    /**
     * Energy drawn per shot. The validator rejects zero, so canFire always asks for a positive
     * amount.
     */
    private final SimpleField<Float> FIELD_LoadToFire = new SimpleField<>(this, Float.class, 100f, FieldValidators.greaterThanZero());
    /**
     * Zero is allowed. It gives a maximum range of zero, and createProjectile then sets no
     * destruction tick.
     */
    private final SimpleField<Float> FIELD_ShotLifeTimeSecs = new SimpleField<>(this, Float.class, 6f, FieldValidators.greaterOrEqualToZero());
    private final SimpleField<Float> FIELD_ShotRelativeSpeed = new SimpleField<>(this, Float.class, 1000f, FieldValidators.greaterThanZero());
    private final SimpleField<SoundConfiguration> FIELD_SoundFireWeapon = new SimpleField<>(this, SoundConfiguration.class, null);

    private final AspectRequirement<IndependentEnergyStorageAspect> REQ_EnergyStorage = new AspectRequirement<>(this, IndependentEnergyStorageAspect.class);

    /**
     * Template projectile. createProjectile clones it for every shot and getDamage reads its
     * damage, so the template itself is never moved or fired.
     */
    private final SingleChildLink<EnergyGunAspect, UPPhysicalCoreAspect> LINK_Projectile = new SingleChildLink<>(this);


    public EnergyGunAspect(Simulator simulator) {
        super(simulator);
    }


    @Override
    public void readWeaponUsageData(WeaponAspect.WeaponUsageData outUsageData) {
        outUsageData.halfFacingAngle = FIELD_HalfFacingAngle.get();
        outUsageData.minimumRange = 0f; // Can't have minimum for this weapon
        // With the defaults, a lifetime of 6 seconds at speed 1000 gives a maximum range of 6000.
        outUsageData.maximumRange = FIELD_ShotLifeTimeSecs.get() * FIELD_ShotRelativeSpeed.get();
        outUsageData.speed = FIELD_ShotRelativeSpeed.get();

        Float damage = getDamage();
        Float delay = getMsDelayBetweenShots();
        // damagePerSecond is left unchanged when either input is null. For example, damage 50 with
        // a delay of 2000 ms gives 25.
        if(damage != null && delay != null)
            outUsageData.damagePerSecond = damage/delay * 1000f;
    }


    /**
     * The delay is the time to refill the storage completely: capacity divided by throughput in
     * seconds, times 1000. A capacity of 500 and a throughput of 250 give 2000 ms. It returns null
     * if there is no storage aspect or either value is unset.
     */
    public Float getMsDelayBetweenShots() {
        if(hasAspect(getObjectReference(), IndependentEnergyStorageAspect.class)) {
            IndependentEnergyStorageAspect energyStorage = getObject().getAspect(IndependentEnergyStorageAspect.class);
            Float throughput = energyStorage.getThroughput();
            Float capacity = energyStorage.getCapacity();
            if(throughput != null && capacity != null)
                return capacity / throughput * 1000f;
        }
        return null;
    }

    private Float getDamage() {
        UPObjectReference projectileRef = LINK_Projectile.getTargetObjectRef();
        if (projectileRef == null) return null;
        // Reads the damage inside the template's read-only context. It returns null when the
        // template has no damage aspect.
        return inReturningReadOnlyContext(projectileRef, projectile -> {
            if (projectile.hasAspect(DamageCollisionEffectAspect.class)) {
                DamageCollisionEffectAspect damageAspect = projectile.getAspect(DamageCollisionEffectAspect.class);
                return (Float) (damageAspect).FIELD_Damage.get();
            }
            return null;
        });
    }


    @Override
    public boolean canFire(UPObjectReference target) {
        // Really doesn't make sense to allow this check without a parent
        if (getCoreAspect().LINK_Parent.getTarget() == null) return false;

        float loadToFire = FIELD_LoadToFire.get();
        float loadDrawn;
        // The storage context is entered through the requirement, and try-with-resources closes it
        // right after the draw.
        try (IndependentEnergyStorageAspect storage = REQ_EnergyStorage.enterTargetContext()) {
            loadDrawn = storage.drawEnergy(loadToFire, false);
        }
        // Firing is allowed only when the storage returned at least the full charge.
        return loadDrawn >= loadToFire;
    }


    @Override
    protected void fireInternal(UPObjectReference target) {
        float lifeTimeSeconds = FIELD_ShotLifeTimeSecs.get().floatValue();
        // The lifetime is read once before the callback. The callback receives each computed
        // location, rotation and velocity and spawns one projectile from them.
        calculateFireParameters(FIELD_ShotRelativeSpeed.get(), (location, rotation, velocity) ->
            createProjectile(getOwner(), location, rotation, velocity, lifeTimeSeconds)
        );

        SERVICE_Sound.get().playSoundEffect(getObjectReference(), FIELD_SoundFireWeapon, getAspectDirect(UPPhysicalCoreAspect.class).getLocation());
        SERVICE_Damage.get().wearAndTearOn(getOwner(), getObjectReference());
    }

    private void createProjectile(UPObjectReference ownerRef, Vector2 shotLocation, float shotRotation, Vector2 shotVelocity, float lifeTimeSeconds) {
        final UPObjectReference targetObjectRef = LINK_Projectile.getTargetObjectRef();
        // If the template is not simulating, the error is logged and no clone is made for this
        // shot.
        if (!isSimulating(targetObjectRef)) {
            logger().error("No projectile connected to " + this);
            return;
        }
        UPObjectReference projectileRefClone = cloneObject(targetObjectRef);
        inContext(projectileRefClone, projectileClone -> {
            UPPhysicalCoreAspect physical = projectileClone.getAspect(UPPhysicalCoreAspect.class);
            if (physical != null) {
                physical.setLocation(UPUtils.toUPVector(shotLocation));
                physical.setRotation(shotRotation);
                physical.setVelocity(UPUtils.toUPVector(shotVelocity));
            }

            // Delay the projectile's activation briefly after it is spawned
            TimedActivationAspect timedActivationAspect = projectileClone.getAspect(TimedActivationAspect.class);
            if (timedActivationAspect != null) {
                timedActivationAspect.scheduleActivation(0.25f);
            }

            if (lifeTimeSeconds > 0) {
                // The cast drops fractional ticks. At 60 ticks per second, a 6 second lifetime
                // destroys the clone 360 ticks after the current universe tick.
                long shotDestructionTick = getUniverseTick() + (long) (FrameworkSettings.ticksPerSecond * lifeTimeSeconds);
                TimedDestructionAspect timedDestruction = projectileClone.getAspect(TimedDestructionAspect.class);
                if (timedDestruction != null) {
                    timedDestruction.setDestructionTick(shotDestructionTick);
                }
            }

            // The lookup by superclass also finds subclasses of the damage aspect, so those clones
            // are also given the firing owner.
            DamageCollisionEffectAspect damageCollisionEffect = projectileClone.getAspectForSuperclass(DamageCollisionEffectAspect.class);
            if (damageCollisionEffect != null) {
                damageCollisionEffect.setOwner(ownerRef);
            }

        });
    }


    /**
     * startFiring and stopFiring do nothing, because each shot is handled entirely by canFire and
     * fireInternal.
     */
    @Override
    public void startFiring(UPObjectReference target) {
        // no-op
    }

    @Override
    public void stopFiring(UPObjectReference target) {
        // no-op
    }


    @Override
    protected void onActivationClient() {
        subscribeClient(UPCoreAspect.EVENTTYPE_CollectInfoMap, collector -> {
            collector.addInfoFloat("Charge used per shot", FIELD_LoadToFire, "J");
            // The world range is divided by the fixed factor 13.12336 to get meters. A range of
            // 6000 shows as about 457.2.
            float shotRange = FIELD_ShotRelativeSpeed.get() * FIELD_ShotLifeTimeSecs.get() / 13.12336f;
            collector.addInfoFloat("Range", shotRange, "meters");
        });

        UPObjectReference projectileRef = LINK_Projectile.getTargetObjectRef();
        if (projectileRef != null) {
            // The damage entry is subscribed only if the template has a damage aspect when the
            // client activates.
            inReadOnlyContext(projectileRef, projectile -> {
                if (projectile.hasAspect(DamageCollisionEffectAspect.class)) {
                    final DamageCollisionEffectAspect<?> damageAspect = projectile.getAspect(DamageCollisionEffectAspect.class);
                    subscribeClient(UPCoreAspect.EVENTTYPE_CollectInfoMap, collector -> collector.addInfoFloat("Damage", damageAspect.FIELD_Damage));
                }
            });
        }

        // The parent activation runs after this class has registered its info-map subscriptions.
        super.onActivationClient();
    }

}

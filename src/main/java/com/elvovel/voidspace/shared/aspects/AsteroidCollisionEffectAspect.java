/*
 * Turns hits from damage-carrying objects into mining: each collision reads the other object's
 * damage, position and travel direction and may release mined items. The collision hook passes to
 * the reference-based receiveDamage, which needs a ScavengingMineableAspect on this object and a
 * DamageCollisionEffectAspect on the other. It then calls the value-based overload, which rolls
 * for a hit and scatters the mined items back from the impact point.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.RandomUtils;
import com.elvovel.networking.framework.aspects.CollisionBaseAspect;
import com.elvovel.networking.framework.aspects.StackableBaseAspect;
import com.elvovel.networking.framework.types.CollisionData;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;

import java.util.List;
import java.util.Random;

public class AsteroidCollisionEffectAspect<T extends AsteroidCollisionEffectAspect<T>> extends CollisionEffectBaseAspect<T> {
    private final float minDamage;
    
    public AsteroidCollisionEffectAspect(Simulator simulator) {
        super(simulator);
        this.minDamage = 10.0f;
    }
    
    @Override
    protected void processCollision(final UPObjectReference other, final CollisionData collisionData, final CollisionBaseAspect.Collider side) {
        receiveDamage(other, collisionData);
    }
    
    protected void receiveDamage(final UPObjectReference other, final CollisionData collisionData) {
        final ScavengingMineableAspect mineAspect = this.getAspectDirect(ScavengingMineableAspect.class);
        final UPAspectReference<DamageCollisionEffectAspect> bulletAspect = this.getAspect(other, DamageCollisionEffectAspect.class);
        
        if (mineAspect == null) {
            return;
        }
        if (bulletAspect == null) {
            return;
        }
        
        final float damage;
        final UPVector hitLocation, hitDirection;
        // The bullet's damage, location and direction are read into locals inside the context and
        // used after it closes.
        try (final DamageCollisionEffectAspect<?> damageObject = enterContext(bulletAspect)) {
            damage = damageObject.FIELD_Damage.get();
            final UPPhysicalCoreAspect hitCore = damageObject.getObject().getCoreAspect();
            hitLocation = hitCore.getLocation();
            hitDirection = hitCore.getVelocity().norm();
        }
        
        this.receiveDamage(damage, hitLocation, hitDirection);
    }
    
    /**
     * Can be reached without the reference-based overload, so it checks the mine aspect again
     * before rolling.
     */
    public void receiveDamage(final float damage, final UPVector hitLocation, final UPVector hitDirection) {
        final ScavengingMineableAspect mineAspect = this.getAspectDirect(ScavengingMineableAspect.class);
        if (mineAspect == null) {
            return;
        }
        
        final Random random = this.getNewRandomGenerator();
        // roll is uniform in [0, 11). Damage 5.5 hits half the time, damage of 11 or more always
        // hits, and damage of 0 or less never does.
        final float roll = 11.0f * random.nextFloat();
        final boolean hit = roll < damage;
        
        if (hit) {
            // The item count is 1 plus a random part below twice the damage, truncated: damage 5
            // gives 1 to 10 items.
            final List<UPObjectReference> mined = mineAspect.mine((int) (random.nextFloat() * (2.0f * damage) + 1.0f));
            for (final UPObjectReference item : mined) {
                try (final UPObject obj = this.enterContext(item)) {
                    final UPPhysicalCoreAspect objCore = obj.getCoreAspect();
                    // Each item is placed 25 units back along the incoming direction and announced
                    // as dropped in space.
                    objCore.setLocation(hitLocation.add(hitDirection.multiply(-25.0f)));
                    fireEvent(item, StackableBaseAspect.EVENTTYPE_DroppedInSpace);
                    // The push direction is the hit direction turned by 150 to 210 degrees, so
                    // items fly back roughly against the shot.
                    final float randomAngle = RandomUtils.random(random, -30.0f, 30.0f);
                    final float targetAngle = 180.0f + randomAngle;
                    final float baseImpulse = 100.0f * damage;
                    // The magnitude is uniform between 0.8 and 1.2 times 100 × damage: damage 5
                    // gives 400 up to 600.
                    final float finalImpulse = (baseImpulse * 0.8f + (1.2f * baseImpulse - baseImpulse * 0.8f) * random.nextFloat());
                    final UPVector impulse = hitDirection.rotateDeg(targetAngle).multiply(finalImpulse);
                    objCore.applyLinearImpulse(impulse, objCore.getLocation());
                }
                catch (final Throwable ex) {
                    this.logger().info("Error during mining " + item + " from " + this.getReference(), ex);
                }
            }
        }
    }
}

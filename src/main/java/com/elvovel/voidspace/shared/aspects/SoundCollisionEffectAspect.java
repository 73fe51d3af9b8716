/*
 * Plays one of six collision sounds, chosen by how sharply the colliding object's velocity
 * changed. processCollision reads the source's core aspect and turns the velocity change into a
 * normalised force. It then walks the thresholds from the highest step down and plays the
 * configured sound for the first step the force reaches. lastTime records each match and feeds a
 * cooldown check against soundCoolDown.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.networking.framework.aspects.CollisionBaseAspect;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.CollisionData;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.SoundConfiguration;
import com.elvovel.voidspace.shared.services.SoundEffectService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SoundCollisionEffectAspect<T extends SoundCollisionEffectAspect<T>> extends CollisionEffectBaseAspect<T> {


    private static final int STEP_COUNT = 6;
    /**
     * With the cooldown at 0, the check in processCollision only returns when the clock reads
     * earlier than lastTime.
     */
    private static final int soundCoolDown = 0;
    ServiceProvider<SoundEffectService> SERVICE_Sound = ServiceProvider.forAspect(this, SoundEffectService.class);
    private final SimpleField<SoundConfiguration> SOUND_Collision1 = new SimpleField<>(this, SoundConfiguration.class, null);
    private final SimpleField<SoundConfiguration> SOUND_Collision2 = new SimpleField<>(this, SoundConfiguration.class, null);
    private final SimpleField<SoundConfiguration> SOUND_Collision3 = new SimpleField<>(this, SoundConfiguration.class, null);
    private final SimpleField<SoundConfiguration> SOUND_Collision4 = new SimpleField<>(this, SoundConfiguration.class, null);
    private final SimpleField<SoundConfiguration> SOUND_Collision5 = new SimpleField<>(this, SoundConfiguration.class, null);
    private final SimpleField<SoundConfiguration> SOUND_Collision6 = new SimpleField<>(this, SoundConfiguration.class, null);
    /**
     * Step thresholds are FIELD_MinThreshold plus a multiple of this distance; with both defaults
     * at 0.1 the six steps start at 0.1, 0.2 and so on up to 0.6.
     */
    private final SimpleField<Float> FIELD_StepDistance = new SimpleField<>(this, Float.class, 0.1f);
    private final SimpleField<Float> FIELD_MinThreshold = new SimpleField<>(this, Float.class, 0.1f);
    /**
     * Index 0 holds the weakest step's sound and index 5 the strongest.
     */
    private final List<SimpleField<SoundConfiguration>> soundConfigs = new ArrayList<>(Arrays.asList(
            SOUND_Collision1, SOUND_Collision2, SOUND_Collision3, SOUND_Collision4, SOUND_Collision5, SOUND_Collision6
    ));
    private long lastTime =0;

    public SoundCollisionEffectAspect(Simulator simulator) {
        super(simulator);
    }

    @Override
    protected void processCollision(UPObjectReference other, CollisionData collisionData, CollisionBaseAspect.Collider collider) {
        if (System.currentTimeMillis() - lastTime < soundCoolDown)
            return;
        UPObjectReference collisionSource;

        // Takes the member of the collision pair that is not other; if other matches neither,
        // objectB is used.
        if (other.equals(collisionData.objectB)) {
            collisionSource = collisionData.objectA;
        } else {
            collisionSource = collisionData.objectB;
        }

        inReadOnlyContext(collisionSource, ref -> {

            final UPPhysicalCoreAspect refCore = ref.getCoreAspect();
            final UPVector velocity = refCore.getVelocity();
            final UPVector lastVelocity = refCore.getLastVelocity();

            // Mass cancels out: force = |velocity - lastVelocity| * mass / 100 / (10 * mass) =
            // |Δv| / 1000, so a velocity change of length 450 gives 0.45. A total mass of 0 gives
            // 0/0, which is NaN in float, so no threshold is reached and nothing plays.
            float mass = refCore.getTotalMass() / 100.0F;
            float maxForce = 10.0F * mass;
            UPVector direction = velocity.multiply(mass).subtract(lastVelocity.multiply(mass));
            direction = direction.divide(100.0F);
            float force = direction.length() / maxForce;
            // pick the strongest step whose threshold the force reaches
            for (int i = 1; i <= STEP_COUNT; i++) {
                // With the defaults and a force of 0.45, i=1 needs 0.6 and i=2 needs 0.5, so both
                // fail. i=3 needs 0.4 and matches, selecting index 3, which is SOUND_Collision4.
                if (force >= FIELD_MinThreshold.get() + ((STEP_COUNT - i)*FIELD_StepDistance.get()))
                {
                    // A matched step with no sound configured plays nothing but still sets
                    // lastTime and returns, so weaker steps are never tried.
                    if (soundConfigs.get(STEP_COUNT - i).get() != null)
                        SERVICE_Sound.get().playSoundEffect(collisionSource, soundConfigs.get(STEP_COUNT - i), refCore.getLocation());
                    lastTime = System.currentTimeMillis();
                    return;
                }
            }
        });



    }
}

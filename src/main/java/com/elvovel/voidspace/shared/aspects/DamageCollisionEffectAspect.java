/*
 * Projectile-style collision effect that spends a damage budget on the objects it hits.
 * processCollision is reached through the base class's collision filtering and skips projectiles
 * that are inactive or spent. It sends damage to any DamageableBaseAspect, and otherwise ends the
 * projectile on non-sensor fixtures in filter category bit 1. dealDamage subtracts what the target
 * absorbs from FIELD_Damage; when too little is left, onNoDamageLeft fires the visual and sound
 * effects and destroys the object. Stacking is vetoed unless both items carry equal damage.
 */
package com.elvovel.voidspace.shared.aspects;

import com.badlogic.gdx.physics.box2d.Fixture;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.html5engine.client.framework.BlendingMode;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.VetoCollectingVerifier;
import com.elvovel.networking.framework.aspects.CollisionBaseAspect;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.CollisionData;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler2Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler2Args;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPCoreAspect;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.SoundConfiguration;
import com.elvovel.voidspace.shared.VoidspaceDestructionCauses;
import com.elvovel.voidspace.shared.services.SoundEffectService;
import com.elvovel.voidspace.shared.services.effects.DamageEffect;
import com.elvovel.voidspace.shared.services.effects.EffectsService;

import java.util.Objects;

public class DamageCollisionEffectAspect<T extends DamageCollisionEffectAspect<T>> extends CollisionEffectBaseAspect<T> {

	/**
	 * Remaining damage budget, default 5; it shrinks as targets absorb damage, and 0 marks a
	 * used-up projectile.
	 */
	protected final SimpleField<Float> FIELD_Damage = new SimpleField<>(this, Float.class, 5f, FieldValidators.greaterOrEqualToZero());
	protected final SimpleField<String> FIELD_EffectAnimation = new SimpleField<>(this, String.class, null);
	private final SimpleField<SoundConfiguration> FIELD_SoundCollision = new SimpleField<>(this, SoundConfiguration.class, null);
	protected final SimpleField<UPObjectReference> FIELD_Owner = new SimpleField<>(this, UPObjectReference.class, null);

	public final ServiceProvider<EffectsService> SERVICE_Effects = ServiceProvider.forAspect(this, EffectsService.class);
	protected final ServiceProvider<SoundEffectService> SERVICE_Sound = ServiceProvider.forAspect(this, SoundEffectService.class);

	public DamageCollisionEffectAspect(Simulator simulator) {
		super(simulator);
	}

	public UPObjectReference getOwner() {
		return FIELD_Owner.get();
	}

	public void setOwner(UPObjectReference ownerRef) {
		FIELD_Owner.set(ownerRef);
	}

	@Override
	protected void subscribeStaticEventHandlers() {
		super.subscribeStaticEventHandlers();

		subscribeStatic(SimpleStackableAspect.EVENTTYPE_VerifyStackable, HANDLER_VerifyStackable);
	}

	private final StaticEventHandler2Args<VetoCollectingVerifier, UPObjectReference> HANDLER_VerifyStackable = new SimpleStaticEventHandler2Args<>(this, this::verifyStackable);

	/**
	 * The other object's aspect is looked up by this aspect's runtime class. A missing aspect, or
	 * a damage value that differs under Objects.equals on the boxed floats, vetoes stacking.
	 */
	private void verifyStackable(VetoCollectingVerifier verifier, UPObjectReference other) {
		UPAspectReference<T> ref = getAspect(other, (Class<T>) getClass());
		if (ref == null) {
			verifier.veto();
			return;
		}
		inReadOnlyContext(ref, otherDamageAsp -> {
			if (!Objects.equals(FIELD_Damage.get(), otherDamageAsp.FIELD_Damage.get())) {
				verifier.veto();
			}
		});
	}

	@Override
	protected void processCollision(final UPObjectReference other, final CollisionData collisionData,
									final CollisionBaseAspect.Collider collider) {

		// Do nothing while a timed activation is inactive
		if (!checkActive()) {
			return;
		}
		// A projectile used up by an earlier collision of the same step does nothing more.
		if (FIELD_Damage.get() == 0) return;

		// If the other object has a DamageableBaseAspect (structures etc) then deal damage
		final UPAspectReference<DamageableBaseAspect> damageable = getAspectForSuperclass(other, DamageableBaseAspect.class);
		if (damageable != null) {
			dealDamage(damageable, collisionData, collider);
		} else {
			// if it doesn't then destroy the projectiles if the collision was against a wall
			Fixture otherFixture = collisionData.getOtherFixture(collider);
			// Sensor fixtures and fixtures without filter category bit 1 leave the projectile
			// intact.
			if (otherFixture.isSensor()) {
				return;
			}
			if ((otherFixture.getFilterData().categoryBits & 1) == 0) {
				return;
			}

			// The scale is -0.5 times log10 of the remaining damage: 100 damage gives -1.0, and
			// the default 5 gives about -0.35.
			float damage_scale = (float) Math.log10(FIELD_Damage.get()) * -0.5f;
			onNoDamageLeft(collisionData, collider, other, damage_scale);
		}

	}

	/**
	 * Objects without a TimedActivationAspect are always treated as active.
	 */
	protected boolean checkActive() {
		TimedActivationAspect timedActivation = getObject().getAspect(TimedActivationAspect.class);
		if (timedActivation == null) return true;

		return timedActivation.isActive();
	}

	protected float dealDamage(final UPAspectReference<DamageableBaseAspect> damageable) {
		return dealDamage(damageable, null, null);
	}

	/**
	 * Trace with 5 damage: absorbing 3 leaves 2, which is stored; absorbing 0 leaves the field
	 * unchanged. Absorbing 4.995 leaves 0.005, which is not above the 0.01 threshold, so the
	 * budget is zeroed and the projectile is used up.
	 */
	protected float dealDamage(final UPAspectReference<DamageableBaseAspect> damageable,
							   final CollisionData collisionData, final CollisionBaseAspect.Collider collider) {

		final float damage = FIELD_Damage.get();

		float absorbed;
		try (final DamageableBaseAspect damageableBaseAspect = enterContext(damageable)) {
			absorbed = damageableBaseAspect.absorbDamage(getObjectReference(), damage, null);
		}

		if (damage - absorbed > 0.01f){
			if (absorbed > 0) {
				//update damage so it's used up
				FIELD_Damage.set(damage - absorbed);
			}
		}else{
			FIELD_Damage.set(0.0f);
			// The scale here uses the damage before absorption, not what remains.
			float damage_scale = (float) Math.log10(damage) * -0.5f;
			onNoDamageLeft(collisionData, collider, damageable.getObjectReference(), damage_scale);
		}
		return absorbed;
	}

	protected void executeEffect(final CollisionData collisionData, final CollisionBaseAspect.Collider collider,
					final UPObjectReference otherRef, float damage_scale) {

		// Any null argument skips both the visual and the sound effect. The single-argument
		// dealDamage passes nulls, so a projectile used up through it is destroyed without either.
		if(collisionData == null || collider == null || otherRef == null) return;

		final String animation = FIELD_EffectAnimation.get();
		if (animation != null) {
			final UPPhysicalCoreAspect thisPhysical = getCoreAspect();
			final UPVector effectVector = calculateEffectVector(otherRef, thisPhysical, collisionData, collider);
			// Angle from BASE_DIRECTION_VECTOR to the vector pointing from this object to the
			// other, plus a fixed 50 degrees.
			final float angle = UPPhysicalCoreAspect.BASE_DIRECTION_VECTOR.angleDeg(effectVector) + 50f + 0f;

			// FIELD_EffectAnimation decides whether an effect fires and names the effect passed
			// here.
			SERVICE_Effects.get().fireEffect(new DamageEffect(
					thisPhysical.getLocation().getX(), thisPhysical.getLocation().getY(), damage_scale, angle,
					animation, BlendingMode.LIGHTER, 0));
		}

		// The sound plays whether or not an effect animation is configured.
		SERVICE_Sound.get().playSoundEffect(getObjectReference(), FIELD_SoundCollision, getCoreAspect().getLocation());

	}

	private UPVector calculateEffectVector(final UPObjectReference otherRef, final UPPhysicalCoreAspect thisPhysical,
                                final CollisionData collisionData, final CollisionBaseAspect.Collider collider) {
		return inReturningReadOnlyContext(otherRef, other -> {

			final UPPhysicalCoreAspect otherPhysical = other.getCoreAspect();

			return otherPhysical.getLocation().subtract(thisPhysical.getLocation());
		});
	}

	/**
	 * Subclasses overriding this decide what happens when the budget is spent; here the effect is
	 * fired before the object is destroyed.
	 */
	protected void onNoDamageLeft(final CollisionData lastCollisionData, final CollisionBaseAspect.Collider lastCollider,
								  final UPObjectReference lastCollisionOther, float damage_scale){

		executeEffect(lastCollisionData, lastCollider, lastCollisionOther, damage_scale);
		destroySelf(VoidspaceDestructionCauses.PROJECTILE_USED_UP);
	}

	@Override
	protected void onActivationClient() {
		// The info map reads FIELD_Damage itself, so "Base Damage" shows the remaining budget
		// after any absorption.
		subscribeClient(UPCoreAspect.EVENTTYPE_CollectInfoMap, collector -> {
			collector.addInfoFloat("Base Damage", FIELD_Damage);
		});
	}
}

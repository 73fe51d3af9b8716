/*
 * Gives an object the ability to explode and to leave wreckage behind. When DamageableAspect fires
 * its destroyed event, the destroyed handler creates a display wreckage construct and a wreckage
 * object through the DamageService. It moves any parent link over to the wreckage and, if
 * explode-on-destruction is set, fires a cargo-reaction event and then detonates without affecting
 * that wreckage. explode scales the configured strength by intensity, plays the sound and destroys
 * this object. It then pushes and damages ship-type colliders in range and fires explosion and
 * screen-shake effects. delayedExplosion stores a target tick and polls for it on every tick.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.html5engine.shared.abstractFramework.SpriteTypeReference;
import com.elvovel.networking.framework.aspects.CollisionBaseAspect;
import com.elvovel.networking.framework.aspects.CollisionMarkerAspect;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.services.ColliderTypeService;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.AspectRequirement;
import com.elvovel.networking.framework.types.ChildLinkReference;
import com.elvovel.networking.framework.types.DynamicEventHandler0Args;
import com.elvovel.networking.framework.types.InternalEventType2Args;
import com.elvovel.networking.framework.types.SimpleDynamicEventHandler0Args;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.SoundConfiguration;
import com.elvovel.voidspace.shared.VoidspaceDestructionCauses;
import com.elvovel.voidspace.shared.constructs.WreckageConstruct;
import com.elvovel.voidspace.shared.services.DamageService;
import com.elvovel.voidspace.shared.services.SoundEffectService;
import com.elvovel.voidspace.shared.services.effects.EffectsService;
import com.elvovel.voidspace.shared.services.effects.ExplosionEffect;
import com.elvovel.voidspace.shared.services.effects.FireballEffect;
import com.elvovel.voidspace.shared.services.effects.ScreenshakeEffect;

import java.util.Random;

/**
 * Lets an object explode, pushing and damaging nearby objects, and leaves wreckage when the object is destroyed.
 */
public class ExplosiveAspect<T extends ExplosiveAspect<T>> extends UPAspect<T>
{
	/**
	 * Strength lost per unit of distance, so the blast reach is strength divided by this. The
	 * default strength of 500 reaches 5000 units.
	 */
	static final float BLAST_EFFECT_LINEAR_DECAY_RATE = 0.1f;

	/**
	 * Bounds and default for FIELD_Strength: its validator turns null into the default and caps
	 * any other value into this range.
	 */
	private static final float MIN_STRENGTH = 0f;
	private static final float DEFAULT_STRENGTH = 500f;
	private static final float MAX_STRENGTH = 1_000f;
	/**
	 * Push impulse and damage both scale linearly with the strength that reaches a target. For
	 * example, 100 strength at the target gives an impulse of 15,000,000 and 100 damage.
	 */
	private static final float PUSH_FORCE_COEFFICIENT = 150_000f;
	private static final float DAMAGE_COEFFICIENT = 1f;
	/**
	 * Animation scale per unit of strength. The default strength of 500 gives a scale of 40, and
	 * the screen shake uses 3x and 0.2x that, which is 120 and 8.
	 */
	private static final float ANIMATION_SCALE_COEFFICIENT = 0.08f;
	/**
	 * Speed of the random outward kick given to the wreckage before that kick is averaged with the
	 * destroyed object's velocity.
	 */
	private final static float WRECK_BASE_VELOCITY = 50;

	private final SimpleField<SpriteTypeReference> FIELD_WreckageSpriteType = new SimpleField<>(this, SpriteTypeReference.class, null);
	public SpriteTypeReference getWreckageSpriteType() { return FIELD_WreckageSpriteType.get(); }

	/**
	 * When this is null, the wreckage construct uses the sprite aspect's scale instead.
	 */
	private final SimpleField<Float> FIELD_WreckageSpriteScale = new SimpleField<>(this, Float.class, null);
	public Float getWreckageSpriteScale() { return FIELD_WreckageSpriteScale.get(); }

	private final SimpleField<SoundConfiguration> FIELD_SoundExplosion = new SimpleField<>(this, SoundConfiguration.class, null);

	/**
	 * Read only to supply the fallback scale for the wreckage construct.
	 */
	private final AspectRequirement<SpriteAspect> REQ_Sprite = new AspectRequirement<>(this, SpriteAspect.class);
	private final ServiceProvider<ColliderTypeService> SERVICE_ColliderType = ServiceProvider.forAspect(this, ColliderTypeService.class);
	protected final ServiceProvider<SoundEffectService> SERVICE_Sound = ServiceProvider.forAspect(this, SoundEffectService.class);
	private final ServiceProvider<EffectsService> SERVICE_Effects = ServiceProvider.forAspect(this, EffectsService.class);
	private final ServiceProvider<DamageService> SERVICE_Damage = ServiceProvider.forAspect(this, DamageService.class);

	private final SimpleField<Float> FIELD_Strength = new SimpleField<>(this, Float.class, DEFAULT_STRENGTH, value ->
		value == null ? DEFAULT_STRENGTH : UPMath.cap(value, MIN_STRENGTH, MAX_STRENGTH));
	private final SimpleField<Boolean> FIELD_ExplodeOnDestruction = new SimpleField<>(this, Boolean.class, false);

	/**
	 * Universe tick at which a scheduled delayed explosion fires. Null means no explosion is
	 * scheduled.
	 */
	private final SimpleField<Long> FIELD_ExplodeTick = new SimpleField<>(this, Long.class);
	
	/**
	 * Fired on explosions caused by destruction, carrying the strength and the wreckage reference,
	 * before the blast itself runs.
	 */
	public static final InternalEventType2Args<Float, UPObjectReference> EVENTTYPE_ExplosionCargoReaction = new InternalEventType2Args<>();

	private final DynamicEventHandler0Args HANDLER_DelayedExplode = new SimpleDynamicEventHandler0Args(this, this::delayedExplode);

	/**
	 * Runs on destruction. Location, rotation and velocity come from the core aspect captured at
	 * the start, and a single random generator drives both the construct rotation and the wreck's
	 * kick direction.
	 */
	private final DynamicEventHandler0Args HANDLER_Destroyed = new DynamicEventHandler0Args(this)
	{
		@Override
		public void call()
		{
			final UPPhysicalCoreAspect core = getCoreAspect();
			final UPVector curLocation = core.getLocation();
			final float curRotation = core.getRotation();

			final SpriteTypeReference spriteTypeRef = FIELD_WreckageSpriteType.get();
			final boolean willExplode = FIELD_ExplodeOnDestruction.get();
			final Random random = getNewRandomGenerator();

			//create the Wreckage Construct for display purposes
			if (spriteTypeRef != null)
			{
				Float scale = FIELD_WreckageSpriteScale.get();
				if (scale == null)
					scale = getAspect(REQ_Sprite).getScale();
				// The rotation averages a random angle from 0 to 359 with the current rotation.
				// For example, a random 90 and a rotation of 30 give (90+30)/2 = 60.
				new WreckageConstruct(spriteTypeRef, curLocation, (random.nextInt(360) + curRotation) / 2.0f,
						scale, core.getSelfMass(), core.getSelfMass(), core.getVolume());
			}
			else
			{
				final CollisionMarkerAspect collision = getAspectDirect(CollisionMarkerAspect.class);
				if (collision != null)
				{
					float scale = collision.getMaximumCollisionRadius() / 100f;
				}
				else
					WreckageConstruct.getRandomScale();
			}

			// Create wreckage object via the DamageService
			final UPObjectReference wreckRef = SERVICE_Damage.get().createWreckageFor(getObject());
			
			// A parent link on the destroyed object is detached here and reconnected to the
			// wreckage inside the wreckage's context, so the wreckage takes the object's place
			// under the same parent.
			ChildLinkReference<UPAspect> linkRef;
			if (getObject().getCoreAspect().LINK_Parent.isConnected())
			{
				linkRef = getObject().getCoreAspect().LINK_Parent.getTarget();
				TypeAccessHelper.forceDisconnect(getObject().getCoreAspect().LINK_Parent, getObject().getCoreAspect().LINK_Parent.getTarget());
			} else {
				linkRef = null;
			}

			final ChildLinkReference<UPAspect> reference = linkRef;
			
			// Velocity, parent link and fireball are set up inside the wreckage object's context.
			ExplosiveAspect.this.inContext(wreckRef, (UPObject wreckageObject) -> {
				final UPPhysicalCoreAspect wreckCore = wreckageObject.getCoreAspect();
				
				final UPVector dir = new UPVector(0f, 1f).rotateDeg(random.nextInt(360));
				// The new velocity averages the old velocity with a 50-unit kick in a random
				// direction. For example, old (100, 0) plus kick (0, 50) gives (50, 25).
				wreckCore.setVelocity(core.getVelocity().add(dir.multiply(WRECK_BASE_VELOCITY)).divide(2));

				if (reference != null)
					TypeAccessHelper.forceConnect(wreckCore.LINK_Parent, reference);

				// Fireball on the wreckage when the device is going to explode
				if (willExplode)
				{
					FireballEffect fireballEffect = new FireballEffect(wreckCore.getLocation().x, wreckCore.getLocation().y,
							3, 3, 0.09f, wreckageObject.getReference());
					SERVICE_Effects.get().fireEffect(fireballEffect);
				}
			} );

			// Explode the device if it can explode
			if (willExplode)
			{
				// Passing the wreckage reference keeps the blast from pushing or damaging this
				// object's own wreckage.
				fireEvent(EVENTTYPE_ExplosionCargoReaction, FIELD_Strength.get(), wreckRef);
				explode(1f, wreckRef);
			}
		}
	};

	/**
	 * Schedules a full-intensity explode ticksUntil ticks from now by subscribing the per-tick
	 * handler. Calling this again overwrites the target tick.
	 */
	void delayedExplosion(int ticksUntil) {
		
		subscribe(EVENTTYPE_SystemEvery1Ticks, HANDLER_DelayedExplode);
		FIELD_ExplodeTick.set(getUniverseTick() + ticksUntil);
		
	}
	
	/**
	 * Polled on every tick. It unsubscribes when no tick is set, or when the target tick has been
	 * reached, in which case it also explodes.
	 */
	private void delayedExplode() {
		
		var explodeTick = FIELD_ExplodeTick.get();
		
		if (explodeTick == null) {
			unsubscribe(EVENTTYPE_SystemEvery1Ticks, HANDLER_DelayedExplode);
			return;
		}

		if (getUniverseTick() >= explodeTick) {
			unsubscribe(EVENTTYPE_SystemEvery1Ticks, HANDLER_DelayedExplode);
			explode(1f);
			return;
		}
		
	}

	public ExplosiveAspect(Simulator simulator)
	{
		super(simulator);
	}

	/**
	 * The two public overloads default the damage source to this object and the wreck reference to
	 * null.
	 */
	public void explode(UPObjectReference damageSource, Float intensity)
	{
		explode(damageSource, intensity, null);
	}

	public void explode(Float intensity)
	{
		explode(intensity, null);
	}

	public void explode(Float intensity, UPObjectReference wreckRef)
	{
		explode(getObjectReference(), intensity, wreckRef);
	}

	/**
	 * A null intensity means full strength, and zero or less cancels the explosion. Any other
	 * intensity is capped to the range 0.1 to 1. For example, intensity 0.5 with strength 500
	 * gives 250, which reaches 2500 units.
	 */
	private void explode(UPObjectReference damageSource, Float intensity, UPObjectReference wreckRef)
	{
		if (intensity == null) intensity = 1f;
		else if (intensity <= 0f) return;
		else intensity = UPMath.cap(intensity, 0.1f, 1);
		final float strength = FIELD_Strength.get() * intensity;
		
		// The core aspect and the center are read before destroySelf and reused afterwards for the
		// collider search and the effects.
		final UPPhysicalCoreAspect thisPhysical = getCoreAspect();
		final UPVector explosionCenter = thisPhysical.getLocation();
		final float maxDistance = strength / BLAST_EFFECT_LINEAR_DECAY_RATE;
		
		SERVICE_Sound.get().playSoundEffect(getObjectReference(), FIELD_SoundExplosion, getAspectDirect(UPPhysicalCoreAspect.class).getLocation());
		destroySelf(VoidspaceDestructionCauses.EXPLOSION);
		
		// Only SHIP-type colliders within maxDistance are visited. The exploding object, objects
		// without a collision aspect and the given wreckage are skipped.
		SERVICE_ColliderType.get().iterateObjectsInRadius(explosionCenter, maxDistance, "SHIP", ref -> {
			final UPObjectReference affectedRef = ref;
			if (affectedRef.equals(thisPhysical.getObjectReference())) return;
			if (!hasAspectForSuperclass(affectedRef, CollisionBaseAspect.class)) return;
			if (wreckRef != null && affectedRef.equals(wreckRef)) return; //own wreckage is not affected
			applyBlastWaveEffect(getCoreAspect(affectedRef), explosionCenter, strength, maxDistance, damageSource);
		});

		// Animations
		final float animationScale = ANIMATION_SCALE_COEFFICIENT * strength;
		// The last argument tells the effect whether a wreck reference was given.
		final ExplosionEffect effect = new ExplosionEffect(explosionCenter.x, explosionCenter.y, animationScale, wreckRef != null);
		SERVICE_Effects.get().fireEffect(effect);		
		ScreenshakeEffect shakeEffect = new ScreenshakeEffect(explosionCenter.x, explosionCenter.y, 3 * animationScale, 0.2f * animationScale);
		SERVICE_Effects.get().fireEffect(shakeEffect);
	}

	/**
	 * Pushes the target away from the center, then damages it if it has a damageable aspect. Both
	 * effects are proportional to the strength left at the target's location.
	 */
	private void applyBlastWaveEffect(final UPAspectReference<UPPhysicalCoreAspect> affectedPhysicalRef,
										final UPVector explosionCenter, final float strengthAtCenter, final float maxDistance,
										final UPObjectReference damageSource)
	{
		Dev.checkNotNull(affectedPhysicalRef);
		Dev.checkNotNull(explosionCenter);
		Dev.check(maxDistance >= 0);
		
		// Non existent explosion
		if (strengthAtCenter <= 0) return;
		
		float strengthAtLocation;
		try (UPPhysicalCoreAspect affectedPhysical = enterContext(affectedPhysicalRef)) {
			
			//blast strength decays with the squared distance
			final UPVector location = affectedPhysical.getLocation();
			final float distance2 = explosionCenter.distance2(location);
			if (distance2 > maxDistance * maxDistance) return;
			// The factor is 1 - d²/(max/2)², capped to 0..1, so it falls to zero at half of
			// maxDistance. With strength 500 and max 5000, a target at distance 1250 gets 1 -
			// 1,562,500/6,250,000 = 0.75, which is 375.
			float initialBlast = distance2 / ((maxDistance/2) * (maxDistance/2));
			float blastFactor = 1 - initialBlast;
			blastFactor = UPMath.cap(blastFactor, 0, 1);
			strengthAtLocation = UPMath.cap(strengthAtCenter * blastFactor, 0, strengthAtCenter);
			
			//affected by a linear impulse
			final float pushForce = PUSH_FORCE_COEFFICIENT * strengthAtLocation;
			UPVector directionVector = location.subtract(explosionCenter);
			// A target exactly at the center gets a pseudo-random direction seeded from the tick
			// and its uid, because a zero vector has no direction to normalise.
			if (directionVector.isZero()) {
				var random = new Random(getUniverseTick() + affectedPhysical.getUid().hashCode());
				directionVector = new UPVector(random.nextFloat() - 0.5f, random.nextFloat() - 0.5f);
			}
			final UPVector pushMomentum = directionVector.norm().multiply(pushForce);
			affectedPhysical.applyLinearImpulse(pushMomentum, affectedPhysical.getLocation());
		}
			
		//damage
		final UPAspectReference<DamageableBaseAspect> damageableRef = getAspectForSuperclass(affectedPhysicalRef, DamageableBaseAspect.class);
		if (damageableRef == null) return;
		
		final UPObjectReference causingObj = Dev.withDefault(damageSource, getObjectReference());
		try (DamageableBaseAspect damageable = enterContext(damageableRef))
		{
			final float damage = DAMAGE_COEFFICIENT * strengthAtLocation;
			damageable.absorbDamage(causingObj, damage, VoidspaceDestructionCauses.EXPLOSION);
		}

	}


	/**
	 * Subscribes the destroyed handler, so wreckage creation and explosion on destruction follow
	 * from DamageableAspect's destroyed event.
	 */
	@Override
	public void onConstruction()
	{
		super.onConstruction();
        subscribe(DamageableAspect.EVENTTYPE_Destroyed, HANDLER_Destroyed);
    }
}

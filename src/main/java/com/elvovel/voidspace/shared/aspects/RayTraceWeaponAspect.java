/*
 * Gives an object a beam weapon that hits instantly along a ray. canFire checks for an owner and
 * for no active shot, then spends ammo and a full energy charge when the object has those
 * storages. fireInternal runs shoot in the object's context. shoot places the weapon at its mount
 * marker, ray-casts from there out to the configured distance, sorts the hits by distance and
 * passes a shrinking damage budget through them. The shot's start point, end point and firing flag
 * are fields that RayTraceWeaponGraphics reads to draw the beam. A handler polled every five ticks
 * clears the firing state once the shot duration has passed, which lets canFire pass again.
 */
package com.elvovel.voidspace.shared.aspects;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.html5engine.client.framework.BlendingMode;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.html5engine.shared.abstractFramework.SpriteTypeReference;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.aspects.SlotAspect;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.ChildLinkReference;
import com.elvovel.networking.framework.types.DynamicEventHandler0Args;
import com.elvovel.networking.framework.types.FieldMonitor;
import com.elvovel.networking.framework.types.GraphicComponentDefinition;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPCoreAspect;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.SoundConfiguration;
import com.elvovel.voidspace.shared.lighting.LightWrapper;
import com.elvovel.voidspace.shared.services.LightingService;
import com.elvovel.voidspace.shared.services.MessageService;
import com.elvovel.voidspace.shared.services.effects.DamageEffect;
import com.elvovel.voidspace.shared.services.effects.EffectsService;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * An aspect that allows an object to shoot a laser (or other effect that obeys ray tracing).
 */
public class RayTraceWeaponAspect<T extends RayTraceWeaponAspect<T>> extends WeaponAspect<T> {
	
	/**
	 * Created lazily on the first shot; shotEnded destroys every light held here and empties the
	 * list.
	 */
	private List<LightWrapper> lights; //This one is here just to make it so it will properly clean itself up at the end of the shot
	/**
	 * Hits gathered by reportRayFixture during one ray cast, in whatever order they are reported;
	 * dealDamage sorts them and shoot clears the list after every shot.
	 */
	private List<RayTraceCollisionData> rayTraceFoundObjects;

	final SimpleField<SpriteTypeReference> FIELD_ShotSprite = new SimpleField<>(this,
			SpriteTypeReference.class, new SpriteTypeReference("Laser1"));
	
	final SimpleField<Float> FIELD_ShotSpriteWidthScale = new SimpleField<>(this, Float.class, 1f);
	final SimpleField<Float> FIELD_ShotSpriteOpacity = new SimpleField<>(this, Float.class, 1f);
	final SimpleField<String> FIELD_ShotSpriteBlendingMode = new SimpleField<>(this, String.class, BlendingMode.DEFAULT.toString(), (v) -> {
		Dev.checkNotNull(v);
		Dev.checkNotNull(BlendingMode.valueOf(v));
		return v;
	});
	final SimpleField<Float> FIELD_Distance = new SimpleField<>(this, Float.class, 400f);
	/**
	 * Milliseconds; this is both how long the beam stays active and the minimum gap between shots,
	 * because canFire refuses while FIELD_Firing is true.
	 */
	final SimpleField<Float> FIELD_ShotDuration = new SimpleField<>(this, Float.class, 2000f);
	final SimpleField<Float> FIELD_Damage = new SimpleField<>(this, Float.class, 40f);
	/**
	 * Milliseconds of delay before, and length of, the beam's fade-out; RayTraceWeaponGraphics
	 * converts both to seconds.
	 */
	final SimpleField<Integer> FIELD_FadeOutDelay = new SimpleField<>(this, Integer.class, 250);
	final SimpleField<Integer> FIELD_FadeOutDuration = new SimpleField<>(this, Integer.class, 500);
	final SimpleField<Boolean> FIELD_Firing = new SimpleField<>(this, Boolean.class, false);
	public final FieldMonitor<Boolean> MONITOR_Firing = FIELD_Firing.getMonitor();
	/**
	 * Start and end of the last shot in world coordinates, set by fireShot and read by the
	 * graphics component; both stay null until the first shot.
	 */
	final SimpleField<UPVector> FIELD_ShotStartVector = new SimpleField<>(this, UPVector.class, null);
	final SimpleField<UPVector> FIELD_ShotEndVector = new SimpleField<>(this, UPVector.class, null);
	
	private final GraphicComponentDefinition<RayTraceWeaponGraphics> GRAPHICS =
			new GraphicComponentDefinition<>(this, RayTraceWeaponGraphics.class);

	private final SimpleField<SoundConfiguration> FIELD_SoundFireWeapon = new SimpleField<>(this, SoundConfiguration.class, null);
	private final SimpleField<Long> FIELD_FiringEndsAtTick = new SimpleField<>(this, Long.class, null);
	private final SimpleField<Boolean> FIELD_PositionIsSetToMarker = new SimpleField<>(this, Boolean.class, false, FieldValidators.notNull());
	/**
	 * Decided once in onConstruction from which storage aspects the object has; null before that,
	 * so it must not be read earlier.
	 */
	private final SimpleField<Boolean> FIELD_UseEnergy = new SimpleField<>(this, Boolean.class, null);
	private final SimpleField<Boolean> FIELD_UseAmmo = new SimpleField<>(this, Boolean.class, null);
	
	private final ServiceProvider<MessageService> SERVICE_Message = ServiceProvider.forAspect(this, MessageService.class);
	private final ServiceProvider<EffectsService> SERVICE_Effects = ServiceProvider.forAspect(this, EffectsService.class);
	private final ServiceProvider<LightingService> SERVICE_Lighting = ServiceProvider.forAspect(this, LightingService.class);
	
	public RayTraceWeaponAspect(Simulator simulator) {
		super(simulator);
	}

	@Override
	public void onConstruction() {
		super.onConstruction();
		FIELD_UseEnergy.set(hasAspect(getObjectReference(), IndependentEnergyStorageAspect.class));
		FIELD_UseAmmo.set(hasAspect(getObjectReference(), InventoryStorageAspect.class));
	}

	@Override
	protected void subscribeStaticEventHandlers() {
		super.subscribeStaticEventHandlers();
		subscribeStatic(SlotAspect.EVENTTYPE_ConnectedInSlot, HANDLER_ConnectedInSlot);
		subscribeStatic(SlotAspect.EVENTTYPE_DisconnectedFromSlot, HANDLER_DisconnectedFromSlot);
	}

	@Override
	public void startFiring(UPObjectReference target) {
	}

	@Override
	public void stopFiring(UPObjectReference target) {
	}

	@Override
	public boolean canFire(UPObjectReference target) {
		// The checks run in this order so that checkFireCondition, which spends resources, is only
		// reached when there is an owner and no shot is active.
		if(getOwner() == null) return false;
		if(FIELD_Firing.get()) return false;
		if(!checkFireCondition()) return false;
		return true;
	}

	@Override
	public void fireInternal(UPObjectReference target) {
		inContext(getObjectReference(), (self) -> shoot());
	}

	/**
	 * Has side effects: it draws energy and removes one ammo item, so calling canFire spends
	 * resources. Ammo is looked up first, and neither resource is spent unless both checks pass.
	 */
	private boolean checkFireCondition() {
		InventoryStorageAspect inventoryStorageAspect = null;
		UPAspectReference<UPPhysicalCoreAspect> stack = null;
		if(FIELD_UseAmmo.get()) {
			inventoryStorageAspect = getAspectDirect(InventoryStorageAspect.class);
			stack =inventoryStorageAspect.getFirstItem();
			if(stack == null) {
				SERVICE_Message.get().sendSystemMessage(getCoreAspect().getInfoName()+" is out of ammo - you need to reload",getReference());
				return false;
			}
		}
		if(FIELD_UseEnergy.get()) {
			IndependentEnergyStorageAspect storage = getObject().getAspect(IndependentEnergyStorageAspect.class);
			// Requests the whole capacity, so firing succeeds only when the storage is full, and a
			// successful shot empties it.
			float requestedEnergy = storage.getCapacity();
			float drawnEnergy = storage.drawEnergy(requestedEnergy, false);
			if(requestedEnergy > drawnEnergy) {
				// Lasers require a fully charged storage to fire.
				return false;
			}
		}
		// Ammo is removed only here, after the energy check has passed, using the stack found
		// above.
		if(FIELD_UseAmmo.get()) {
			inventoryStorageAspect.removeItem(stack.getObjectReference(), 1, true);
		}

		return true;
	}

	private void shoot() {
		if (rayTraceFoundObjects == null) {
			rayTraceFoundObjects = new LinkedList<>();
		}
		if (lights == null) {
			lights = new LinkedList<>();
		}

		// Pooled vectors are borrowed per shot and returned in the finally block even if fireShot
		// throws; the hit list is cleared there too, so the next ray cast starts empty.
		final Vector2 startVector = pools().obtain(Vector2.class);
		final Vector2 endVector = pools().obtain(Vector2.class);
		final Vector2 dirVector = pools().obtain(Vector2.class);

		try {
			fireShot(startVector, endVector, dirVector);
		} finally {
			rayTraceFoundObjects.clear();
			pools().free(startVector);
			pools().free(endVector);
			pools().free(dirVector);
		}

		// Converts the duration to ticks and truncates the sum; e.g. at tick 1000 with 2000 ms and
		// 20 ms per tick, firing ends at tick 1100.
		FIELD_FiringEndsAtTick.set((long)(getUniverseTick() + FIELD_ShotDuration.get() / FrameworkSettings.msPerTick));
		FIELD_Firing.set(true);
		SERVICE_Sound.get().playSoundEffect(getObjectReference(), FIELD_SoundFireWeapon, getCoreAspect().getLocation());
		// The handler is only polled every five ticks, so the shot can end up to five ticks after
		// FIELD_FiringEndsAtTick.
		subscribe(EVENTTYPE_SystemEvery5Ticks, HANDLER_CheckShotEnded);

        // Firing wears the weapon down
        SERVICE_Damage.get().wearAndTearOn(getOwner(), getObjectReference());
	}

	private void fireShot(Vector2 startVector, Vector2 endVector, Vector2 dirVector) {
		// Receives the sprite type and the mount marker; placement, ray cast and damage all happen
		// inside this callback.
		findConnection((spriteType, marker) -> {
			UPPhysicalCoreAspect physical = getCoreAspect();
			// Puts the weapon's own body on the marker, offset by half the sprite's width and
			// height, with the marker's y negated.
			physical.setLocation(new UPVector(
					marker.x - spriteType.getWidth() / 2.0f,
					-marker.y + spriteType.getHeight() / 2.0f
			));

			physical.setRotation(marker.getRotation());

			FIELD_PositionIsSetToMarker.set(true);

			// Compute the shot's start point and direction from the marker, relative to the ship.
			UPVector shipLocation = inReturningReadOnlyContext(getOwnerPhysicalAspect(), (o) -> o.getLocation());
			Float shipRotation = inReturningReadOnlyContext(getOwnerPhysicalAspect(), (o) -> o.getRotation());
			marker.calculatePosition(startVector, shipLocation, shipRotation, spriteType, 1.0f);

			float shotRotation = marker.calculateRotation(shipRotation);
			// The direction is (0, distance) rotated counterclockwise by the shot angle; with 400
			// and 90 degrees it becomes (-400, 0), and endVector is the start plus this.
			dirVector.set(0f, FIELD_Distance.get()).rotateDeg(shotRotation);

			endVector.set(startVector).add(dirVector);

			FIELD_ShotStartVector.set(UPUtils.toUPVector(startVector));

			// Under Box2D's callback convention, reportRayFixture returning 1 keeps the ray at
			// full length, so every matching fixture along it is recorded, not only the nearest.
			getPhysicsWorld().rayCastWithFactor(
					(fixture, point, normal, fraction) -> reportRayFixture(fixture, point),
					startVector,
					endVector);

			//Now if any of the above colided with anything, we need to calculate who (or what is closer to us) and make that into
			// our destination of our raycast shot.
			RayTraceCollisionData stoppedBy = dealDamage(FIELD_ShotStartVector.get(), rayTraceFoundObjects, dirVector);
			// With no stopping hit the beam runs to full range; otherwise it ends at the hit that
			// used up the damage or had nothing to damage.
			if (stoppedBy == null) {
				FIELD_ShotEndVector.set(UPUtils.toUPVector(endVector));
			} else {
				FIELD_ShotEndVector.set(stoppedBy.collisionPoint);
			}
		});
	}

	/**
	 * Sorts the hits nearest-first by squared distance from the shot start, then passes a damage
	 * budget through them in that order. An object with an asteroid collision aspect takes the
	 * whole remaining budget. A damageable object takes what absorbDamage returns, and one with
	 * neither aspect stops the beam. E.g. with 40 damage, a hull absorbing 15 leaves 25 for the
	 * next hit; if that hit absorbs 25, the beam stops there and that hit is returned. Returns
	 * null when nothing stopped the beam.
	 */
	private RayTraceCollisionData dealDamage(final UPVector shipLocation, List<RayTraceCollisionData> references, final Vector2 dirVector) {
		if (references.isEmpty()) return null;

		Collections.sort(references, new Comparator<RayTraceCollisionData>() {
			@Override
			public int compare(RayTraceCollisionData o1, RayTraceCollisionData o2) {
				float distance1 = shipLocation.distance2(o1.collisionPoint);
				float distance2 = shipLocation.distance2(o2.collisionPoint);
				return Float.compare(distance1, distance2);
			}
		});

		float damage = FIELD_Damage.get();
		// nor() normalizes the pooled dirVector in place; fireShot no longer needs its length
		// after this call.
		UPVector dirUpVector = UPUtils.toUPVector(dirVector.nor());

		for (RayTraceCollisionData data : references) {
			final float damageToDeal = damage;
			Float damageDealt = inReturningContext(data.object, (o) -> {
				AsteroidCollisionEffectAspect<?> asteroidCollisionEffect = o.getAspectForSuperclass(AsteroidCollisionEffectAspect.class);
				if (asteroidCollisionEffect != null) {
					asteroidCollisionEffect.receiveDamage(damageToDeal, data.collisionPoint, dirUpVector);
					return damageToDeal;
				}
				DamageableBaseAspect<?> damageableAspect = o.getAspectForSuperclass(DamageableBaseAspect.class);
				if (damageableAspect != null) {
					return damageableAspect.absorbDamage(getObject().getParentReference(), damageToDeal, null);
				}
				return null;
			});

			// The effect plays for every hit the beam reaches, including the one that stops it.
			playDamageEffect(shipLocation, data);

			if (damageDealt == null) return data;

			damage -= damageDealt;
			if (damage <= 0f) return data;
		}
		return null;
	}

	/**
	 * Shield hits get no effect. The effect point is pulled one unit back from the hit toward the
	 * shot start: for a hit 101 units away the ratio is 100/101, which places it 100 units out.
	 */
	private void playDamageEffect(UPVector shipLocation, RayTraceCollisionData data) {
		if (data.shield) return;

		UPVector effectVector = data.collisionPoint.subtract(shipLocation);
		float length = effectVector.length();
		float ratio = (length - 1f) / length;

		effectVector = effectVector.scale(ratio);

		float angle = (UPPhysicalCoreAspect.BASE_DIRECTION_VECTOR.angleDeg(effectVector) + 50f) + 0f;

		SERVICE_Effects.get().fireEffect(new DamageEffect(
				shipLocation.x + effectVector.x,
				shipLocation.y + effectVector.y,
				-0.5f,
				angle,
				"PlasmaHullHit",
				BlendingMode.LIGHTER,
				300f
		));
	}

	/**
	 * Destroys any lights held, clears the firing state so canFire can pass again, and stops the
	 * polling handler.
	 */
	private void shotEnded() {
		if (lights != null) {
			for (LightWrapper wrapper : lights) {
				SERVICE_Lighting.get().destroyLight(wrapper);
			}
			lights.clear();
		}
		FIELD_Firing.set(false);
		FIELD_FiringEndsAtTick.set(null);
		unsubscribe(EVENTTYPE_SystemEvery5Ticks, HANDLER_CheckShotEnded);
	}
	
	@Override
	public void readWeaponUsageData(WeaponUsageData outUsageData) {
		outUsageData.halfFacingAngle = FIELD_HalfFacingAngle.get();
		if(FIELD_UseAmmo.get()) {
			// A weapon that uses ammo is reported as a launcher, with its inventory as the
			// launcher storage.
			outUsageData.isLauncher = true;
			outUsageData.launcherStorage = getAspect(InventoryStorageAspect.class);
		}
		outUsageData.maximumRange = FIELD_Distance.get();
		outUsageData.minimumRange = 0f;
		// The beam hits in the same step it fires, so its travel speed is reported as the largest
		// float.
		outUsageData.speed = Float.MAX_VALUE;
		
		// With the defaults, 40 damage every 2000 ms gives 20 damage per second.
		Float damage = FIELD_Damage.get();
		Float delay = FIELD_ShotDuration.get();
		if (damage != null && delay != null) {
			// Laser damage occurs as soon as it starts, then can't damage anything for `delay` (ms).
			// So the DPS is the damage per `delay`.
			outUsageData.damagePerSecond = (damage / delay) * 1000f;
		}
	}

	/*
	Ray cast callback
	 */

	private float reportRayFixture(Fixture fixture, Vector2 point) {
		// Category bit 4 marks shields, bit 1 marks physical bodies
		boolean shield = (fixture.getFilterData().categoryBits & 4) != 0;
		boolean physical = (fixture.getFilterData().categoryBits & 1) != 0;
		// Fixtures in neither category are ignored; returning -1 tells Box2D to skip this fixture
		// and keep casting.
		if (!physical && !shield) return -1f;

		Object userData = fixture.getBody().getUserData();
		// Only bodies whose user data is an object reference are recorded; all other bodies are
		// skipped the same way.
		if (!(userData instanceof UPObjectReference)) return -1f;
		// scl converts the hit point from physics units to world units in place before it is
		// stored.
		rayTraceFoundObjects.add(new RayTraceCollisionData((UPObjectReference) userData, UPUtils.toUPVector(point.scl(FrameworkSettings.box2dInvFactor)), shield));

		return 1f;
	}

	/*
	When the aspect is activated on the client, collect the info.
	 */

	@Override
	protected void onActivationClient() {
		subscribeClient(UPCoreAspect.EVENTTYPE_CollectInfoMap, (collector) -> {
			collector.addInfoFloat("Damage", FIELD_Damage);
			// With the default range of 400, the info shows 30.48 meters.
			collector.addInfoFloat("Range", FIELD_Distance, 0.0762f, "meters");
			collector.addInfoFloat("Repeat delay", FIELD_ShotDuration, "ms");
		});

		super.onActivationClient();
	}
	
	/*
	Event Handlers
	 */

	private final StaticEventHandler1Args<ChildLinkReference> HANDLER_ConnectedInSlot = new StaticEventHandler1Args<ChildLinkReference>(this) {
		@Override
		public void call(ChildLinkReference link) {
			// Clears the flag that fireShot sets after moving the weapon onto its marker, whenever
			// the slot connection changes.
			FIELD_PositionIsSetToMarker.set(false);
		}
	};

	private final StaticEventHandler1Args<ChildLinkReference> HANDLER_DisconnectedFromSlot = new StaticEventHandler1Args<ChildLinkReference>(this) {
		@Override
		public void call(ChildLinkReference link) {
			FIELD_PositionIsSetToMarker.set(false);
		}
	};

	private final DynamicEventHandler0Args HANDLER_CheckShotEnded = new DynamicEventHandler0Args(this) {

		@Override
		public void call() {
			// If the end tick is already null, for example after shotEnded has run, the handler
			// unsubscribes itself; otherwise it ends the shot once the universe tick reaches the
			// target.
			Long targetTick = FIELD_FiringEndsAtTick.get();
			if (targetTick == null) {
				RayTraceWeaponAspect.this.unsubscribe(EVENTTYPE_SystemEvery5Ticks, this);
				return;
			}
			if (targetTick <= getUniverseTick()) {
				shotEnded();
			}
		}

	};

	/**
	 * A small structure that defines a ray tracing collision on an object.
	 */
	private static class RayTraceCollisionData {
		private final UPObjectReference object;
		private final UPVector collisionPoint;
		/**
		 * True when the hit fixture has category bit 4; such hits still take damage but get no
		 * visual effect.
		 */
		private final boolean shield;

		private RayTraceCollisionData(UPObjectReference object, UPVector collisionPoint, boolean shield) {
			this.object = object;
			this.collisionPoint = collisionPoint;
			this.shield = shield;
		}
	}
	
}

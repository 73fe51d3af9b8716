/*
 * Provides the shared behaviour of a weapon that is linked into a slot of a parent object. Fire
 * requests arrive as events and go through `fire`: the subclass check in `canFire` comes first,
 * then an optional draw of one fluid unit, then the subclass's `fireInternal`. Subclasses describe
 * themselves by filling a `WeaponUsageData`, which the client reads once on activation to publish
 * a DPS info entry. The positioning helpers turn the weapon's integer slot key into the matching
 * "weaponSlot" vector marker on the parent's sprite. That marker is cached until the parents
 * change, and from it the helpers derive a shot location, rotation and velocity from the parent's
 * physical state.
 */
package com.elvovel.voidspace.shared.aspects;

import com.badlogic.gdx.math.Vector2;
import com.elvovel.common.shared.callable.Callable2Args;
import com.elvovel.common.shared.callable.Callable3Args;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.html5engine.shared.abstractFramework.Marker;
import com.elvovel.html5engine.shared.abstractFramework.MarkerVector;
import com.elvovel.html5engine.shared.abstractFramework.SpriteType;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.aspects.SlotAspect;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.Cache;
import com.elvovel.networking.framework.types.ChildLinkReference;
import com.elvovel.networking.framework.types.NetworkEventType1Args;
import com.elvovel.networking.framework.types.RunningEventType1Args;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPCoreAspect;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.services.DamageService;
import com.elvovel.voidspace.shared.services.MessageService;
import com.elvovel.voidspace.shared.services.SoundEffectService;

public abstract class WeaponAspect<T extends WeaponAspect<T>> extends UPAspect<T> {

	private static final String GUN_MARKER_TYPE = "weaponSlot";

	/**
	 * Filled in by subclasses through `readWeaponUsageData`. Left untouched, it means zero range,
	 * no DPS entry, unlimited speed and not a launcher.
	 */
	public static class WeaponUsageData {
		UPAspectReference<InventoryStorageAspect> launcherStorage;
		Float damagePerSecond = null;
		float minimumRange = 0;
		float maximumRange = 0;
		float halfFacingAngle = 0;
		float speed = Float.MAX_VALUE;
		boolean isLauncher = false;

		WeaponUsageData() {
		}

		/**
		 * @param distance2 distance squared from the target
		 * @return whether or not the target is in the set range for this weapon
		 */
		public boolean isInRangeSq(float distance2) {
			// Squares the bounds instead of taking a root of the distance. With a range of
			// 10..100, a distance2 of 400 (20) passes and 10201 (101) fails.
			return distance2 >= minimumRange * minimumRange && distance2 <= maximumRange * maximumRange;
		}

		/**
		 * @param distance distance from the target
		 * @return whether or not the target is in the set range for this weapon
		 */
		public boolean isInRange(float distance) {
			return distance >= minimumRange && distance <= maximumRange;
		}
	}

	public static final NetworkEventType1Args<UPObjectReference> EVENTTYPE_FireStarted = new NetworkEventType1Args<>(UPObjectReference.class);
	public static final NetworkEventType1Args<UPObjectReference> EVENTTYPE_FireStopped = new NetworkEventType1Args<>(UPObjectReference.class);
	/**
	 * A running event bracketed by the started and stopped events above;
	 * `subscribeStaticEventHandlers` routes these to `fire`, `startFiring` and `stopFiring`.
	 */
	public static final RunningEventType1Args<UPObjectReference> EVENTTYPE_Fire = new RunningEventType1Args<>(EVENTTYPE_FireStarted, EVENTTYPE_FireStopped, UPObjectReference.class);

	/**
	 * Half-width of the facing cone, defaulting to 7.5; the validator rejects values that are not
	 * greater than zero.
	 */
	protected final SimpleField<Float> FIELD_HalfFacingAngle = new SimpleField<>(this, Float.class, 7.5f, FieldValidators.greaterThanZero());

	final ServiceProvider<MessageService> SERVICE_Message = ServiceProvider.forAspect(this, MessageService.class);
	final ServiceProvider<DamageService> SERVICE_Damage = ServiceProvider.forAspect(this, DamageService.class);

	/**
	 * Holds a single marker result from `findMarker`, so the sprite's marker list is not scanned
	 * on every shot.
	 */
	private final Cache<MarkerVector> CACHE_Marker = new Cache<>(this);

	protected final ServiceProvider<SoundEffectService> SERVICE_Sound = ServiceProvider.forAspect(this, SoundEffectService.class);

	protected WeaponAspect(Simulator simulator) {
		super(simulator);
	}

	@Override
	protected void subscribeStaticEventHandlers() {
		super.subscribeStaticEventHandlers();

		subscribeStatic(EVENTTYPE_Fire, this::fire);
		subscribeStatic(EVENTTYPE_FireStarted, this::startFiring);
		subscribeStatic(EVENTTYPE_FireStopped, this::stopFiring);

		// A new parent can mean a different sprite or slot index, so the cached marker must be
		// dropped and searched again.
		subscribeStatic(UPPhysicalCoreAspect.EVENTTYPE_ParentsChanged, list -> CACHE_Marker.clear());
		subscribeStatic(SlotAspect.EVENTTYPE_DisconnectedFromSlot, this::onDisconnectedFromSlot);
	}

	private void onDisconnectedFromSlot(ChildLinkReference<?> link) {
		//Stop running fire-events upon unequip
		stopRunningEvent(getObjectReference(), EVENTTYPE_Fire, null);
	}

	public abstract void readWeaponUsageData(WeaponUsageData data);

	/**
	 * Order matters: `canFire` runs before any fluid is consumed, so rejected shots cost nothing.
	 * Objects without a fluid consumption aspect fire without any cost.
	 */
	public final void fire(UPObjectReference target) {
		if (!canFire(target)) {
			return;
		}

		FluidConsumptionBaseAspect<?> fluidConsumptionAspect = getObject().getAspectForSuperclass(FluidConsumptionBaseAspect.class);
		if (fluidConsumptionAspect != null) {
			// Draws one unit per shot; on failure the pilot is messaged and `fireInternal` is
			// skipped.
			boolean consumptionSuccessful = fluidConsumptionAspect.consume(1);
			if (!consumptionSuccessful) {

				//if the ship has no fuel we have to notify the pilot that he is out of fuel
				SERVICE_Message.get().sendSystemMessage(getCoreAspect().getInfoName() + " is out of fuel.", getReference());
				return;
			}
		}

		fireInternal(target);

	}

	public abstract boolean canFire(UPObjectReference target);

	protected abstract void fireInternal(UPObjectReference target);

	/**
	 * Resolves the topmost parent, not the direct slot holder, and flags through
	 * `Dev.checkNotNull` when that parent has no physical aspect.
	 */
	protected UPAspectReference<UPPhysicalCoreAspect> getOwnerPhysicalAspect() {
		final UPObjectReference ownerRef = getCoreAspect().getTopParentObject();
		final UPAspectReference<UPPhysicalCoreAspect> ownerPhysical = getAspect(ownerRef, UPPhysicalCoreAspect.class);
		Dev.checkNotNull(ownerPhysical, "Unable to locate the parent's physical aspect");
		return ownerPhysical;
	}

	protected UPObjectReference getOwner() {
		return getCoreAspect().getTopParentObject();
	}

	/**
	 * Only acts when the parent link points at a `WeaponSlotAspect`; the link key must be the
	 * Integer slot index, and null or other key types throw. A missing sprite aspect, an
	 * uninitialized sprite type or a missing marker end the call without invoking the callback.
	 */
	protected void findConnection(Callable2Args<SpriteType, MarkerVector> callable) {

		final ChildLinkReference<?> childLinkReference = getCoreAspect().LINK_Parent.getTarget();
		if (!isAspectSubclassOf(childLinkReference.aspectReference, WeaponSlotAspect.class)) {
			return; // not a slotted weapon
		}
		if (childLinkReference.getKey() instanceof Integer) {
			final int targetIndex = (int) childLinkReference.getKey();
			// The callback runs while the parent's context is still entered; the
			// try-with-resources block leaves it afterwards.
			try (final UPObject owner = enterContext(childLinkReference.aspectReference.getObjectReference())) {
				final SpriteAspect ownerSpriteAsp = owner.getAspect(SpriteAspect.class);
				if (ownerSpriteAsp == null) {
					return; // not a ship?
				}
				final SpriteType ownerSpriteType = ownerSpriteAsp.getSpriteType();
				if (ownerSpriteType == null) {
					return; // not initialized
				}
				final MarkerVector foundMarker = findMarker(targetIndex, ownerSpriteType);

				if (foundMarker != null) {
					callable.call(ownerSpriteType, foundMarker);
				}
			}
		} else if (childLinkReference.getKey() == null) {
			throw new IllegalStateException("Unrecognized key-type: null");
		} else {
			throw new IllegalStateException("Unrecognized key-type " + childLinkReference.getKey() + " with class " + childLinkReference.getKey().getClass());
		}

	}

	/**
	 * The shot velocity is the owner's velocity plus the base direction rotated to the shot
	 * rotation and scaled by `velocityChange`. For example, an owner velocity of (1,0), a rotation
	 * that maps the base direction onto (0,1) and a `velocityChange` of 5 give (1,5). The callback
	 * is skipped for non-slotted weapons and for parents that are not simulating or have no usable
	 * sprite.
	 */
	protected void calculateFireParameters(float velocityChange, Callable3Args<Vector2, Float, Vector2> callable) {
		final ChildLinkReference<?> childLinkReference = getCoreAspect().LINK_Parent.getTarget();
		if (!isAspectSubclassOf(childLinkReference.aspectReference, WeaponSlotAspect.class)) {
			return; // not a slotted weapon
		}

		if (childLinkReference.getKey() instanceof Integer) {
			final int targetIndex = (int) childLinkReference.getKey();

			final UPObjectReference childRef = childLinkReference.aspectReference.getObjectReference();
			// Parents not simulated here produce no shot parameters at all.
			if (!isSimulating(childRef)) {
				return;
			}
			Vector2 shotLocation = null;
			Vector2 shotVelocity = null;
			try {
				float shotRotation;
				try (final UPObject owner = enterContext(childRef)) {
					final UPPhysicalCoreAspect ownerPhysical = owner.getAspect(UPPhysicalCoreAspect.class);
					final SpriteAspect ownerSpriteAsp = owner.getAspect(SpriteAspect.class);
					if (ownerSpriteAsp == null) {
						return; // not a ship?
					}
					final SpriteType ownerSpriteType = ownerSpriteAsp.getSpriteType();
					if (ownerSpriteType == null) {
						return; // not initialized
					}

					final MarkerVector shotMarker = findMarker(targetIndex, ownerSpriteType);
					// Both vectors are pooled and freed in the outer finally. They are obtained
					// only after the early returns, which is why that finally checks them for
					// null.
					shotLocation = pools().obtain(Vector2.class);
					shotVelocity = pools().obtain(Vector2.class);
					if (shotMarker != null) {
						// Transforms the marker from sprite space into world space using the
						// owner's location, rotation, sprite type and scale.
						shotMarker.calculatePosition(shotLocation, ownerPhysical.getLocation(), ownerPhysical.getRotation(), ownerSpriteAsp.getSpriteType(), ownerSpriteAsp.getScale());
						shotRotation = shotMarker.calculateRotation(ownerPhysical.getRotation());
					} else {
						// Without a marker the shot still happens, but from the owner's centre and
						// facing, with an error logged.
						logger().error("Weapon-markers missing on " + ownerSpriteAsp.getSpriteTypeKey().key + " for index " + targetIndex);
						UPUtils.setVector2(shotLocation, ownerPhysical.getLocation());
						shotRotation = ownerPhysical.getRotation();
					}

					// Scratch vector freed right away; `shotVelocity` starts from the owner's
					// velocity and only receives the scaled direction.
					final Vector2 direction = pools().obtain(Vector2.class);
					try {
						UPUtils.setVector2(direction, UPPhysicalCoreAspect.BASE_DIRECTION_VECTOR);
						direction.rotate(shotRotation);
						direction.scl(velocityChange);
						UPUtils.setVector2(shotVelocity, ownerPhysical.getVelocity());
						shotVelocity.add(direction);
					} finally {
						pools().free(direction);
					}
				}

				// The owner's context is left before the callback runs
				callable.call(shotLocation, shotRotation, shotVelocity);
			} finally {
				// The vectors return to the pool once the callback finishes, so the callback must
				// not keep references to them.
				if (shotVelocity != null) {
					pools().free(shotVelocity);
				}
				if (shotLocation != null) {
					pools().free(shotLocation);
				}
			}

		} else if (childLinkReference.getKey() == null) {
			throw new IllegalStateException("Unrecognized key-type: null");
		} else {
			throw new IllegalStateException("Unrecognized key-type " + childLinkReference.getKey() + " with class " + childLinkReference.getKey().getClass());
		}

	}

	/**
	 * Counts only vector markers labelled "weaponSlot", in sprite order, and returns the one at
	 * the zero-based slot index. With markers [weaponSlot, engine, weaponSlot] and index 1, the
	 * third marker is returned; with fewer matches the result is null. The search is handed to
	 * `CACHE_Marker` as a supplier.
	 */
	private MarkerVector findMarker(int targetIndex, SpriteType ownerSpriteType) {
		return CACHE_Marker.get(() -> {
			int weaponCounter = 0;
			for (Marker marker : ownerSpriteType.getMarkers()) {
				if (marker instanceof MarkerVector) {
					MarkerVector markerVector = (MarkerVector) marker;
					if (marker.getTypeLabel().equals(GUN_MARKER_TYPE)) {
						if (weaponCounter == targetIndex) {
							return markerVector;
						}
						weaponCounter++;
					}
				}
			}
			return null;
		});
	}

	@Override
	protected void onActivationClient() {
		// A fresh data object per activation; the DPS entry is registered only when the subclass
		// set `damagePerSecond`, and the lambda shows the value read here.
		WeaponUsageData data = new WeaponUsageData();

		readWeaponUsageData(data);

		if (data.damagePerSecond != null) {
			subscribeClient(UPCoreAspect.EVENTTYPE_CollectInfoMap, collector -> collector.addInfoFloat("DPS", data.damagePerSecond));
		}
	}

	public abstract void startFiring(UPObjectReference target);

	public abstract void stopFiring(UPObjectReference target);

}

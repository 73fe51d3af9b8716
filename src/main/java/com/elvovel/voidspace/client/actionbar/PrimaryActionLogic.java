/*
 * Decides and runs the local player's primary action. resolveTarget picks what the action applies
 * to, getIcon chooses an exit, enter or grab icon for that target, and doAction turns it into an
 * enter-cabin, enter-cockpit, pick-up or leave request. The target is the selector-menu selection
 * when that menu is shown, otherwise the preselection. All object reads go through read-only
 * context callbacks, and shared static helpers classify objects as ships, free vehicles or cabins
 * with a free seat.
 */
package com.elvovel.voidspace.client.actionbar;

import com.elvovel.html5engine.shared.ActionIconData;
import com.elvovel.networking.framework.aspects.CollisionMarkerAspect;
import com.elvovel.networking.framework.aspects.ControllableAspect;
import com.elvovel.networking.framework.services.ColliderTypeService;
import com.elvovel.networking.framework.types.ChildLinkReference;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.client.inputs.ActionExecutionContext;
import com.elvovel.voidspace.client.inputs.TargetResolutionContext;
import com.elvovel.voidspace.shared.aspects.CollectorAspect;
import com.elvovel.voidspace.shared.aspects.DockingAspect;
import com.elvovel.voidspace.shared.aspects.EnterableSlotAspect;
import com.elvovel.voidspace.shared.aspects.PassengerCabinAspect;
import com.elvovel.voidspace.shared.aspects.PassengerCabinSlotAspect;
import com.elvovel.voidspace.shared.aspects.SpaceSuitAspect;
import com.elvovel.voidspace.shared.services.SelectionService;
import com.elvovel.voidspace.shared.services.StationService;
import com.elvovel.voidspace.shared.services.VoidspacePermissionService;

import java.util.Collection;
import java.util.Collections;

public class PrimaryActionLogic {
	/**
	 * The class holds no fields, so this one instance serves every caller.
	 */
	public static final PrimaryActionLogic INSTANCE = new PrimaryActionLogic();

	/**
	 * Returns a single target reference, or null when nothing is actionable.
	 */
	public Collection<UPObjectReference> resolveTarget(TargetResolutionContext context, UPObject controlledObject) {

		final SelectionService service = context.getService(SelectionService.class);
		// Added before visibility is read below, because the chosen target depends on whether the
		// selector menu is shown.
		context.add(service.getSelectorMenuVisibleHook());

		final UPObjectReference targetRef;
		if (service.isSelectorMenuVisible()) {
			targetRef = context.getSelectedObject();
		} else {
			targetRef = null;
		}
		final UPObjectReference preselectedRef = context.getPreSelectedObject();
		// A visible menu with nothing selected still falls back to the preselected object.
		final UPObjectReference ref = targetRef == null ? preselectedRef : targetRef;

		final boolean isObjectPassengerCabin;
		if (ref != null && context.inReturningReadOnlyContext(ref,
			target -> isObjectEnterablePassengerCabin(context, target))) {
			isObjectPassengerCabin = true;
		} else {
			isObjectPassengerCabin = false;
		}
		final UPObjectReference localCharRef = context.getLocalCharacter();
		// The suit is the local character's direct parent, and counts only when simulated and
		// carrying SpaceSuitAspect; otherwise it is null.
		final UPObjectReference suitRef = context.inReturningReadOnlyContext(localCharRef, localChar -> {
			final UPObjectReference parent = localChar.getParentReference();
			if (parent != null && context.isSimulating(parent)
					&& context.hasAspect(parent, SpaceSuitAspect.class)) {
				return parent;
			}
			return null;
		});

		// Taken when piloting a ship and the target is not an enterable cabin. It is skipped only
		// when the player is inside the target's station with the menu open on something other
		// than the ship.
		if (isObjectAShip(controlledObject) && !isObjectPassengerCabin && (
			!context.getService(StationService.class).isPlayerInside(ref) ||
				!service.isSelectorMenuVisible() ||
				controlledObject.getReference().equals(ref)
		)) {
			if (ref != null) {
				return context.inReturningReadOnlyContext(ref, target -> {
					DockingAspect<?> dockingAspect = target.getAspect(DockingAspect.class);
					CollisionMarkerAspect markerAspect = target.getAspect(CollisionMarkerAspect.class);
					// A dockable target other than the ship, with the menu hidden, yields no
					// action if the player controls the suit or the target is not a free vehicle;
					// any other target resolves to the ship itself.
					if (dockingAspect != null &&
						context.getService(ColliderTypeService.class).getColliderType("DOCKABLE")
							.equals(markerAspect.getColliderType()) &&
						!target.getReference().equals(controlledObject.getReference()) &&
						!service.isSelectorMenuVisible() &&
						(context.getLocalControlledObject().equals(suitRef) ||
							!isObjectControllable(target)
						)) {
						return null;
					} else {
						return Collections.singleton(controlledObject.getReference());
					}
				});
			} else {
				// No target at all also resolves to the piloted ship.
				return Collections.singleton(controlledObject.getReference());
			}
		}
		if (ref == null) {
			return null;
		}

		// A ship counts if it is a free vehicle or an enterable cabin; otherwise it is treated as
		// cargo. Cargo must be its own top parent and must fit the collector: volume 3 with 5
		// available passes, volume 6 fails.
		final Boolean validObject = context.inReturningReadOnlyContext(ref, upObject -> {
			if (isObjectAShip(upObject)) {
				if (isObjectControllable(upObject)) {
					return true;
				} else if (isObjectEnterablePassengerCabin(context, upObject)) {
					return true;
				}
			}

			if (!controlledObject.hasAspect(CollectorAspect.class)) {
				return false;
			}
			final CollectorAspect collector = controlledObject.getAspect(CollectorAspect.class);
			if (upObject.getReference().equals(upObject.getTopParentReference()) &&
				upObject.getCoreAspect().getVolume() <= collector.getAvailableVolume()) {
				return true;
			}
			return false;
		});
		if (validObject) {
			return Collections.singleton(ref);
		} else {
			return null;
		}

	}

	/**
	 * True for a cabin with a free slot, or for an object whose slot aspect lists at least one
	 * simulated cabin with a free slot; cabins that are not simulated are skipped.
	 */
	private static boolean isObjectEnterablePassengerCabin(final ActionExecutionContext context, final UPObject upObject) {
		if (upObject.hasAspect(PassengerCabinAspect.class) &&
			upObject.getAspect(PassengerCabinAspect.class).hasFreeSlot()) {
			return true;
		}
		if (upObject.hasAspect(PassengerCabinSlotAspect.class)) {
			final PassengerCabinSlotAspect cabinSlotAspect = upObject.getAspect(PassengerCabinSlotAspect.class);
			for (UPAspectReference<PassengerCabinAspect> cabinRef : cabinSlotAspect.getItemList()) {
				if (context.isSimulating(cabinRef)) {
					final boolean freeSlot = context.inReturningReadOnlyContext(cabinRef, PassengerCabinAspect::hasFreeSlot);
					if (freeSlot) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Free here means it has an entry slot and its controller link is not connected.
	 */
	private static boolean isObjectControllable(final UPObject upObject) {
		return upObject.hasAspect(EnterableSlotAspect.class) &&
				!upObject.getAspect(ControllableAspect.class).LINK_Controller.isConnected();
	}

	/**
	 * Expects a non-empty collection and reads only the first target. A ship gets the exit icon
	 * when it is the locally controlled object or when that object's parent link is a
	 * passenger-cabin link; otherwise it gets the enter icon.
	 */
	public ActionIconData getIcon(TargetResolutionContext context, Collection<UPObjectReference> targets) {
		final UPObjectReference targetRef = targets.iterator().next();
		if (context.inReturningReadOnlyContext(targetRef, PrimaryActionLogic::isObjectAShip)) {
			if (targetRef.equals(context.getLocalControlledObject())) {
				return ActionIconData.enabled("images/aspect-action-icons/exit-ship1.png");
			} else {
				final ChildLinkReference<?> parentRef =
						context.inReturningReadOnlyContext(context.getLocalControlledObject(),
								suit -> suit.getCoreAspect().getParentLink());
				if (PassengerCabinAspect.isPassengerCabinLink(parentRef)) {
					return ActionIconData.enabled("images/aspect-action-icons/exit-ship1.png");
				}
			}
			return ActionIconData.enabled("images/aspect-action-icons/enter-ship1.png");
		}
		return ActionIconData.enabled("images/aspect-action-icons/grab1.png");
	}

	/**
	 * Does nothing unless the local character is simulated and sits directly in a simulated space
	 * suit.
	 */
	public void doAction(ActionExecutionContext context, UPObjectReference target) {
		final UPObjectReference localCharRef = context.getLocalCharacter();
		if (localCharRef == null || !context.isSimulating(localCharRef)) {
			return;
		}
		final UPObjectReference suitRef = context.inReturningReadOnlyContext(localCharRef, localChar -> {
			final UPObjectReference parent = localChar.getParentReference();
			if (parent != null && context.isSimulating(parent)
					&& context.hasAspect(parent, SpaceSuitAspect.class)) {
				return parent;
			}
			return null;
		});
		if (suitRef == null) {
			return;
		}

		final UPObjectReference charTopParent = context.inReturningReadOnlyContext(localCharRef, object -> object.getTopParentReference());

		// The suit is left when the target is the character's own top parent, or when the player
		// controls something other than the suit and the target is a free vehicle.
		if (!target.equals(charTopParent) && (context.getLocalControlledObject().equals(suitRef) ||
			!isObjectControllable(context.inReturningReadOnlyContext(target, obj -> obj)))) {
			context.inReadOnlyContext(target, upObject -> {
				// A cabin that is a station part wins over a vehicle, which wins over pick-up;
				// pick-up is fired on the controlled object with the target as payload.
				if (isObjectEnterablePassengerCabin(context, upObject) &&
						context.getService(StationService.class).isStationPart(target)) {
					//enters the passenger cabin
					context.fireEvent(target, PassengerCabinAspect.EVENTTYPE_EnterCabin, context.getLocalCharacter());
				} else if (isObjectControllable(upObject)) {
					//controls the vehicle
					context.fireEvent(target, EnterableSlotAspect.EVENTTYPE_EnterCockpit, context.getLocalCharacter());
				} else {
					//picks the item into the cargo
					context.fireEvent(context.getLocalControlledObject(), CollectorAspect.EVENTTYPE_InputPickUpItem, target);
				}
			});

		} else {
			context.getService(VoidspacePermissionService.class).leaveWithAccessCheck(suitRef);
		}
	}

	/**
	 * Null-safe; a suit also has ControllableAspect, so it is excluded explicitly.
	 */
	private static boolean isObjectAShip(UPObject controlledObject) {
		return controlledObject != null
			   && controlledObject.hasAspect(ControllableAspect.class)
			   && !controlledObject.hasAspect(SpaceSuitAspect.class);
	}
}

/*
 * Holds weapon items keyed by integer slot index and turns player input into weapon fire events.
 * Hold-to-fire input starts or stops the slotted weapon's running fire event, while fire-once
 * input sends a single fire event; both are ignored unless this object has no parent. On the
 * client, a slot-bound action resolves the controlled object's weapon in that slot, shows its icon
 * and fires it at the selected object. Two command classes raise the input events with the current
 * selection as target. Location changes are redirected to the items, and any held lights are
 * removed on clear.
 */
package com.elvovel.voidspace.shared.aspects;

import box2dLight.Light;

import com.elvovel.html5engine.client.framework.inputs.H5ECommand0Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandParams;
import com.elvovel.html5engine.shared.ActionIconData;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.Action;
import com.elvovel.networking.framework.types.EventRedirect;
import com.elvovel.networking.framework.types.EventType;
import com.elvovel.networking.framework.types.Link;
import com.elvovel.networking.framework.types.NetworkEventType2Args;
import com.elvovel.networking.framework.types.NetworkEventType3Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler2Args;
import com.elvovel.networking.framework.types.StaticEventHandler3Args;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.actionbar.ActionList;
import com.elvovel.voidspace.client.inputs.ActionBuilder;
import com.elvovel.voidspace.client.inputs.ActionExecutionContext;
import com.elvovel.voidspace.client.inputs.CommandCallback;
import com.elvovel.voidspace.client.inputs.CommandCallback1Arg;
import com.elvovel.voidspace.shared.services.SelectionService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class WeaponSlotAspect extends EquipmentSlotBaseAspect<WeaponSlotAspect, WeaponAspect> {

	public static final String FIRE_WEAPON_ICON = "images/aspect-action-icons/fire-weapon1.png";

	// --- add static events definition here -----------------------------------------

	public static final NetworkEventType3Args<Boolean, Integer, UPObjectReference> EVENTTYPE_InputFireWeapon =
			new NetworkEventType3Args<>(Boolean.class, Integer.class, UPObjectReference.class);
	/**
	 * Single-shot input: slot index and target, without the on/off flag carried by the input event
	 * above.
	 */
	public static final NetworkEventType2Args<Integer, UPObjectReference> EVENTTYPE_InputFireOnce =
			new NetworkEventType2Args<>(Integer.class, UPObjectReference.class);
	// --- add static actions definition here -----------------------------------------

	public static final Action<H5ECommand0Args> ACTION_FireWeaponInSlot =
			ActionBuilder.withDefaultTargetSet0Args(builder -> builder
					.usingBindingParametrizedFunction(Integer.class, (context, slotId) -> {
						// Target builder for the slot-bound action. It yields no target when the
						// controlled object is not simulating, has no weapon slot aspect, or has
						// nothing in the bound slot.
						final UPObjectReference controlObjectRef = context.getLocalControlledObject();
						if (!context.isSimulating(controlObjectRef)) {
							return null;
						}
						if (!context.hasAspect(controlObjectRef, WeaponSlotAspect.class)) {
							return null;
						}

						return context.inReturningReadOnlyContext(controlObjectRef, controlObject -> {
							final WeaponSlotAspect weaponSlotAspect = controlObject.getAspect(WeaponSlotAspect.class);

							// This is a target builder so we need to subscribe to any changes
							context.add(weaponSlotAspect.MONITOR_Items);
							// Looked up by slot id; an empty slot, e.g. id 2 with nothing
							// equipped, returns null and leaves the action without a target.
							final UPAspectReference<WeaponAspect> weaponAspect = weaponSlotAspect.getItemMap().get(slotId);

							if (weaponAspect == null) {
								return null;
							}
							return Collections.singleton(weaponAspect.getObjectReference());
						});

					})
					.withCustomIconMapper((context, targets) -> {
						// With a target, the fire icon is combined with the weapon's own icon key;
						// with none, the bare fire icon is used with different flags.
						final Iterator<UPObjectReference> iterator = targets.iterator();

						if (iterator.hasNext()) {
							UPObjectReference targetRef = iterator.next();
							return context.inReturningReadOnlyContext(targetRef, weapon -> {
								final String icon = weapon.getCoreAspect().getIcon().getKey();
								return new ActionIconData(WeaponSlotAspect.FIRE_WEAPON_ICON, icon, false, false);
							});
						} else {
							return new ActionIconData(WeaponSlotAspect.FIRE_WEAPON_ICON, null, true, false);
						}
					}))
					.withNameAndDescription("Fire weapon in slot", "")
					.forSingleTargetDo((context, target, params) -> {
						// Fires the weapon once, directly at the selected object, without passing
						// through this slot's input handlers or their top-level check.
						context.fireEvent(target, WeaponAspect.EVENTTYPE_Fire, context.getSelectedObject());
					})
					.build();

	// --- end of static actions definition ------------------------------------------

	private final EventRedirect REDIRECT = new EventRedirect(this) {
		@Override
		public Link findRedirect(EventType eventType) {
			// Location changes are forwarded along `LINK_Items` so the equipped weapons see their
			// holder move; every other event gets no redirect.
			if (eventType == UPPhysicalCoreAspect.EVENTTYPE_LocationChanged) {
				return LINK_Items;
			}
			return null;
		}
	};

	/**
	 * A true `on` starts the weapon's running fire event and false stops it, both with the given
	 * target; empty slots and items lacking a weapon aspect are ignored.
	 */
	private final StaticEventHandler3Args<Boolean, Integer, UPObjectReference> HANDLER_FireWeapon = new StaticEventHandler3Args<Boolean, Integer, UPObjectReference>(this) {
		@Override
		public void call(final Boolean on, final Integer slotIndex, final UPObjectReference target) {

			// Only trigger the firing at the top level, ignore calls at lower levels
			if (getCoreAspect().hasParent()) {
				return;
			}

			final UPAspectReference<WeaponAspect> weapon = getWeapon(slotIndex);
			if (weapon == null) {
				return;
			}

			if (on) {
				startRunningEvent(weapon.getObjectReference(), WeaponAspect.EVENTTYPE_Fire, target);
			} else {
				stopRunningEvent(weapon.getObjectReference(), WeaponAspect.EVENTTYPE_Fire, target);
			}

		}
	};

	/**
	 * Sends one fire event to the slotted weapon, with no running state to start or stop.
	 */
	private final StaticEventHandler2Args<Integer, UPObjectReference> HANDLER_FireWeaponOnce = new StaticEventHandler2Args<Integer, UPObjectReference>(this) {
		@Override
		public void call(final Integer slotIndex, final UPObjectReference target) {

			// Only trigger the firing at the top level, ignore calls at lower levels
			if (getCoreAspect().hasParent()) {
				return;
			}

			final UPAspectReference<WeaponAspect> weapon = getWeapon(slotIndex);
			if (weapon == null) {
				return;
			}

			fireEvent(weapon.getObjectReference(), WeaponAspect.EVENTTYPE_Fire, target);
		}
	};

	public WeaponSlotAspect(Simulator simulator) {
		super(simulator);
	}

	@Override
	public String getDefaultTooltip() {
		return "Weapon";
	}

	@Override
	protected String getDefaultSlotType() {
		return "SlotWeapon";
	}

	@Override
	protected Class<WeaponAspect> getItemClass() {
		return WeaponAspect.class;
	}

	@Override
	protected void subscribeStaticEventHandlers() {
		super.subscribeStaticEventHandlers();

		subscribeStatic(EVENTTYPE_InputFireWeapon, HANDLER_FireWeapon);
		subscribeStatic(EVENTTYPE_InputFireOnce, HANDLER_FireWeaponOnce);
	}

	@Override
	public void addSlotRelatedActions(UPObjectReference receiverRef, ActionList list) {
		// Search for the slot ID for this item ref
		Integer slotId = null;
		// A linear scan that compares references by identity; the first slot holding the receiver
		// wins.
		for (final Map.Entry<Integer, UPAspectReference<WeaponAspect>> entry : getItemMap().entrySet()) {
			// Direct comparison since the instances should exist in the object cache
			// and an exact object should come out.
			if (receiverRef == entry.getValue().getObjectReference()) {
				slotId = entry.getKey();
				break;
			}
		}
		// A receiver found in no slot gets no fire action, only a logged error.
		if (slotId == null) {
			logger().error("Unable to find slot id for object {}", receiverRef);
			return;
		}

		list.add(ACTION_FireWeaponInSlot, slotId);
	}

	/**
	 * Returns the WeaponAspect reference for a particular slot
	 */
	private UPAspectReference<WeaponAspect> getWeapon(Integer slotIndex) {
		// An empty slot gives null; otherwise the item's aspect that subclasses `WeaponAspect` is
		// looked up.
		UPAspectReference<WeaponAspect> item = getItem(slotIndex);
		if (item == null) {
			return null;
		}
		return getAspectForSuperclass(item, WeaponAspect.class);
	}

	@Override
	protected void onActivationClient() {
	}


	private final List<Light> lights = new ArrayList<>();


	@Override
	protected void onClear() {
		super.onClear();

		// Each light is removed before the list is emptied, so none stays registered after the
		// slot is cleared.
		for (Light light : lights) {
			light.remove();
		}
		lights.clear();
	}

	/**
	 * Hold-to-fire command: the Boolean argument becomes the on/off flag of the input event, sent
	 * with this command's slot index and the current selection as target.
	 */
	public static class FireWeaponAction implements CommandCallback1Arg<UPObjectReference, Boolean> {

		private ServiceProvider<SelectionService> SERVICE_Selection = null;

		private final int index;

		public FireWeaponAction(int index) {
			this.index = index;
		}

		@Override
		public void execute(ActionExecutionContext context, UPObjectReference target, Boolean argument) {
			// Resolved on first use, because the simulator is only known from the execution
			// context.
			if (SERVICE_Selection == null) {
				SERVICE_Selection = ServiceProvider.forSimulator(context.getSimulator(), SelectionService.class);
			}
			final UPObjectReference selection = SERVICE_Selection.get().getSelectionObject();

			context.fireEvent(target, WeaponSlotAspect.EVENTTYPE_InputFireWeapon, argument, index, selection);
		}
	}

	/**
	 * Fire-once command: raises the single-shot input event with its slot index and the current
	 * selection as target.
	 */
	public static class FireWeaponOnceAction implements CommandCallback<UPObjectReference> {

		private ServiceProvider<SelectionService> SERVICE_Selection = null;

		private final int index;

		public FireWeaponOnceAction(int index) {
			this.index = index;
		}

		@Override
		public void execute(ActionExecutionContext context, UPObjectReference target, H5ECommandParams params) {
			if (SERVICE_Selection == null) {
				SERVICE_Selection = ServiceProvider.forSimulator(context.getSimulator(), SelectionService.class);
			}
			final UPObjectReference selection = SERVICE_Selection.get().getSelectionObject();

			context.fireEvent(target, WeaponSlotAspect.EVENTTYPE_InputFireOnce, index, selection);
		}
	}
}

package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.math.UPMath;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.InspectionInfoCollector;
import com.elvovel.networking.framework.types.FieldMonitor;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler1Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPCoreAspect;

/**
 * This is a partially complete version of basic energy storage, suitable for adding to items you don't want to be able
 * to take out energy from unless they are integrated (plugged into the system)
 */
public final class IntegratedEnergyStorageAspect
		extends EnergyNodeAspect<IntegratedEnergyStorageAspect>
{

	// ----------------------------------------------------------------------

	/**
	 * The is the desired energy on this entire energy node (NOT the energy drain per second of this item!)
	 */
	private final SimpleField<Float> FIELD_DesiredEnergy = new SimpleField<>(this, Float.class, 0f, FieldValidators.notNull());

	/**
	 * The energy state last reported by the hub
	 */
	private final SimpleField<EnergyState> FIELD_EnergyState = new SimpleField<>(this, EnergyState.class,
			EnergyState.NO_POWER, FieldValidators.notNull());

	/**
	 * The energy storage capacity of this item (for display)
	 */
	private final SimpleField<Float> FIELD_Capacity = new SimpleField<>(this, Float.class, 0f,
			FieldValidators.greaterOrEqualToZero());

	/**
	 * This will be set on disconnect, then whenever we have a connected hub, we will drain the energy into the hub,
	 * then wipe this field
	 */
	private final SimpleField<Float> FIELD_PreservedCharge = new SimpleField<>(this, Float.class, null,
			FieldValidators.greaterOrEqualToZeroOrNull());

	/**
	 * Fraction of FIELD_DesiredEnergy that is actually requested from the hub
	 */
	private final SimpleField<Float> FIELD_DesiredEnergyPercentage = new SimpleField<>(this, Float.class, 1f,
			FieldValidators.limitValues(0f, 1f));

	public final FieldMonitor<EnergyState> MONITOR_EnergyState = FIELD_EnergyState.getMonitor();

	// ----------------------------------------------------------------------

	public IntegratedEnergyStorageAspect(Simulator simulator) {
		super(simulator);
	}

	private final StaticEventHandler1Args<InspectionInfoCollector> HANDLER_SetupInfoMap = new StaticEventHandler1Args<InspectionInfoCollector>(this) {
		@Override
		public void call(InspectionInfoCollector messages) {
			float capacity = getEnergyStorageCapacity();
			// Items with no capacity show no charge gauge.
			if (capacity > 0) {

				float charge = determineVisibleCharge(capacity);

				messages.addInfoFloatGaugeWithPrefix("Charge", charge, capacity, "J", messages.getRarityColor(FIELD_Capacity));
			}
			Float desiredEnergy = FIELD_DesiredEnergy.get();
			if (desiredEnergy != null && desiredEnergy > 0) {
				messages.addInfoFloatWithPrefix("Energy Consumption", FIELD_DesiredEnergy, "W");
			}
		}
	};

	private final StaticEventHandler1Args<EnergyState> HANDLER_UpdateEnergyState = new SimpleStaticEventHandler1Args<>(this, this::updateEnergyState);

	// ----------------------------------------------------------------------
	//
	// Aspect Hook Methods
	//
	// ----------------------------------------------------------------------

	@Override
	protected void subscribeStaticEventHandlers() {
		super.subscribeStaticEventHandlers();

		subscribeStatic(EnergyHubAspect.EVENTTYPE_UpdateEnergyState, HANDLER_UpdateEnergyState);

		subscribeStatic(UPCoreAspect.EVENTTYPE_CollectInfoMap, HANDLER_SetupInfoMap);
	}

	/**
	 * We are not directly dealing with energy levels here, we only care to have an onscreen visual gauge of it
	 */
	private float determineVisibleCharge(float capacity) {
		// We determine the visible charge by the following two facts:
		// -If we are not configured to a hub, we have a local charge that we show
		// -If we are configured to a hub, that local charge is always zero, so we instead pull the value remotely
		float charge = 0;
		if (isConnectedToHub()) {
			final UPAspectReference<EnergyHubAspect> HUB_REF = getHubReference();
			if (isSimulating(HUB_REF)) {
				// Charge is stored in the hub while connected, so the gauge scales the hub's
				// stored fraction by this item's capacity. For example, 0.5 × 200 J shows 100 J.
				// If the hub is not simulating, the gauge shows 0.
				float fraction = inReturningReadOnlyContext(HUB_REF, EnergyHubAspect::getStoredEnergyFraction);
				charge = fraction * capacity;
			}
		} else {
			// When disconnected, the only charge known is the one saved on disconnect. If none was
			// saved, 0 is shown.
			Float preservedCharge = FIELD_PreservedCharge.get();
			if (preservedCharge != null) {
				charge = preservedCharge;
			}
		}
		return charge;
	}

	/**
	 * This is where we handle registering the EVENTTYPE_GetStatusMessages handler
	 */
	@Override
	protected void onActivationClient() {
		subscribeClient(EquipmentStatusAspect.EVENTTYPE_GetStatusMessages, (statusMessages) -> {
			EnergyState lastState = FIELD_EnergyState.get();

			// Any other state adds no status message.
			switch (lastState) {
				case FULL_POWER:
					statusMessages.add(new EquipmentStatusAspect.EquipmentStatusMessage("Energy storage is full", EquipmentStatusAspect.EquipmentStatusMessage.MessageType.INFO));
					break;
				case LOW_POWER:
					statusMessages.add(new EquipmentStatusAspect.EquipmentStatusMessage("Energy storage is low", EquipmentStatusAspect.EquipmentStatusMessage.MessageType.WARNING));
					break;
				case NO_POWER:
					statusMessages.add(new EquipmentStatusAspect.EquipmentStatusMessage("Energy storage is empty", EquipmentStatusAspect.EquipmentStatusMessage.MessageType.ERROR));
					break;
				default:
					break;
			}
		});
	}

	// ----------------------------------------------------------------------
	//
	// Event Handling Methods
	//
	// ----------------------------------------------------------------------

	private void updateEnergyState(EnergyState energyState) {
		// Stored first, so the status update below sees the new state.
		FIELD_EnergyState.set(energyState);

		// An equipment status aspect is optional, and without one there is nothing to refresh.
		UPAspectReference<EquipmentStatusAspect> equipmentStatus = getAspect(EquipmentStatusAspect.class);
		if (equipmentStatus != null) {
			inContext(equipmentStatus, EquipmentStatusAspect::update);
		}
	}

	// ----------------------------------------------------------------------
	//
	// Public API Methods
	//
	// ----------------------------------------------------------------------

	public EnergyState getEnergyState() {
		// A disabled item always reports NO_POWER, even if the hub last reported more.
		if (!isEnabled()) {
			return EnergyState.NO_POWER;
		}
		return FIELD_EnergyState.get();
	}

	@Override
	public float getEnergyStorageCapacity() {
		return FIELD_Capacity.get();
	}

	// ----------------------------------------------------------------------
	//
	// Implementation of Abstract Methods
	//
	// ----------------------------------------------------------------------

	@Override
	protected String getInternalNodeName() {
		return "built-in battery";
	}

	@Override
	protected String getSubmenuPath() {
		return "/Energy Systems/Storage Units";
	}

	@Override
	protected float getDesiredEnergy() {
		// A disabled item requests no energy at all, whatever its fields hold.
		if (!isEnabled()) {
			return 0;
		}
		float desired = FIELD_DesiredEnergy.get();
		float desiredPercentage = FIELD_DesiredEnergyPercentage.get();
		// The amount requested from the hub is the full demand scaled by the percentage. For
		// example, 50 W × 0.4 requests 20 W.
		return desired * desiredPercentage;
	}

	@Override
	protected float getProvidedEnergy() {
		// Storage never supplies energy as a provider.
		return 0;
	}

	// ---------------- Methods used by other aspects

	/**
	 * @param energy Desired energy
	 */
	public void setDesiredEnergy(float energy) {
		FIELD_DesiredEnergy.set(energy);

		// The hub has to recompute its balance after the demand changes.
		scheduleUpdateOnHub();
	}

	public void setDesiredEnergyPercentage(float desiredPercentage) {
		// Out-of-range input is stored as the nearest bound, so 1.5 becomes 1 and -0.2 becomes 0.
		float percentageActual = UPMath.cap(desiredPercentage, 0f, 1f);

		FIELD_DesiredEnergyPercentage.set(percentageActual);

		scheduleUpdateOnHub();
	}

	// ---------------- Events

	@Override
	protected void onHubConnected() {

		{
			final Float PRESERVED_CHARGE = FIELD_PreservedCharge.get();
			if (PRESERVED_CHARGE == null) {
				return;
			}
			// Cleared before any early return, so a preserved charge is used at most once. If it
			// is zero, the node is internal or the hub is not simulating, the charge is dropped
			// rather than kept for a later connection.
			FIELD_PreservedCharge.set(null);

			if (PRESERVED_CHARGE <= 0) return;

			// Internal nodes never hand a preserved charge to the hub.
			if (isInternal()) return;

			final UPAspectReference<EnergyHubAspect> HUB_REF = getHubReference();
			if (!isSimulating(HUB_REF)) return;

			inContext(HUB_REF, hub -> {
				hub.addEnergyToStorage(PRESERVED_CHARGE);
			});
		}
	}

	/**
	 * Right before disconnection (hub still in place and usable), take this item's share of the hub's stored energy
	 * out of the hub and remember the amount in the preservedCharge field
	 */
	@Override
	protected void onBeforeHubDisconnect() {

		{
			// Internal nodes keep no preserved charge, matching onHubConnected, which skips them
			// too.
			if (isInternal()) return;
			final UPAspectReference<EnergyHubAspect> HUB_REF = getHubReference();
			if (!isSimulating(HUB_REF)) return;

			// This item's share is the hub's storage fraction times its own capacity. For example,
			// 0.25 × 400 J capacity gives 100 J, which is remembered here and removed from the
			// hub.
			float fraction = inReturningReadOnlyContext(HUB_REF, EnergyHubAspect::getEnergyStorageFraction);
			// With no share there is nothing to move, and FIELD_PreservedCharge is left as it was.
			if (fraction == 0) return;

			float capacity = getEnergyStorageCapacity();
			float drainedEnergy = fraction * capacity;

			// Recorded before the hub is drained, so the amount stored is exactly the amount
			// removed.
			FIELD_PreservedCharge.set(drainedEnergy);

			inContext(HUB_REF, hub -> {
				hub.removeEnergyFromStorage(drainedEnergy);
			});
		}
	}
}

/*
 * Connects a piece of equipment to an energy hub as an internal generator node. The node draws or
 * supplies power at configured wattages, scaled by the controller's active factor.
 * tryStartProcessing connects to the hub and, for a consumer, checks that the hub has full power
 * and enough stored or surplus energy; endProcessing disconnects. The hub's UpdateEnergyState
 * event writes FIELD_EnergyState through a static handler, and prepareExecution reads that state
 * on each step so that a consumer runs only at full power. collectInfo reports the wattages, the
 * connection and the energy state.
 */
package com.elvovel.voidspace.shared.aspects.equipment;

import com.badlogic.gdx.graphics.Color;
import com.elvovel.gamecomponents.client.dialogs.inventory.InspectorParameter;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.InspectionInfoCollector;
import com.elvovel.networking.framework.SelectionMenuBuilder;
import com.elvovel.networking.framework.types.AspectRequirement;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.voidspace.shared.aspects.EnergyGeneratorAspect;
import com.elvovel.voidspace.shared.aspects.EnergyHubAspect;
import com.elvovel.voidspace.shared.aspects.EnergyState;

public class EquipmentEnergyAspect<T extends EquipmentEnergyAspect<T>> extends EnergyGeneratorAspect<T> implements EquipmentModule {

    /**
     * The state starts at NO_POWER until the hub's first state event arrives, so a consumer cannot
     * pass prepareExecution before then.
     */
    private final SimpleField<EnergyState> FIELD_EnergyState = new SimpleField<>(this, EnergyState.class, EnergyState.NO_POWER, FieldValidators.notNull());
    /**
     * Both wattages are non-negative, and a unit may have either one or both.
     */
    private final SimpleField<Float> FIELD_EnergyGenerated;
    private final SimpleField<Float> FIELD_EnergyConsumed;
    private final AspectRequirement<EquipmentAspect> REQ_Controller;

    /**
     * Stores each energy state the hub pushes, and it is subscribed in
     * subscribeStaticEventHandlers.
     */
    private final StaticEventHandler1Args<EnergyState> HANDLER_EnergyStateChanged;

    public EquipmentEnergyAspect(Simulator simulator) {
        super(simulator);
        FIELD_EnergyGenerated = new SimpleField<>(this, Float.class, 0f, FieldValidators.greaterOrEqualToZero());
        FIELD_EnergyConsumed = new SimpleField<>(this, Float.class, 0f, FieldValidators.greaterOrEqualToZero());
        REQ_Controller = new AspectRequirement<>(this, EquipmentAspect.class);
        HANDLER_EnergyStateChanged = new StaticEventHandler1Args<>(this) {
            @Override
            public void call(EnergyState extra) {
                FIELD_EnergyState.set(extra);
            }
        };
    }

    /**
     * The demand reported to the hub is the consumed wattage times the active factor, so 100 W at
     * 0.5 gives 50. It is 0 for a non-positive factor.
     */
    @Override
    protected float getDesiredEnergy() {
        var activeFactor = getActiveFactor();
        if (activeFactor <= 0) return 0;

        return FIELD_EnergyConsumed.get() * activeFactor;
    }

    private float getActiveFactor() {
        return getAspect(REQ_Controller).getActiveFactor();
    }

    /**
     * Applies the same scaling as getDesiredEnergy to the generated wattage.
     */
    @Override
    protected float getProvidedEnergy() {
        var activeFactor = getActiveFactor();
        if (activeFactor <= 0) return 0;

        return FIELD_EnergyGenerated.get() * activeFactor;
    }

    @Override
    protected void subscribeStaticEventHandlers() {
        // Super is called first so that the base class keeps its own subscriptions.
        super.subscribeStaticEventHandlers();
        subscribeStatic(EnergyHubAspect.EVENTTYPE_UpdateEnergyState, HANDLER_EnergyStateChanged);
    }

    /**
     * The node is marked internal and given no storage capacity.
     */
    @Override
    public boolean isInternal() {
        return true;
    }

    @Override
    protected float getEnergyStorageCapacity() {
        return 0;
    }

    @Override
    protected String getInternalNodeName() {
        return getCoreAspect().getNameOrNichname();
    }

    /**
     * The menu path is built from the core aspect's display name, as /Equipment/ followed by that
     * name, and buildMenu adds no entries.
     */
    @Override
    protected String getSubmenuPath() {
        return "/Equipment/" + getInternalNodeName();
    }

    @Override
    protected void buildMenu(SelectionMenuBuilder builder) {

    }

    @Override
    public boolean tryStartProcessing(float requestedEfficiency) {
        // Find power container and connect
        var container = connectToHub();
        if (container == null) return false;

        // If we consume power, we need to ensure there is enough power present
        var powerNeeded = FIELD_EnergyConsumed.get();
        if (powerNeeded > 0) {
            var desiredEnergy = powerNeeded * requestedEfficiency;
            // The hub must be at FULL_POWER, and either its stored energy or its
            // produced-minus-consumed surplus must cover the demand scaled by the requested
            // efficiency. With 100 W at an efficiency of 0.5 the demand is 50, so a hub with 20
            // stored and a surplus of 40 refuses the start.
            var powerAvailable = inReturningReadOnlyContext(container, h -> h.getCurrentEnergyState() == EnergyState.FULL_POWER && ((h.getTotalStoredEnergy() >= desiredEnergy) || (h.getTotalEnergyProduced() - h.getTotalEnergyConsumed() >= desiredEnergy)));
            if (!powerAvailable) return false;
        }

        // The hub is asked to update only after a successful start.
        scheduleUpdateOnHub();
        return true;
    }

    @Override
    public void endProcessing() {
        disconnectFromHub();
    }

    @Override
    public EquipmentPreparationResult prepareExecution(EquipmentPreparer prep, float deltaTimeSec) {
        // The connection is checked before the active factor, so a missing hub is reported ahead
        // of an improper start.
        if (!isConnectedToHub()) return prep.fatalError("Not connected to power-grid");
        if (getActiveFactor() <= 0) return prep.fatalError("Not started properly");

        // Check power requirements
        if (FIELD_EnergyConsumed.get() > 0f && FIELD_EnergyState.get() != EnergyState.FULL_POWER) {
            return prep.tempError("No Power");
        }

        return prep.success();
    }

    @Override
    public void collectInfo(InspectionInfoCollector collector, boolean enabled) {
        var energyConsumed = FIELD_EnergyConsumed.get();
        if (energyConsumed > 0) {
            collector.addInfoFloatWithPrefix("Energy Consumption", FIELD_EnergyConsumed, "W");
        }
        var energyGenerated = FIELD_EnergyGenerated.get();
        if (energyGenerated > 0) {
            collector.addInfoFloatWithPrefix("Energy Generation", FIELD_EnergyGenerated, "W");
        }
        String connectionState;
        Color connectionColor;
        if (!enabled) {
            connectionState = "Disabled";
            connectionColor = InspectorParameter.BASE_COLOR;
        } else if (isConnectedToHub()) {
            connectionState = "Connected";
            connectionColor = InspectorParameter.BASE_COLOR;
        } else {
            connectionState = "Not Connected";
            connectionColor = Color.RED;
        }
        collector.addInfoString("Connection State", connectionState, connectionColor);
        // When the equipment is disabled, the energy state line shows plain Disabled text instead
        // of the stored state.
        if (enabled) {
            EnergyState energyState = FIELD_EnergyState.get();
            Color stateColor = getEnergyStateColor(energyState);
            collector.addInfoString("Energy State", energyState.getUserString(), stateColor);
        } else {
            collector.addInfoString("Energy State", "Disabled");
        }
    }

    @Override
    protected void collectorGeneratorInfoMap(InspectionInfoCollector infoCollector) {
        //Normally it prints some info here, but here we are already supplying all necessary info
    }

    /**
     * Colors by severity: red for no power, yellow for low power and the base color for any other
     * state.
     */
    private static Color getEnergyStateColor(EnergyState energyState) {
        switch (energyState) {
            case NO_POWER -> {
                return Color.RED;
            }
            case LOW_POWER -> {
                return Color.YELLOW;
            }
            default -> {
                return InspectorParameter.BASE_COLOR;
            }
        }
    }


}

/*
 * Links a piece of equipment to a heat hub while it runs and applies its net heat, generated minus
 * absorbed, as the thermal delta of the inherited heat-agent logic. tryStartProcessing computes
 * the net value, connects to the hub and sets the delta. endProcessing undoes both steps.
 * prepareExecution reports a fatal preparation error when there is no hub connection, and
 * collectInfo feeds the connection state and any positive heat figures to the inspector.
 */
package com.elvovel.voidspace.shared.aspects.equipment;

import com.badlogic.gdx.graphics.Color;
import com.elvovel.gamecomponents.client.dialogs.inventory.InspectorParameter;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.InspectionInfoCollector;
import com.elvovel.networking.framework.types.AspectRequirement;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.voidspace.shared.aspects.DynamicHeatAgentAspect;
import com.elvovel.voidspace.shared.aspects.HeatHubAspect;

/**
 * Manages the thermal process for equipment.
 */
public class EquipmentThermalAspect<T extends EquipmentThermalAspect<T>> extends DynamicHeatAgentAspect<T> implements EquipmentModule {

    private final SimpleField<Float> FIELD_HeatGenerated = new SimpleField<>(this, Float.class, 0f, FieldValidators.greaterOrEqualToZero());
    private final SimpleField<Float> FIELD_HeatAbsorbed = new SimpleField<>(this, Float.class, 0f, FieldValidators.greaterOrEqualToZero());

    private final AspectRequirement<EquipmentAspect> REQ_Controller = new AspectRequirement<EquipmentAspect>(this, EquipmentAspect.class);

    public EquipmentThermalAspect(Simulator simulator) {
        super(simulator);
    }

    @Override
    public boolean tryStartProcessing(float time) {
        float absorbHeat = FIELD_HeatAbsorbed.get();
        float generatedHeat = FIELD_HeatGenerated.get();

        // The net value may be negative: generated 50 and absorbed 80 gives -30, which is passed
        // on as a negative delta; only an exact zero balance skips processing.
        float heatToProvide = generatedHeat - absorbHeat;
        if (heatToProvide == 0) {
            return false;
        }

        UPAspectReference<HeatHubAspect> unitHub = connectToHub();
        // Returning here leaves the delta untouched, so no heat is applied unless a hub connection
        // exists.
        if (unitHub == null) {
            return false;
        }

        setThermalDelta(heatToProvide);

        return true;
    }

    @Override
    public void endProcessing() {
        // Reverses tryStartProcessing by dropping the hub link and resetting the delta to zero.
        disconnectFromHub();
        setThermalDelta(0);
    }

    @Override
    public EquipmentPreparationResult prepareExecution(EquipmentPreparer preparer, float time) {
        // Only the connection is checked here; the heat values play no part in preparation.
        if (isConnectedToHub()) {
            return preparer.success();
        } else {
            return preparer.fatalError("Not connected to thermal grid");
        }
    }

    @Override
    public void collectInfo(InspectionInfoCollector collector, boolean enabled) {
        String connectionInfo;
        Color connectionColor;
        // A disabled module shows "Disabled" in the base colour whatever its connection state, so
        // only an enabled module without a connection is shown in red.
        if (!enabled) {
            connectionInfo = "Disabled";
            connectionColor = InspectorParameter.BASE_COLOR;
        } else if (isConnectedToHub()) {
            connectionInfo = "Connected";
            connectionColor = InspectorParameter.BASE_COLOR;
        } else {
            connectionInfo = "Not Connected";
            connectionColor = Color.RED;
        }
        collector.addInfoString("Thermal System", connectionInfo, connectionColor);

        float heatGenerated = FIELD_HeatGenerated.get();
        // Heat rows appear only for positive values, so a module that generates 0 W shows no
        // "Generated Heat" row.
        if (heatGenerated > 0) {
            collector.addInfoFloatWithPrefix("Generated Heat", FIELD_HeatGenerated, "W");
        }
        float heatAbsorbed = FIELD_HeatAbsorbed.get();
        if (heatAbsorbed > 0) {
            collector.addInfoFloatWithPrefix("Absorbed Heat", FIELD_HeatAbsorbed, "W");
        }
    }
}

/*
 * Couples a piece of equipment to an atmosphere hub so that it adds or removes oxygen at
 * configured rates while its controller reports a positive active factor. tryStartProcessing
 * connects to the hub and endProcessing disconnects from it. In between, prepareExecution checks
 * the connection and the hub's current concentration on each step, and the overridden
 * getOxygenDelta returns the amount of oxygen for one time step. Both of those paths stop the
 * equipment when the concentration falls outside the configured minimum and maximum. collectInfo
 * builds the inspector lines for the player.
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
import com.elvovel.voidspace.shared.DisplayTimeUnit;
import com.elvovel.voidspace.shared.aspects.BaseGasAgentAspect;
import com.elvovel.voidspace.shared.aspects.EnclosedSpaceAspect;

public class EquipmentAtmosphereAspect<T extends EquipmentAtmosphereAspect<T>> extends BaseGasAgentAspect<T> implements EquipmentModule {

    /**
     * Validators keep both rates non-negative, and the net flow is generated minus consumed, so a
     * purely consuming unit keeps its generated rate at 0.
     */
    private final SimpleField<Float> FIELD_OxygenGenerated;
    private final SimpleField<Float> FIELD_OxygenConsumed;
    /**
     * The concentration bounds are fractions limited to [0,1], and the defaults of 0 and 1 place
     * no limit on operation.
     */
    private final SimpleField<Float> FIELD_MinOxygenConcentration;
    private final SimpleField<Float> FIELD_MaxOxygenConcentration;
    private final SimpleField<DisplayTimeUnit> FIELD_DisplayTimeUnit;

    /**
     * The required equipment controller supplies the active factor that scales and gates every
     * flow in this class.
     */
    private final AspectRequirement<EquipmentAspect> REQ_Controller;

    public EquipmentAtmosphereAspect(Simulator simulator) {
        super(simulator);
        FIELD_OxygenGenerated = new SimpleField<>(this, Float.class, 0f, FieldValidators.greaterOrEqualToZero());
        FIELD_OxygenConsumed = new SimpleField<>(this, Float.class, 0f, FieldValidators.greaterOrEqualToZero());
        FIELD_MinOxygenConcentration = new SimpleField<>(this, Float.class, 0f, FieldValidators.limitValues(0f, 1f));
        FIELD_MaxOxygenConcentration = new SimpleField<>(this, Float.class, 1f, FieldValidators.limitValues(0f, 1f));
        FIELD_DisplayTimeUnit = new SimpleField<>(this, DisplayTimeUnit.class, DisplayTimeUnit.SECOND, FieldValidators.notNull());
        REQ_Controller = new AspectRequirement<>(this, EquipmentAspect.class);
    }

    private float getActiveFactor() {
        return getAspect(REQ_Controller).getActiveFactor();
    }

    /**
     * The config counts as valid only when the net rate is nonzero, so equal generation and
     * consumption, including both at their default of 0, makes the step delta 0.
     */
    public boolean validateConfig() {
        return getOxygenDelta() != 0;
    }

    public float getOxygenDelta() {
        return FIELD_OxygenGenerated.get() - FIELD_OxygenConsumed.get();
    }

    /**
     * Net oxygen for one step is the rate times the step seconds times the active factor, for
     * example (2 - 0.5) * 0.1 * 0.5 = 0.075. The result is 0 when the unit is inactive,
     * misconfigured or outside the concentration bounds.
     */
    @Override
    public float getOxygenDelta(EnclosedSpaceAspect enclosedSpaceAspect, float deltaTimeSec, float currentOxygenLevel, float maxOxygenLevel) {
        float activeFactor = getActiveFactor();
        if (activeFactor == 0) return 0;

        if (!validateConfig()) return 0;

        // A maximum level of 0 is replaced by 1 to avoid dividing by zero, so the concentration
        // then equals the raw current level; otherwise 30 of 100 gives 0.3.
        float currentConcentration = currentOxygenLevel / (maxOxygenLevel == 0 ? 1 : maxOxygenLevel);

        // Check if environment is suitable for consumption (must have oxygen)
        if (currentConcentration < FIELD_MinOxygenConcentration.get()) {
            return 0;
        }

        // Check if oxygen concentration exceeds the supported maximum
        if (currentConcentration > FIELD_MaxOxygenConcentration.get()) {
            return 0;
        }

        return getOxygenDelta() * deltaTimeSec * activeFactor;
    }

    @Override
    public boolean tryStartProcessing(float requestedEfficiency) {
        // Find atmosphere hub and connect
        var container = connectToHub();
        if (container == null) return false;

        return true;
    }

    @Override
    public void endProcessing() {
        disconnectFromHub();
    }

    @Override
    public EquipmentPreparationResult prepareExecution(EquipmentPreparer prep, float deltaTimeSec) {
        // The active factor is checked before the hub, so equipment that was never started reports
        // that rather than a missing connection.
        if (getActiveFactor() <= 0) return prep.fatalError("Not started properly");

        if (!isConnectedToHub()) return prep.fatalError("Not connected to atmosphere grid");

        // Check atmosphere requirements
        boolean canRun = true;
        // The concentration is read from the hub in a read-only context rather than from local
        // state, so the check follows the shared atmosphere.
        final var oxygenConcentration = inReturningReadOnlyContext(getHubReference(), EnclosedSpaceAspect::getCurrentConcentrationPercentage);
        final var minConcentration = FIELD_MinOxygenConcentration.get();
        final var maxConcentration = FIELD_MaxOxygenConcentration.get();
        // Each failing bound logs its values and adds its own temporary error, and the outcome is
        // decided only after both checks, so failed() carries every reason.
        if (oxygenConcentration < minConcentration) {
            canRun = false;
            logger().info("Cannot run equipment - oxygen concentration " + oxygenConcentration + " below minimum " + minConcentration);
            prep.tempError("Oxygen below minimum concentration");
        }

        if (oxygenConcentration > maxConcentration) {
            canRun = false;
            logger().info("Cannot run equipment - oxygen concentration " + oxygenConcentration + " above maximum " + maxConcentration);
            prep.tempError("Oxygen above maximum concentration");
        }

        if (!canRun) {
            return prep.failed();
        }

        return prep.success();
    }

    @Override
    public void collectInfo(InspectionInfoCollector collector, boolean enabled) {
        String connectionState;
        Color connectionColor;
        // Disabled equipment is shown in the base color, not red, even when it has no hub.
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
        DisplayTimeUnit displayTimeUnit = FIELD_DisplayTimeUnit.get();
        collector.addInfoString("Atmosphere System", connectionState, connectionColor);
        var oxygenConsumed = FIELD_OxygenConsumed.get();
        // Rate lines appear only for nonzero rates, in mol per the configured display time unit.
        if (oxygenConsumed > 0) {
            collector.addInfoFloatRateWithPrefix("Atmosphere Consumption", FIELD_OxygenConsumed, "mol", displayTimeUnit);
        }
        var oxygenGenerated = FIELD_OxygenGenerated.get();
        if (oxygenGenerated > 0) {
            collector.addInfoFloatRateWithPrefix("Atmosphere Generation", FIELD_OxygenGenerated, "mol", displayTimeUnit);
        }
        var minConcentration = FIELD_MinOxygenConcentration.get();
        // A bound is shown only when it differs from its default, passed with a factor of 100 and
        // a percent unit, so 0.25 is listed against 25%.
        if (minConcentration > 0) {
            collector.addInfoFloat("Minimum Atmosphere Required", FIELD_MinOxygenConcentration, 100, "%");
        }
        var maxConcentration = FIELD_MaxOxygenConcentration.get();
        if (maxConcentration < 1) {
            collector.addInfoFloat("Maximum Atmosphere Supported", FIELD_MaxOxygenConcentration, 100, "%");
        }
    }
}

/*
 * Lets a piece of equipment draw fluids at configured rates through the fluid consumption base
 * class. getConsumptionRates folds the configs into a cached total per fluid. prepareExecution
 * asks the base class to prepare consumption for the step and, on success, hands the returned
 * executor to the preparer. No hub connection is involved, so starting always succeeds and ending
 * does nothing. collectInfo lists one rate line per config.
 */
package com.elvovel.voidspace.shared.aspects.equipment;

import com.badlogic.gdx.graphics.Color;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.InspectionInfoCollector;
import com.elvovel.networking.framework.types.AspectRequirement;
import com.elvovel.networking.framework.types.Cache;
import com.elvovel.networking.framework.types.MapField;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.voidspace.shared.DisplayTimeUnit;
import com.elvovel.voidspace.shared.aspects.FluidConsumptionBaseAspect;

import java.util.HashMap;
import java.util.Map;

public class EquipmentFluidConsumptionAspect<T extends EquipmentFluidConsumptionAspect<T>> extends FluidConsumptionBaseAspect<T> implements EquipmentModule {

    /**
     * Configs are keyed by integer, and several of them may name the same fluid.
     */
    public final MapField<Integer, EquipmentConfigFluidConsumption> FIELD_Configs = new MapField<>(this, Integer.class, EquipmentConfigFluidConsumption.class);
    private final SimpleField<DisplayTimeUnit> FIELD_DisplayTimeUnit = new SimpleField<>(this, DisplayTimeUnit.class, DisplayTimeUnit.SECOND, FieldValidators.notNull());

    /**
     * Holds the merged rate map so that it is not rebuilt on every call.
     */
    private final Cache<Map<String, Float>> CACHE_ConsumptionRates = new Cache<>(this);

    AspectRequirement<EquipmentAspect> REQ_Controller = new AspectRequirement<>(this, EquipmentAspect.class);

    public EquipmentFluidConsumptionAspect(Simulator simulator) {
        super(simulator);
    }

    @Override
    public Map<String, Float> getConsumptionRates() {
        // The result is cached. Invalid configs are skipped. If two configs name the same fluid,
        // their rates are added together.
        return CACHE_ConsumptionRates.get(() -> {
            Map<String, Float> result = new HashMap<>();
            for (var config : FIELD_Configs.get().values()) {
                if (!config.validate()) continue;
                // For example, water at 2 and water at 3 give water at 5, while a config with a
                // null fluid type or a rate of 0 is left out.
                result.merge(config.fluidType, config.rate, Float::sum);
            }
            return result;
        });
    }

    @Override
    public boolean tryStartProcessing(float requestedEfficiency) {
        return true;
    }

    @Override
    public void endProcessing() {
        // Do nothing
    }

    @Override
    public EquipmentPreparationResult prepareExecution(EquipmentPreparer prep, float deltaTimeSec) {
        // The base class checks fluid availability for this step's duration, and each failing
        // fluid adds its own temporary error before failed() is returned.
        var executor = prepareConsumption(deltaTimeSec);
        if (!executor.isReady()) {
            for (String fluidId : executor.getFailedFluids()) {
                prep.tempError("Insufficient Fluid: " + fluidId);
            }
            return prep.failed();
        }

        // On success, the prepared executor is handed to the preparer together with the result.
        return prep.success(executor);
    }

    @Override
    public void collectInfo(InspectionInfoCollector collector, boolean enabled) {
        float rateFactor = getConsumptionFactor();

        DisplayTimeUnit displayTimeUnit = FIELD_DisplayTimeUnit.get();

        Color color = collector.getRarityColor(FIELD_ConsumptionRateFactor);
        // Unlike getConsumptionRates, this lists every config, invalid ones included, and does not
        // merge duplicates. Each rate is scaled by the consumption factor, so 2 at a factor of 1.5
        // shows 3 L per display unit, colored by the rarity of the rate factor field.
        for (var config : FIELD_Configs.get().values()) {
            String label = config.fluidType + " Consumption";
            float rate = config.rate * rateFactor;
            collector.addInfoFloatRateWithPrefix(label, rate, "L", displayTimeUnit, color);
        }
    }

}

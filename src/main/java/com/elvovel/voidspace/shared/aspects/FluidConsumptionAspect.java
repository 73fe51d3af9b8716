/*
 * Supplies fluid consumption rates from a map field of per-second rates keyed by fluid name, for
 * the base class to use. It also adds those rates to the object's inspection info, scaled by the
 * inherited consumption factor, and lists nothing when that factor is zero.
 */
package com.elvovel.voidspace.shared.aspects;

import com.badlogic.gdx.graphics.Color;
import com.elvovel.networking.framework.InspectionInfoCollector;
import com.elvovel.networking.framework.types.MapField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPCoreAspect;
import com.elvovel.voidspace.shared.DisplayTimeUnit;

import java.util.Map;

public class FluidConsumptionAspect<T extends FluidConsumptionAspect<T>> extends FluidConsumptionBaseAspect<T>
{
	/**
	 * Consumption rate per fluid type, per second, scaled by the consumption factor.
	 */
	private final MapField<String, Float> FIELD_ConsumptionRate = new MapField<>(this, String.class, Float.class);

	public FluidConsumptionAspect(Simulator simulator)
	{
		super(simulator);
	}
	
	@Override
	public Map<String, Float> getConsumptionRates()
	{
		return FIELD_ConsumptionRate.get();
	}
	
	@Override
	protected void subscribeStaticEventHandlers()
	{
		super.subscribeStaticEventHandlers();
		// The base class's static handlers are kept, and inspection-info collection is registered
		// alongside them.
		subscribeStatic(UPCoreAspect.EVENTTYPE_CollectInfoMap, this::collectInfo);
	}
	
	private void collectInfo(InspectionInfoCollector collector)
	{
		final float rateFactor = getConsumptionFactor();
		if (rateFactor == 0.0f) return;
		
		// Every row uses one rarity colour, which comes from the consumption factor field.
		final Color rarityColor = collector.getRarityColor(FIELD_ConsumptionRateFactor);
		
		for (Map.Entry<String, Float> entry : FIELD_ConsumptionRate.get().entrySet())
		{
			// Each map entry becomes one row. For example, key fuel with rate 2 and factor 1.5
			// shows "fuel Consumption" at 3 L per second.
			collector.addInfoFloatRateWithPrefix(entry.getKey() + " Consumption", entry.getValue() * rateFactor, "L", DisplayTimeUnit.SECOND, rarityColor);
		}
	}
}

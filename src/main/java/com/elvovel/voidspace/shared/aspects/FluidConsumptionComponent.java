/*
 * Refreshes the fuel gauge whenever the aspect's consume switch flips, calling GaugeService for
 * the engine-slot parent at most once per second.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.ChildLinkReference;
import com.elvovel.networking.framework.types.UPAspectGraphicComponent;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.shared.services.GaugeService;

public class FluidConsumptionComponent extends UPAspectGraphicComponent<FluidConsumptionBaseAspect> {

    private ServiceProvider<GaugeService> SERVICE_Gauge;

    /**
     * Wall-clock milliseconds of the last gauge update. Starting at 0 lets the first flip through.
     */
    private long lastConsumption = 0;

    @Override
    @SuppressWarnings("unchecked")
    protected void initialize(FluidConsumptionBaseAspect aspect) {
        SERVICE_Gauge = ServiceProvider.forAspect(aspect, GaugeService.class);
        subscribe(aspect.FIELD_ConsumeSwitch.getMonitor(), this::consumeSwitch);
    }

    private void consumeSwitch() {
        // Flips within 1000 ms of the last update are dropped, not deferred. The gauge may
        // therefore lag until the next flip.
        if (System.currentTimeMillis() - lastConsumption < 1000) {
            return;
        }

        // Only update the fuel gauge when attached to an engine slot
        ChildLinkReference<?> parentLink = getCoreAspect().getParentLink();
        // Only an exact EngineSlotAspect parent link qualifies.
        if (parentLink == null || parentLink.getAspectReference().getAspectClass() != EngineSlotAspect.class) {
            return;
        }

        UPObjectReference parentRef = parentLink.getAspectReference().getObjectReference();
        if (!isSimulating(parentRef))
            return;

        inReadOnlyContext(parentRef, parent -> {
            SERVICE_Gauge.get().onFuelUpdate(parent);
        });
        // The timestamp is set only after an update runs, so skipped calls do not extend the
        // throttle window.
        lastConsumption = System.currentTimeMillis();
    }
}

/*
 * Attaches to a room aspect and pushes its object to the gauge service whenever the room's
 * monitored concentration changes.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.UPAspectGraphicComponent;
import com.elvovel.voidspace.shared.services.GaugeService;

public class EnclosedSpaceGraphicsComponent extends UPAspectGraphicComponent<EnclosedSpaceAspect> {

    private ServiceProvider<GaugeService> SERVICE_Gauge;

    @Override
    protected void initialize(EnclosedSpaceAspect aspect) {
        // The service is resolved here because the aspect is only available once initialize is
        // called.
        SERVICE_Gauge = ServiceProvider.forAspect(aspect, GaugeService.class);

        subscribeAndCall(aspect.MONITOR_CurrentConcentration, () -> SERVICE_Gauge.get().onAirUpdate(aspect.getObject()));
    }
}

/*
 * Server-side gauge service that only hands the simulator to GaugeService.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.networking.framework.types.Simulator;

public class ServerGaugeService extends GaugeService {


    public ServerGaugeService(Simulator simulator) {
        super(simulator);
    }

}

/*
 * Public static accessor for a service's protected simulator field, usable outside this package.
 */
package com.elvovel.networking.framework.services;

import com.elvovel.networking.framework.types.Simulator;

public class ServiceAccessHelper {

    public static Simulator getSimulator(Service service) {
        return service.simulator;
    }
}

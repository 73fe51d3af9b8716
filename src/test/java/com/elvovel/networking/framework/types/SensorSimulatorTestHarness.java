/*
 * Customizes the shared simulator test harness through nested overrides. The simulator built is a
 * TestSimulator whose service configuration first binds the framework's services, then binds a
 * ColliderTypeService. That service's setup registers one collider type under TYPE_SENSOR. The
 * resource manager is an H5EResourceManager built with null.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.html5engine.client.framework.H5EResourceManager;
import com.elvovel.html5engine.shared.abstractFramework.AbstractResourceManager;
import com.elvovel.html5engine.shared.abstractFramework.ResourceManager;
import com.elvovel.networking.framework.ColliderType;
import com.elvovel.networking.framework.NetworkingFrameworkServiceConfiguration;
import com.elvovel.networking.framework.services.ColliderTypeService;
import com.elvovel.networking.framework.services.ServiceConfiguration;
import com.elvovel.networking.testing.SimulatorTestHarness;
import com.elvovel.networking.testing.TestSimulator;

import java.util.Map;

/**
 * The project's harness with the framework's services plus the collider types a game supplies:
 * here one sensor type. Nothing is loaded, so the resource manager needs no loader.
 */
class SensorSimulatorTestHarness extends SimulatorTestHarness {
    @Override
    protected AbstractResourceManager createResourceManager() {
        return new H5EResourceManager(null);
    }

    @Override
    protected Simulator createSimulator(ResourceManager resourceManager) {
        return new TestSimulator(resourceManager, createClassInitializer()) {
            @Override
            protected ServiceConfiguration createServiceConfiguration() {
                return new NetworkingFrameworkServiceConfiguration(this) {
                    @Override
                    public void initializeServices() {
                        // Runs first, so the framework's services are bound before this
                        // ColliderTypeService binding is made.
                        super.initializeServices();
                        bind(ColliderTypeService.class, new ColliderTypeService(simulator) {
                            @Override
                            protected void setup(Map<String, ColliderType> colliderTypes) {
                                // The only collider type this harness defines; constructs in these
                                // tests that name TYPE_SENSOR depend on it.
                                colliderTypes.put(TYPE_SENSOR, new ColliderType(1, 1));
                            }
                        });
                    }
                };
            }
        };
    }
}

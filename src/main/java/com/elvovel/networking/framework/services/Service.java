/*
 * Base class for simulator-bound services: it keeps the simulator it was built with, creates a
 * logger lazily per concrete class, and forwards graphic component lookups to TypeAccessHelper.
 */
package com.elvovel.networking.framework.services;

import com.elvovel.common.shared.log.Logger;
import com.elvovel.networking.framework.types.DynamicAccessorBase;
import com.elvovel.networking.framework.types.GraphicComponentDefinition;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspectGraphicComponent;

public abstract class Service extends DynamicAccessorBase {

    private Logger log;
    protected final Simulator simulator;

    @SuppressWarnings("unused")
    protected Service(Simulator simulator) {
        super(simulator);
        this.simulator = simulator;
    }

    @SuppressWarnings("unused")
    protected Service() {
        this.simulator = null;
    }

    /**
     * Call this as a method whenever a logger is needed.
     */
    protected Logger logger() {
        // The unlocked null test skips locking once the logger exists; syncCreateLogger tests
        // again under the lock, so concurrent first calls assign log only once, named by the
        // runtime class.
        if (log == null) {
            syncCreateLogger();
        }

        return log;
    }

    private synchronized void syncCreateLogger() {
        if (log == null) {
            log = Logger.getLogger(getClass());
        }
    }

    @SuppressWarnings("SameParameterValue")
    protected <T extends UPAspectGraphicComponent> T getComponent(GraphicComponentDefinition<T> definition) {
        return TypeAccessHelper.getComponent(definition);
    }

    public Simulator getServiceSimulator() {
        return simulator;
    }
}

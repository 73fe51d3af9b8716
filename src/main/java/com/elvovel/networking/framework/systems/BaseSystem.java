/*
 * Base class for a simulation system, holding the simulator, the system's current local tick and
 * its index, and sending event-generator lookups and event scheduling through the simulator's
 * system manager. The tick stored by setup is what getLocalTick returns, what getUniverseTick
 * converts and what scheduleEvent queues new events under. Setup must therefore run each tick
 * before those calls, or they use the previous tick (or 0 at first). The logger is created lazily
 * on first use.
 */
package com.elvovel.networking.framework.systems;

import com.elvovel.common.shared.log.Logger;
import com.elvovel.networking.framework.systems.events.SystemEvent;
import com.elvovel.networking.framework.systems.events.SystemEventGenerator;
import com.elvovel.networking.framework.types.DynamicAccessorBase;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspect;

public abstract class BaseSystem extends DynamicAccessorBase
{
    private UPAspect contextAspect;
    private Logger log;
    private Simulator simulator;
    private int systemIndex;
    private int tick;

    @Override
    public void setSimulator(Simulator simulator) {
        super.setSimulator(simulator);
        // A second reference is kept here because getUniverseTick, isReprocessing and the event
        // methods read it directly, so setSimulator must be called before any of them.
        this.simulator = simulator;
    }

    /**
     * Package-private, so code outside this package sets the tick only through SystemCallHelper.
     */
    final void setup(int tick) {
        this.tick = tick;
    }

    public void initialize()
    {
    }

    public void restoreTo(int tick)
    {
    }

	/**
     * Called at the start of each tick before the events are delivered.
     */
    public void beginTick()
    {
    }

    /**
     * Called at the end of each tick, after events are delivered.
     */
    public void endTick()
    {
    }

    public void clear() {
    }

    @Override
    protected final int getLocalTick() {
        return tick;
    }

    @Override
    protected final long getUniverseTick() {
        // The stored local tick is translated by the simulator, so the result follows whatever
        // tick setup last stored.
        return simulator.getUniverseTick(tick);
    }

    protected final boolean isReprocessing() {
        return simulator.isReprocessing();
    }

    protected Simulator getSimulator() {
        return this.simulator;
    }

    public void setSystemIndex(int systemIndex) {
        this.systemIndex = systemIndex;
    }

    public int getSystemIndex() {
        return this.systemIndex;
    }

    public <T extends SystemEventGenerator> T getEventGenerator(Class<T> generatorClass) {
        return simulator.getSystemManager().getEventGenerator(generatorClass);
    }

    public <T extends SystemEvent<T>> SystemEventGenerator<T> getEventGeneratorForEventClass(Class<T> eventClass) {
        return simulator.getSystemManager().getEventGeneratorForEventClass(eventClass);
    }

    public <T extends SystemEvent<T>> void scheduleEvent( T event) {
        // The event is queued under the tick set by setup, not under a later tick.
        simulator.getSystemManager().addEvent( event, tick);
    }

    public abstract void processSystem();

    public abstract String getSystemName();

    protected Logger logger() {
        // The unsynchronized null test skips locking once the logger exists, and syncCreateLogger
        // tests again under the lock before creating it.
        if (this.log == null) {
            syncCreateLogger();
        }
        return this.log;
    }

    private synchronized void syncCreateLogger() {
        if (this.log == null) {
            this.log = Logger.getLogger(getClass());
        }
    }
}

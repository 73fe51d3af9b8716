package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.hooks.Hooks;
import com.elvovel.html5engine.shared.UPUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Queues changed monitors and runs each queued one once per executeMonitors. Only active on the
 * client; elsewhere both methods do nothing.
 */
public class MonitorScheduler {
    /**
     * Insertion order is the run order, and scheduling a monitor again before it runs adds
     * nothing.
     */
    private final Set<Monitor<?>> scheduledMonitors = new LinkedHashSet<>();
    private final boolean active = UPUtils.isClient();
    private final Simulator simulator;

    public MonitorScheduler(Simulator simulator) {
        this.simulator = simulator;
        // Pending monitors are dropped when the simulator is cleared.
        Hooks.subscribe(simulator.HOOK_Clear, (Callable0Args) scheduledMonitors::clear);
    }

    public void schedule(Monitor<?> monitor){
        if (!active) { return; }
        scheduledMonitors.add(monitor);
    }

    public void executeMonitors(){
        if (!active) { return; }

        if (scheduledMonitors.isEmpty()) { return; }

        // Shared across all monitors in this pass, so a callable subscribed to several changed
        // monitors runs only once.
        Set<Callable0Args> called = new LinkedHashSet<>();

        // Make a copy of the scheduled monitors,
        //  so we don't have to worry about someone modifying the original Set rampantly
        List<Monitor<?>> list = new ArrayList<>(scheduledMonitors);

        // Now clear original list (this way any events triggered by this monitor execution will go into a nicely empty set again for scheduling)
        scheduledMonitors.clear();

        for(Monitor<?> monitor : list){
            // Run monitors in the context of their owning objects
            UPObject object = monitor.field.aspect.object;
            // A monitor without an owning object is skipped and, with the set already cleared, is
            // not retried.
            if (object == null) { continue; }

            simulator.getContext().executeInSource(object, object, simulator.getCurrentTick(), true, () -> monitor.call(called));
        }

    }
}

package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.Callable;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.callable.Callable2Args;
import com.elvovel.common.shared.callable.Callable3Args;
import com.elvovel.common.shared.hooks.Hook;
import com.elvovel.common.shared.hooks.Hooks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Utility class for managing target watchers.
 *
 * Monitors and hooks are collected into pending sets and then applied as active subscriptions,
 * which can all be disposed of with {@link #clear()}.
 */
public class TargetWatcherCollection {

    /**
     * The maps keep the exact handle or callable passed at subscription, because unsubscribing
     * needs that same instance.
     */
    private final Map<Monitor<?>, MonitorSubscription> activeMonitors = new HashMap<>();
    private final Map<Hook, Callable> activeHooks = new HashMap<>();
    /**
     * Pending sets hold what the current round wants. The apply methods compare them with the
     * active maps and then empty them.
     */
    private final Set<Monitor<?>> pendingMonitors = new HashSet<>();
    private final Set<Hook> pendingHooks = new HashSet<>();

    public boolean add(Monitor<?> monitor) {
        return pendingMonitors.add(monitor);
    }

    public boolean add(LinkMonitor<?> monitor) {
        return add((Monitor<?>) monitor);
    }

    public boolean add(FieldMonitor<?> monitor) {
        return add((Monitor<?>) monitor);
    }

    public boolean add(Hook<?> hook) {
        return pendingHooks.add(hook);
    }

    /**
     * Process the monitors specified in the pending set and update the running list with them.
     * Call this when all the monitors have been added and after the checkTargets routine to keep the monitor set up to date
     *
     * @param onTrigger The code to run when a Monitor is triggered
     */
    public void applyMonitors(Runnable onTrigger) {
        if (activeMonitors.equals(pendingMonitors)) return;

        // Remove monitor subscriptions that aren't in the expected list
        for (Iterator<Map.Entry<Monitor<?>, MonitorSubscription>> it = activeMonitors.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Monitor<?>, MonitorSubscription> entry = it.next();
            if (!pendingMonitors.contains(entry.getKey())) {
                entry.getKey().unsubscribe(entry.getValue());
                it.remove();
            }
        }

        // Add new ones
        for (Monitor<?> monitor : pendingMonitors) {
            if (!activeMonitors.containsKey(monitor)) {
                MonitorSubscription sub = monitor.subscribe(s -> {
                    s.callable.call();
                    return true;
                }, onTrigger::run);
                activeMonitors.put(monitor, sub);
            }
        }
        pendingMonitors.clear();
    }

    /**
     * Process the hooks specified in the pending set and update the running list with them.
     * Call this when all the hooks have been added and after the checkTargets routine to keep the hooks subscriptions up to date
     *
     * @param onTrigger The code to run when a Hook is triggered
     */
    public void applyHooks(Runnable onTrigger) {
        // Nothing to change when the wanted hooks equal the subscribed ones. This returns early
        // after emptying the pending set.
        if (activeHooks.keySet().equals(pendingHooks)) {
            pendingHooks.clear();
            return;
        }

        // Remove hook subscriptions that aren't in the expected list
        for (Iterator<Map.Entry<Hook, Callable>> it = activeHooks.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Hook, Callable> entry = it.next();
            if (!pendingHooks.contains(entry.getKey())) {
                Hooks.unsubscribe(entry.getKey(), entry.getValue());
                it.remove();
            }
        }

        // Add new ones
        for (Hook hook : pendingHooks) {
            if (!activeHooks.containsKey(hook)) {
                final Callable callable;
                // The callable's arity must match the hook's argument count. Arguments are
                // ignored, and any count other than 1 to 3 gets a zero-argument callable.
                if (hook.getNumArgs() == 1) {
                    callable = (Callable1Args<Object>) arg -> onTrigger.run();
                } else if (hook.getNumArgs() == 2) {
                    callable = (Callable2Args<Object, Object>) (arg1, arg2) -> onTrigger.run();
                } else if (hook.getNumArgs() == 3) {
                    callable = (Callable3Args<Object, Object, Object>) (arg1, arg2, arg3) -> onTrigger.run();
                } else {
                    callable = (Callable0Args) onTrigger::run;
                }
                Hooks.subscribe(hook, callable);
                activeHooks.put(hook, callable);
            }
        }
        // Pending starts empty next round, so a hook must be added again each round to stay
        // subscribed.
        pendingHooks.clear();
    }

    /**
     * Unsubscribes every active monitor and hook using the handles stored when they were
     * subscribed.
     */
    public void clear() {
        for (Map.Entry<Monitor<?>, MonitorSubscription> entry : activeMonitors.entrySet()) {
            Monitor<?> monitor = entry.getKey();
            MonitorSubscription sub = entry.getValue();

            monitor.unsubscribe(sub);
        }
        for (Map.Entry<Hook, Callable> entry : activeHooks.entrySet()) {
            Hook hook = entry.getKey();
            Callable callable = entry.getValue();

            Hooks.unsubscribe(hook, callable);
        }
        activeMonitors.clear();
        activeHooks.clear();
    }

}

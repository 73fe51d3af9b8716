/*
 * Keeps an ordered set of subscriptions for one field and runs them on request. schedule() queues
 * this monitor with the simulator's MonitorScheduler, which later invokes call(). Each
 * subscription runs through its MonitorCaller, and any whose call returns false is dropped. The
 * subscription set is created on the first subscribe.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.Callable0Args;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final public class Monitor<T> implements FieldMonitor<T>, LinkMonitor<T> {

    /**
     * Reused snapshot of the subscriptions, so entries can be removed from the set while call()
     * iterates.
     */
    private List<MonitorSubscription> iterationList;

    /**
     * Null until the first subscribe. Insertion order sets the call order, and equal subscriptions
     * are stored once.
     */
    private Set<MonitorSubscription> subscriptions;
    Field field;

    Monitor(Field field) {
        this.field = field;
    }

    void schedule() {
        field.aspect.simulator.getMonitorScheduler().schedule(this);
    }

    private Set<MonitorSubscription> getOrCreateArray() {
        if (subscriptions == null) {
            subscriptions = new LinkedHashSet<>();
        }
        return subscriptions;
    }

    void subscribe(MonitorSubscription callable) {
        getOrCreateArray().add(callable);
    }

    MonitorSubscription subscribe(MonitorCaller component, Callable0Args callable) {
        MonitorSubscription monitorCallable = new MonitorSubscription(this, component, callable);
        subscribe(monitorCallable);
        return monitorCallable;
    }

    void unsubscribe(MonitorSubscription callable) {
        if (subscriptions == null) { return; }
        subscriptions.remove(callable);
    }

    /**
     * Returns at once when nothing is subscribed. Passing null for called runs every subscription.
     */
    void call(Set<Callable0Args> called) {
        if (subscriptions == null || subscriptions.isEmpty()) { return; }
        if (iterationList == null) {
            iterationList = new ArrayList<>(subscriptions);
        } else {
            iterationList.clear();
            iterationList.addAll(subscriptions);
        }

        for(MonitorSubscription subscription : iterationList) {
            if (subscription == null) { continue; }

            // If we pass a "called" Set then we only want to call a listener if we can add it to the Set
            if (called != null && !called.add(subscription.callable)) { continue; }

            boolean valid = subscription.call();
            // A false result means the subscription is no longer wanted. Removing it from the set
            // rather than from iterationList lets the loop keep going.
            if (!valid) {
                subscriptions.remove(subscription);
            }
        }
    }

    void clear() {
        if (subscriptions == null) { return; }
        subscriptions.clear();
    }

    @Override
    public String toString() {
        return "Monitor{" +
                "field=" + field +
                '}';
    }
}

/*
 * Keeps subscriptions grouped by event type in insertion-ordered sets, and flags each one as
 * subscribed or not as it is added or removed. Clearing empties the sets and pools them for reuse
 * by later subscribe calls instead of creating new sets. Arguments are cast to
 * ClientManagedEventSubscriptionImpl, so other implementations cause a ClassCastException.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.Callable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class ClientManagedEventSubscriptionsImpl implements ClientManagedEventSubscriptions {

    /**
     * Pool of emptied sets, created by the first clear that has anything to empty; it is null
     * until then.
     */
    LinkedList<Set<ClientManagedEventSubscriptionImpl>> setCache;

    final Map<EventType, Set<ClientManagedEventSubscriptionImpl>> subscriptions;

    private final Simulator simulator;

    public ClientManagedEventSubscriptionsImpl(Simulator simulator) {
        this.subscriptions = new LinkedHashMap<>();
        this.simulator = simulator;
    }

    @Override
    public ClientManagedEventSubscription subscribe(UPAspect aspect, EventType eventType, Callable eventHandler) {
        var subscription = new ClientManagedEventSubscriptionImpl(simulator, aspect.getReference(), eventType, eventHandler);
        subscribe(subscription);
        return subscription;
    }

    @Override
    public void subscribe(ClientManagedEventSubscription subscription) {
        ClientManagedEventSubscriptionImpl impl = (ClientManagedEventSubscriptionImpl) subscription;
        Set<ClientManagedEventSubscriptionImpl> set = subscriptions.get(impl.eventType);
        if (set == null) {
            // For example, after a clear has pooled two sets, the next two new event types reuse
            // them and a third gets a fresh LinkedHashSet.
            if (setCache != null && !setCache.isEmpty())
                set = setCache.poll();
            else
                set = new LinkedHashSet<>();

            subscriptions.put(impl.eventType, set);
        }
        set.add(impl);
        impl.subscribed = true;
    }

    @Override
    public void unsubscribe(ClientManagedEventSubscription subscription) {
        ClientManagedEventSubscriptionImpl impl = (ClientManagedEventSubscriptionImpl) subscription;
        Set<ClientManagedEventSubscriptionImpl> set = subscriptions.get(impl.eventType);
        // The flag is reset even when no set exists for this event type.
        impl.subscribed = false;
        if (set != null)
            set.remove(impl);
    }

    @Override
    public void unsubscribeObject(UPObjectReference objectRef){
        // Entries are removed through the iterator so sets can shrink during the scan; sets
        // emptied this way stay in the map under their event type.
        for (Set<ClientManagedEventSubscriptionImpl> subscriptionSet : subscriptions.values()) {
            Iterator<ClientManagedEventSubscriptionImpl> iter = subscriptionSet.iterator();
            while (iter.hasNext()) {
                ClientManagedEventSubscriptionImpl subscription = iter.next();
                if (subscription.aspectReference.getObjectReference().equals(objectRef)) {
                    iter.remove();
                    subscription.subscribed = false;
                }
            }
        }
    }

    @Override
    public void clear() {
        if (subscriptions.isEmpty()) return;

        // Keep the emptied sets for reuse by later subscriptions
        if (setCache == null) setCache = new LinkedList<>();
        // Flags are reset before each set is cleared, because afterwards the subscriptions can no
        // longer be reached through it.
        for (var set : subscriptions.values()) {
            for (var impl : set) impl.subscribed = false;
            set.clear();
            setCache.add(set);
        }
        subscriptions.clear();
    }
}

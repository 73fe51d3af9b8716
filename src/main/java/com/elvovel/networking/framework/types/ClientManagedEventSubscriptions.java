package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.Callable;

/**
 * This object holds client-managed event subscriptions, including subscriptions to system events.
 */
public interface ClientManagedEventSubscriptions {
    /**
     * Creates the subscription, registers it, and returns it.
     */
    ClientManagedEventSubscription subscribe(UPAspect aspect, EventType eventType, Callable eventHandler);

    void subscribe(ClientManagedEventSubscription subscription);

    void unsubscribe(ClientManagedEventSubscription subscription);

    void clear();

    /**
     * Removes every subscription whose aspect belongs to the given object.
     */
    void unsubscribeObject(UPObjectReference objectRef);
}

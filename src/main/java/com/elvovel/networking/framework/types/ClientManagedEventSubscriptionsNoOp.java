/*
 * Subscriptions holder that stores nothing: subscribing by aspect returns the shared no-op
 * subscription, and the other methods do nothing, so callers get a subscription object while no
 * handler is ever registered.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.Callable;

public class ClientManagedEventSubscriptionsNoOp implements ClientManagedEventSubscriptions {

    public static final ClientManagedEventSubscriptionsNoOp INSTANCE = new ClientManagedEventSubscriptionsNoOp();

    private ClientManagedEventSubscriptionsNoOp() { }


    @Override
    public ClientManagedEventSubscription subscribe(UPAspect aspect, EventType eventType, Callable eventHandler) {
        // The returned subscription also ignores later subscribe calls, so the handler is never
        // kept.
        return ClientManagedEventSubscriptionNoOp.INSTANCE;
    }

    @Override
    public void subscribe(ClientManagedEventSubscription subscription) {
        // no-op
    }

    @Override
    public void unsubscribe(ClientManagedEventSubscription subscription) {
        // no-op
    }

    @Override
    public void unsubscribeObject(UPObjectReference objectRef) {
        // no-op
    }

    @Override
    public void clear() {
        // no-op
    }
}

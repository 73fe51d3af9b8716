/*
 * Subscription that never takes effect: subscribe and unsubscribe do nothing and isSubscribed
 * always returns false, and the private constructor leaves INSTANCE as the only instance.
 */
package com.elvovel.networking.framework.types;

public class ClientManagedEventSubscriptionNoOp implements ClientManagedEventSubscription {

    public static final ClientManagedEventSubscriptionNoOp INSTANCE = new ClientManagedEventSubscriptionNoOp();

    private ClientManagedEventSubscriptionNoOp() { }

    @Override
    public void subscribe() {
        // no-op
    }

    @Override
    public void unsubscribe() {
        // no-op
    }

    @Override
    public boolean isSubscribed() {
        // no-op
        return false;
    }
}

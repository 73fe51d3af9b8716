package com.elvovel.networking.framework.types;

/**
 * This object represents a subscription for a particular event type with a callback.
 */
public interface ClientManagedEventSubscription {

    /**
     * Repeated subscribe or unsubscribe calls leave the state unchanged in
     * ClientManagedEventSubscriptionImpl.
     */
    boolean isSubscribed();

    void subscribe();

    void unsubscribe();

}

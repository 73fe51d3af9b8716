/*
 * Ties one callback to an event type and an aspect reference. subscribe and unsubscribe go to the
 * simulator's system-event holder when the event type is a SystemEventType, and otherwise to the
 * holder on the referenced aspect's object; that holder sets the subscribed flag.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.Callable;

/**
 * This object represents a subscription for a particular event type with a callback.
 */
public class ClientManagedEventSubscriptionImpl implements ClientManagedEventSubscription {

    /**
     * The subscriptions holder writes this flag, not this class; the guards in subscribe and
     * unsubscribe read it, so repeated calls do nothing.
     */
    boolean subscribed = false;

    private final Simulator simulator;
    protected final UPAspectReference<?> aspectReference;
    protected final EventType eventType;
    protected final Callable eventHandler;

    ClientManagedEventSubscriptionImpl(Simulator simulator, UPAspectReference<?> aspectReference, EventType eventType, Callable eventHandler) {
        this.simulator = simulator;
        this.aspectReference = aspectReference;
        this.eventType = eventType;
        this.eventHandler = eventHandler;
    }

    @Override
    public boolean isSubscribed() {
        return subscribed;
    }

    @Override
    public void subscribe() {
        if (subscribed) return;
        getSubscriptions().subscribe(this);
    }

    @Override
    public void unsubscribe() {
        if (!subscribed) return;
        getSubscriptions().unsubscribe(this);
    }

    private ClientManagedEventSubscriptions getSubscriptions() {
        if (eventType instanceof SystemEventType)
            return this.simulator.getClientManagedSystemEventSubscriptions();
        else
            return aspectReference.getAspect(simulator).object.clientManagedEventSubscriptions;
    }
}

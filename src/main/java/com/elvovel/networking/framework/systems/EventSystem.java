/*
 * Runs an event-driven system by passing the current local tick to its filtered event data, which
 * calls processEvent once per delivered event. setFilteredEventData must have been called before
 * processSystem, since processSystem uses that object directly.
 */
package com.elvovel.networking.framework.systems;

import com.elvovel.networking.framework.systems.events.SystemEvent;
import com.elvovel.networking.framework.types.UPObject;

/**
 * This system allows for the processing of events that match its filter.
 */
public abstract class EventSystem<T extends SystemEvent<T>> extends BaseSystem
{
    private final Filter<T> filter;
    private FilteredEventDataBase<T> filteredEventData;
    /**
     * Set to the event's target object just before each processEvent call, so processEvent can
     * read it.
     */
    protected UPObject target;


    public EventSystem(Filter<T> filter) {
        super();
        this.filter = filter;
    }

    public Filter<T> getFilter() {
        return this.filter;
    }

    void setFilteredEventData(FilteredEventDataBase<T> filteredEventData) {
        this.filteredEventData = filteredEventData;
    }

    @Override
    public void processSystem() {
        filteredEventData.processEventsForSystem( getLocalTick(), this);
    }

    public abstract void processEvent(T event);

}

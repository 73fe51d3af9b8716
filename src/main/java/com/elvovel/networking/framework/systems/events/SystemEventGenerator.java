/*
 * Creates, pools and tags events of one type. generateEvent reuses the most recently recycled
 * event or creates one and registers itself on it. recycleEvent clears an event's data and returns
 * it to a pool of up to 500. The system manager assigns the type index and the earliest consuming
 * system index during setup.
 */
package com.elvovel.networking.framework.systems.events;

import java.util.ArrayList;
import java.util.List;

public abstract class SystemEventGenerator<T extends SystemEvent> {

    private int eventTypeIndex;
    private final List<T> eventCache = new ArrayList<>();
    /**
     * -1 means no consuming system has been recorded yet.
     */
    private int earliestSystemIndex = -1;

    public final int getEventTypeIndex() {
        return eventTypeIndex;
    }

    public final void setEventTypeIndex(int eventTypeIndex) {
        this.eventTypeIndex = eventTypeIndex;
    }

    public final int getEarliestSystemIndex() {
        return earliestSystemIndex;
    }

    public final void updateSystemIndex(int systemIndex) {
        if(earliestSystemIndex == -1)
            this.earliestSystemIndex = systemIndex;
    }

    public T generateEvent() {
        if (!eventCache.isEmpty()) {
            // Pooled events already carry this generator from registerEvent, so they are not
            // registered again.
            return eventCache.remove(eventCache.size() - 1);
        }
        T event = createEvent();
        registerEvent(event);
        return event;
    }

    public T copyEvent(T event) {
        T newEvent = generateEvent();
        event.copyTo(newEvent);
        return newEvent;
    }

    public void recycleEvent(T event) {
        clearEventData(event);
        // Once 500 events are cached, further recycled events are not kept.
        if (eventCache.size() < 500)
            eventCache.add(event);
    }

    /**
     * Clear the specific event's data before it is put back into the cache for reuse.
     */
    protected void clearEventData(T event) {
        event.setTarget(null);
    }

    public void registerEvent(T event) {
        event.eventGenerator = this;
    }

    protected abstract T createEvent();

    public abstract Class<T> getEventClass();
}

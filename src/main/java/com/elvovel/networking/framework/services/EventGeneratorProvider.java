/*
 * Lazily resolves an event generator of a fixed class through the aspect's simulator and caches
 * it. The system manager is consulted only until a lookup succeeds; later calls return the cached
 * instance.
 */
package com.elvovel.networking.framework.services;

import com.elvovel.networking.framework.systems.events.SystemEventGenerator;
import com.elvovel.networking.framework.types.UPAspect;

public class EventGeneratorProvider<T extends SystemEventGenerator> {
    private final UPAspect aspect;
    private T service;
    public final Class<T> eventGeneratorClass;

    public EventGeneratorProvider(UPAspect aspect, Class<T> eventGeneratorClass){
        this.aspect = aspect;
        this.eventGeneratorClass = eventGeneratorClass;
    }

    public T get() {
        if (service == null) {
            service = aspect.getSimulator().getSystemManager().getEventGenerator(eventGeneratorClass);
            // A missing generator throws instead of caching null, so a later call retries the
            // lookup.
            if(service == null)
                throw new RuntimeException("Event-Generator not found: " + eventGeneratorClass.getCanonicalName());
        }
        return service;
    }
}

/*
 * Describes one event type: its name, description, owning aspect class and parameter expressions.
 * registerHandler uses eventType, name and aspectClass to set up the event type. Equality depends
 * only on the eventType object.
 */
package com.elvovel.networking.framework.reflection;

import com.elvovel.networking.framework.types.EventType;
import com.elvovel.networking.framework.types.UPAspect;

import java.util.Collections;
import java.util.List;

public class EventTypeMetaData extends MetaClassData {
    
    public final Class<? extends UPAspect> aspectClass;
    public final EventType eventType;
    public final List<String> parameterExpressions;

    public EventTypeMetaData(String name, String description, Class<? extends UPAspect> aspectClass, EventType eventType, List<String> parameterExpressions) {
        super(name, description);
        this.aspectClass = aspectClass;
        this.eventType = eventType;
        // The caller's list is wrapped, not copied, so later changes to it still show through this
        // read-only view.
        this.parameterExpressions = Collections.unmodifiableList(parameterExpressions);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EventTypeMetaData that = (EventTypeMetaData) o;

        // Compared by identity only, so two entries for the same event object are equal even when
        // their names or descriptions differ.
        if (eventType != that.eventType) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return eventType.hashCode();
    }

}

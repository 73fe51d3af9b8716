package com.elvovel.networking.framework.types;

import com.elvovel.networking.framework.PermissionKeySet;

import java.util.Arrays;

/**
 * A running instance of an {@link EventType} on a target object, with its source, permission keys and arguments.
 * Equality and ordering consider only the target and the event type.
 */
public class RunningEvent implements Comparable<RunningEvent> {

    public final UPObjectReference source;
    public final UPObjectReference target;
    public final PermissionKeySet permissionKeySet;
    public final EventType eventType;
    public final Object[] arguments;

    public RunningEvent(UPObjectReference source, UPObjectReference target, PermissionKeySet permissionKeySet, EventType eventType, Object... arguments) {
        this.source = source;
        this.target = target;
        this.permissionKeySet = permissionKeySet;
        this.eventType = eventType;
        // The varargs array is stored as given. Later changes to an array the caller passed in
        // directly will show through.
        this.arguments = arguments;
    }

    /**
     * Two events that differ only in source, permission keys or arguments are equal. A set of them
     * keeps just one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RunningEvent that = (RunningEvent) o;
        //NOTE: The source is disregarded as part of this comparison
        if (!target.equals(that.target)) return false;
        return eventType.equals(that.eventType);
        //NOTE: The arguments are disregarded as part of this comparison
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal events hash alike.
        int result = target.hashCode();
        result = 31 * result + eventType.hashCode();
        return result;
    }

    @Override
    public int compareTo(RunningEvent o) {
        int comparison;
        // Ordered by target first, then by event type. This is consistent with equals.
        comparison = target.compareTo(o.target);
        if (comparison != 0) return comparison;
        comparison = eventType.compareTo(o.eventType);
        if (comparison != 0) return comparison;
        //NOTE: The source and arguments are disregarded as part of this comparison
        return comparison;
    }

    @Override
    public String toString() {
        return "RunningEvent{" +
                "source=" + source +
                ", target=" + target +
                ", eventType=" + eventType +
                ", arguments=" + Arrays.toString(arguments) +
                '}';
    }
}

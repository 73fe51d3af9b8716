package com.elvovel.networking.framework.systems.events;

import com.elvovel.networking.framework.types.UPObjectReference;

import java.util.Objects;

/**
 * An event for the systems, aimed at one target object. Events are pooled by their generator:
 * copyTo must copy every field a subclass adds (calling super), so a copied event is equal to its
 * source. Equality takes the exact class and the target; SingleProcessing events with equal
 * targets are processed once per tick.
 */
public abstract class SystemEvent<T extends SystemEvent<T>> {

    SystemEventGenerator eventGenerator;

    private UPObjectReference target;

    public UPObjectReference getTarget() {
        return target;
    }

    public void setTarget(UPObjectReference target) {
        this.target = target;
    }

    public SystemEventGenerator getEventGenerator() {
        return eventGenerator;
    }

    public void copyTo(T event) {
        event.setTarget(target);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(target, ((SystemEvent<?>) o).target);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass().getName(), target);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + target + "]";
    }
}

/*
 * Names an event declared on an aspect class, and orders event types by the index assigned through
 * setup.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.json.shared.serialization.SerializerFactory;

public abstract class EventType implements Comparable<EventType> {
    private Class<? extends UPAspect> aspectClass;
    private String fullName;
    private String name;
    /**
     * Stays -1 until setup runs, so event types not yet set up compare equal to each other.
     */
    private int index = -1;

    protected EventType() {
    }

    void setup(String name, Class<? extends UPAspect> aspectClass, int index) {
        this.name = name;
        this.aspectClass = aspectClass;
        this.index = index;

        // fullName is the aspect's simple serialized name, a dot and the event name.
        this.fullName = SerializerFactory.getSimpleName(aspectClass) + "." + name;
    }

    public Class<? extends UPAspect> getAspectClass() {
        return aspectClass;
    }

    public String getName() {
        return name;
    }

    public String getFullName() {
        return fullName;
    }

    /**
     * Return the index of this event type
     */
    public int getIndex() {return index;}

    @Override
    public int compareTo(EventType o) {
        // Ordering uses the index alone, so two event types sharing an index count as duplicates
        // in sorted sets.
        return Integer.compare(index, o.index);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName()+"[name="+name+", aspectClass="+aspectClass.getCanonicalName()+", index="+index+"]";
    }

    public abstract int getNumArgs();

    abstract boolean isReadonly();

}

/*
 * Three-argument event handler base tagged with the static marker; its constructors pass the
 * aspect and an optional index upward.
 */
package com.elvovel.networking.framework.types;

public abstract class StaticEventHandler3Args<A1, A2, A3> extends EventHandler3Args<A1, A2, A3> implements StaticEventHandler{

    public StaticEventHandler3Args(UPAspect<?> aspect) {
        super(aspect);
    }

    // Internal use only
    StaticEventHandler3Args(UPAspect aspect, int index) {
        super(aspect,index);
    }

}

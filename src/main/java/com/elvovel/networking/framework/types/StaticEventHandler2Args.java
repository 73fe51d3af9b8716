/*
 * Two-argument event handler base tagged with the static marker; its constructors pass the aspect
 * and an optional index upward.
 */
package com.elvovel.networking.framework.types;

public abstract class StaticEventHandler2Args<A1, A2> extends EventHandler2Args<A1, A2> implements StaticEventHandler{

    public StaticEventHandler2Args(UPAspect<?> aspect) {
        super(aspect);
    }

    // Internal use only
    StaticEventHandler2Args(UPAspect aspect, int index) {
        super(aspect,index);
    }

}

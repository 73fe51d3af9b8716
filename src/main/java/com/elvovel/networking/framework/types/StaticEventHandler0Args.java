/*
 * Zero-argument event handler base tagged with the static marker; its constructors pass the aspect
 * and an optional index upward.
 */
package com.elvovel.networking.framework.types;

public abstract class StaticEventHandler0Args extends EventHandler0Args implements StaticEventHandler{


    public StaticEventHandler0Args(UPAspect<?> aspect) {
        super(aspect);
    }

    // Internal use only
    StaticEventHandler0Args(UPAspect aspect, int index) {
        super(aspect,index);
    }

}

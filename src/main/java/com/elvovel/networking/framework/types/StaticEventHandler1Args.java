/*
 * One-argument event handler base tagged with the static marker; its constructors pass the aspect
 * and an optional index upward.
 */
package com.elvovel.networking.framework.types;

public abstract class StaticEventHandler1Args<A1> extends EventHandler1Args<A1> implements StaticEventHandler{

	public StaticEventHandler1Args(UPAspect<?> aspect) {
		super(aspect);
	}

	// Internal use only
	StaticEventHandler1Args(UPAspect aspect, int index) {
		super(aspect, index);
	}


}

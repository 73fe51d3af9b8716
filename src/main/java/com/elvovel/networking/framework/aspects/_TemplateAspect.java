/*
 * Minimal aspect with no fields or behavior of its own that only passes the simulator on to
 * UPAspect.
 */
package com.elvovel.networking.framework.aspects;

import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspect;

public class _TemplateAspect<T extends _TemplateAspect<T>> extends UPAspect<T> {


	public _TemplateAspect(Simulator simulator) {
		super(simulator);
	}
}

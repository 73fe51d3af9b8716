/*
 * Bare aspect with a self-referencing type parameter; it only passes the simulator to UPAspect.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspect;

public class _TemplateAspect<T extends _TemplateAspect<T>> extends UPAspect<T> {

    public _TemplateAspect(Simulator simulator) {
        super(simulator);
    }
}

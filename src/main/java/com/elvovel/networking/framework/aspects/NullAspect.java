/*
 * Defines an aspect with no fields, events or behaviour of its own beyond construction with a
 * simulator.
 */
package com.elvovel.networking.framework.aspects;

import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspect;

public final class NullAspect extends UPAspect<NullAspect> {
    public NullAspect(Simulator simulator) {
        super(simulator);
    }
}

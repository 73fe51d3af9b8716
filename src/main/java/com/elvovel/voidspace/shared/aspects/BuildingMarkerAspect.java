/*
 * Deprecated aspect that adds nothing beyond the base aspect; it only passes the simulator to its
 * superclass.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspect;

@Deprecated
public class BuildingMarkerAspect<T extends BuildingMarkerAspect<T>> extends UPAspect<T> {

    public BuildingMarkerAspect(Simulator sim) {
        super(sim);
    }
}

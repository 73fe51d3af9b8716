/*
 * Self-typed aspect base whose subclasses report the fluid mass they store.
 */
package com.elvovel.networking.framework.types;

public abstract class FluidStorageBaseAspect<T extends FluidStorageBaseAspect<T>> extends UPAspect<T> {

    protected FluidStorageBaseAspect(Simulator simulator) {
        super(simulator);
    }

    public abstract float getFluidMass();
}

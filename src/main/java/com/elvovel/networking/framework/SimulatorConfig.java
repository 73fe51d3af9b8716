package com.elvovel.networking.framework;

import com.elvovel.common.shared.callable.Callable2Args;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.networking.framework.types.UPObject;

/**
 * Configuration for the simulators.
 */
public class SimulatorConfig {

    /**
     * This is the world size
     */
    private UPVector worldDimensions = null;

    /**
     * This is the minimum world size, will be used in conjunction with the setWorldSizeReductionTime to define a curve we will shrink the space
     */
    private UPVector minWorldDimensions = null;

    /**
     * Defines how long the autoshrinking of the world size takes.
     */
    private Long worldSizeReductionTime = null;

    /**
     * If true, this will enable the simulator to wrap the physical bodies and aspect values at the edges of the world, so they warp back to the other side.
     * Requires world dimensions to be set. If they are not set, there is no world wrap.
     * By default, this is switched on.
     */
    private boolean worldWrapEnabled = true;

    /**
     * This is an optional damage callback, that will be called when something touches the border.
     */
    private Callable2Args<UPObject, Long> borderDamageCallback;

    public SimulatorConfig() {
    }

    /**
     * Wraps the sizes in a new vector. Calling this again replaces any earlier dimensions.
     */
    public void setWorldDimensions(float width, float height) {
        setWorldDimensions(new UPVector(width, height));
    }

    public void setWorldDimensions(UPVector worldDimensions) {
        this.worldDimensions = worldDimensions;
    }

    public UPVector getWorldDimensions() {
        return worldDimensions;
    }

    public boolean isWorldWrapEnabled() {
        // Wrap is reported off while no world dimensions are set, even if the flag is true.
        // Setting dimensions later turns it on without touching the flag.
        return worldWrapEnabled && worldDimensions != null;
    }

    public Callable2Args<UPObject, Long> getBorderDamageCallback() {
        return borderDamageCallback;
    }

    public void setBorderDamageCallback(Callable2Args<UPObject, Long> borderDamageCallback) {
        this.borderDamageCallback = borderDamageCallback;
    }

    public void setWorldWrapEnabled(boolean worldWrapEnabled) {
        this.worldWrapEnabled = worldWrapEnabled;
    }

    public UPVector getMinWorldDimensions() {
        return minWorldDimensions;
    }

    /**
     * Only a float overload exists here. The minimum stays null until this is called.
     */
    public void setMinWorldDimensions(float width, float height) {
        this.minWorldDimensions = new UPVector(width, height);
    }

    public Long getWorldSizeReductionTime() {
        return worldSizeReductionTime;
    }

    /**
     * Null means no reduction time is configured.
     */
    public void setWorldSizeReductionTime(Long worldSizeReductionTime) {
        this.worldSizeReductionTime = worldSizeReductionTime;
    }
}

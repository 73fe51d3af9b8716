/*
 * Adapts the simulator's ticks to the gdx-ai Timepiece clock: time is the current tick times
 * seconds per tick, delta is always one tick, and update does nothing because time follows the
 * simulator.
 */
package com.elvovel.voidspace.shared;

import com.badlogic.gdx.ai.Timepiece;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.types.Simulator;

public abstract class VoidspaceTimepiece implements Timepiece {

    @Override
    public float getTime() {
        return getSimulator().getCurrentTick() * FrameworkSettings.secondsPerTick;
    }

    @Override
    public float getDeltaTime() {
        return FrameworkSettings.secondsPerTick;
    }

    @Override
    public void update(float deltaTime) {
    }

    protected abstract Simulator getSimulator();

}

/*
 * Timed pause stage: it does nothing during its duration and then hands control to the wave stage
 * linked with setStage.
 */
package com.elvovel.voidspace.client.spgamemode.towerdefence;

public class TDWaitStage implements TDAbstractStage {
    private TDWaveStage stage;

    @Override
    public TDAbstractStage onStageRedirect() {
        return null;
    }

    @Override
    public void onBeforeStage() {
    }

    @Override
    public void tick() {
    }

    @Override
    public boolean isForceFinished() {
        return false;
    }

    @Override
    public float getDuration() {
        // This value is in seconds; the game mode multiplies it by ticks per second to get the end
        // tick.
        return 10; // todo make waiting settable
    }

    @Override
    public TDAbstractStage onAfterStage() {
        // Returns null if setStage was never called, and activate rejects a null stage with an
        // exception.
        return stage;
    }

    @Override
    public String getName() {
        return "Waiting for the attack...";
    }

    public void setStage(TDWaveStage stage) {
        this.stage = stage;
    }
}

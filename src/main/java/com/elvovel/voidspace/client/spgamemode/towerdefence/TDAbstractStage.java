/*
 * Stage contract for tower defence: redirect and after-stage hooks, per-tick work, end conditions,
 * duration and display name.
 */
package com.elvovel.voidspace.client.spgamemode.towerdefence;

public interface TDAbstractStage {
    TDAbstractStage onStageRedirect();
    void onBeforeStage();
    void tick();
    boolean isForceFinished();
    float getDuration();
    TDAbstractStage onAfterStage();

    String getName();
}

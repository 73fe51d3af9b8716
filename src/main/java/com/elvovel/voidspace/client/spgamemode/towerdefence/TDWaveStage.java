/*
 * Combat stage. It spawns enemies on entry and keeps their ids, then on each tick counts as a kill
 * every id whose object is missing or destroyed. It finishes only once no tracked enemies remain;
 * it then raises the wave count and hands control back to the linked wait stage.
 */
package com.elvovel.voidspace.client.spgamemode.towerdefence;

import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.voidspace.shared.VoidspaceSimulator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TDWaveStage implements TDAbstractStage {
    private TDWaitStage stage;
    /**
     * Ids from the spawner for enemies that are still alive; tick drains this list.
     */
    private final List<String> objects = new ArrayList<>();
    private final TDObjectSpawner spawner;
    private final VoidspaceSimulator simulator;
    private final TowerDefenceGameMode towerDefenceGameMode;

    public TDWaveStage(TDObjectSpawner spawner, VoidspaceSimulator simulator, TowerDefenceGameMode towerDefenceGameMode) {
        this.spawner = spawner;
        this.simulator = simulator;
        this.towerDefenceGameMode = towerDefenceGameMode;
    }

    @Override
    public TDAbstractStage onStageRedirect() {
        return null;
    }

    @Override
    public void onBeforeStage() {
        // Spawns one enemy per wave, and its id joins the tracked list.
        for (int i = 0; i < 1; i++) { // todo make mobs spawn count settable
            objects.add(spawner.spawnEnemy());
        }
    }

    @Override
    public void tick() {
        Iterator<String> objectIterator = objects.iterator();
        while (objectIterator.hasNext()) {
            String object = objectIterator.next();
            boolean killed = false;

            UPObject simulationObject = simulator.getObjectById(object);
            // A missing object also counts as killed, so an enemy removed by any other means is
            // still credited.
            if (simulationObject == null || simulationObject.isDestroyed()) {
                killed = true;
            }

            if (killed) {
                towerDefenceGameMode.incKilledEnemyCount();
                // Removing the id ensures each enemy is counted only once.
                objectIterator.remove();
            }
        }
    }

    @Override
    public boolean isForceFinished() {
        return objects.isEmpty();
    }

    @Override
    public float getDuration() {
        // With -1 the game mode sets no deactivation tick, so only isForceFinished can end this
        // stage.
        return -1; // this stage never ends by timeout
    }

    @Override
    public TDAbstractStage onAfterStage() {
        // The count rises only when a wave is completed, so a wave in progress at death is not
        // counted.
        towerDefenceGameMode.incWaveCount();
        return stage;
    }

    @Override
    public String getName() {
        return "Kill the enemies!";
    }

    public void setStage(TDWaitStage stage) {
        this.stage = stage;
    }
}

/*
 * In client sync-only mode, this class advances the physics world every TICKS ticks and copies
 * body state back into the physical aspects of objects updated by the latest sync. When a sync
 * starts applying, onSyncDataApplyStart empties the active set. The onPhysicalUpdatedBySync method
 * adds each synced object and forwards the control object's velocity to the client. The doTick
 * method steps physics and drops objects that are no longer simulating or have lost their body.
 * All three do nothing unless isActive holds.
 */
package com.elvovel.networking.client;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Pools;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.PhysicsWorld;
import com.elvovel.networking.framework.types.ReadonlyAspectAccessorBase;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class InterpolationManager extends ReadonlyAspectAccessorBase {

    /**
     * Each physics step covers TICKS ticks of time. For example, a secondsPerTick of 0.05 gives a
     * 0.1-second step.
     */
    private static final int TICKS = 2;

    private int syncTick;
    private final Set<UPObjectReference> activeObjects = new LinkedHashSet<>(); // Active objects are ones that we actually need to think about interpolating

    private final BaseGameClient gameClient;

    public InterpolationManager(BaseGameClient gameClient) {
        this.gameClient = gameClient;
    }

    @Override
    public void setSimulator(Simulator simulator) {
        super.setSimulator(simulator);
    }

    public void doTick() {
        if (!isActive()) return;

        // Fire client-managed events
        gameClient.getSimulator().fireClientManagedSystemEvents(gameClient.getSimulator().getCurrentTick());

        // Interpolate only every TICKS ticks
        if (!gameClient.getSimulator().isNthTick(TICKS)) return;

        // Run physics
        PhysicsWorld physicsWorld = gameClient.getSimulator().getPhysicsWorld();
        physicsWorld.step(FrameworkSettings.secondsPerTick * TICKS, 0, 1);

        // An explicit iterator lets inactive entries be removed during the loop without a
        // ConcurrentModificationException.
        for (Iterator<UPObjectReference> it = activeObjects.iterator(); it.hasNext();) {
            UPObjectReference ref = it.next();

            // Update positions and body status
            boolean active; // Determine if still active
            if (!isSimulating(ref)) {
                active = false;
            } else {
                // Runs updateFields in the object's own context at the current tick; a false
                // result, meaning no body, makes the object inactive.
                active = gameClient.getSimulator().getContext().executeInSource(
                    ref,
                    ref,
                    gameClient.getSimulator().getCurrentTick(),
                    false,
                    this::updateFields
                );
            }

            // Remove inactive objects
            if (!active) {
                it.remove();
            }
        }
    }

    /**
     * Updates the physical aspect from its body.
     * @param object the object to update
     * @return whether the object still has a body
     */
    private boolean updateFields(UPObject object) {
        UPPhysicalCoreAspect physical = object.getCoreAspect();
        physical.updateFromBody();
        Body body = physical.getBody();
        return body != null;
    }

    public boolean isActive() {
        // All three conditions must hold: running as client, interpolation enabled in settings,
        // and the simulator in sync-only mode.
        return UPUtils.isClient() && FrameworkSettings.interpolateInSyncOnlyMode && gameClient.getSimulator().isSyncOnly();
    }

    public void onSyncDataApplyStart(int tick) {
        if (!isActive()) return;
        // Clearing at the start of each sync means only objects that this sync updates get
        // interpolated afterward.
        activeObjects.clear();
        syncTick = tick;
    }

    public void onPhysicalUpdatedBySync(UPPhysicalCoreAspect physical) {
        if (!isActive()) return;
        activeObjects.add(physical.getObjectReference());

        // Pass the control object's velocity to the game client
        Simulator simulator = gameClient.getSimulator();
        if (physical.getObjectReference().equals(simulator.getLocalControlledObject())) {
            // The pooled vector is freed in finally so it returns to the pool even if reading the
            // velocity throws.
            Vector2 velocity = Pools.obtain(Vector2.class);
            try {
                UPVector velocityUPVec = simulator.getContext().executeInSource(
                    physical.getObject(),
                    physical.getObject(),
                    simulator.getCurrentTick(),
                    true,
                    () -> physical.getVelocity()
                );
                UPUtils.setVector2(velocity, velocityUPVec);
                gameClient.updateControlObjectVelocity(velocity);
            } finally {
                Pools.free(velocity);
            }
        }
    }
}

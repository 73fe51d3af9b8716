/*
 * Keeps a navigation-mesh graph in step with objects that carry a PermanencyAspect and answers
 * path queries against it. The graph manager is built lazily by graphManager(), which at once runs
 * onAfterObjectInitialization to lay out the sector grid. register, update and unregister then
 * feed object positions and rotations into it, and each change fires the inherited subscriber
 * triggers through notifySubscribers. Every entry point first checks isSetup(), so when the
 * simulator reports no effective gamefield size the graph stays empty and those calls do nothing.
 */
package com.elvovel.voidspace.shared.services.pathfinding;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.services.ObjectInitializationAwareService;
import com.elvovel.networking.framework.types.NetworkEventTrigger0Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.aspects.AIControllerAspect;
import com.elvovel.voidspace.shared.aspects.PermanencyAspect;

import java.util.HashMap;

public class NavMeshPathfinderService extends PathfinderService implements ObjectInitializationAwareService {
    private IGraphManager graphManager;

    public NavMeshPathfinderService(Simulator simulator){
        super(simulator);
    }

    @Override
    public void onAfterObjectInitialization() {
        // Builds an even number of square sectors per axis that covers the field symmetrically
        // about the origin. For a width of 10000, half is 5000 and ceil(5000 / 4800) = 2, giving 4
        // columns and a left edge of -(4 * 4800 / 2) = -9600.
        float sectorSize = 4800;
        Integer effectiveGamefieldWidth = simulator.getEffectiveGamefieldWidth();
        Integer effectiveGamefieldHeight = simulator.getEffectiveGamefieldHeight();

        if ((effectiveGamefieldWidth != null) && (effectiveGamefieldHeight != null)){
            float halfFieldWidth = (float) effectiveGamefieldWidth / 2;
            float halfFieldHeight = (float) effectiveGamefieldHeight / 2;
            int sectorCountWidth = MathUtils.ceil(halfFieldWidth / sectorSize) * 2;
            int sectorCountHeight =  MathUtils.ceil(halfFieldHeight / sectorSize) * 2;
            float leftMostEdge = - (((float) sectorCountWidth * sectorSize) / 2);
            float bottomMostEdge = - (((float) sectorCountHeight * sectorSize) / 2);

            // graphManager() calls back into this method when it first creates the manager, so the
            // nested call does the setup and the isSetup check stops the outer call from repeating
            // it. The last flag is true only on a single-player client.
            if (!this.graphManager().isSetup()) this.graphManager().setupGraph(sectorCountWidth, sectorCountHeight, leftMostEdge, bottomMostEdge, halfFieldWidth, halfFieldHeight, UPUtils.isClient() && ((VoidspaceSimulator) simulator).getGameClient().isSinglePlayer());
        }
    }


    @Override
    public void register(UPObjectReference permanentRef) {
        // Returns without effect unless the graph is set up, the object is not yet registered and
        // it has a PermanencyAspect, so a repeated registration is ignored.
        if (!graphManager().isSetup() || graphManager().checkIfAlreadyRegistered(permanentRef) || !this.hasAspect(permanentRef, PermanencyAspect.class)) return;

        // Location and rotation are read inside a read-only context of the object, and subscribers
        // are notified only after the graph has taken the change.
        this.inReadOnlyContext(permanentRef, (permanent) -> {
            UPPhysicalCoreAspect core = permanent.getCoreAspect();

            UPVector location = core.getLocation();

            float rotation = core.getRotation();
            graphManager().register(permanentRef, core, location, rotation);
            notifySubscribers();
        });
    }

    @Override
    public void unregister(UPObjectReference permanentRef) {
        if (!graphManager().isSetup() || !graphManager().checkIfAlreadyRegistered(permanentRef) || !this.hasAspect(permanentRef, PermanencyAspect.class)) return;
        graphManager().unregister(permanentRef);
        notifySubscribers();
    }

    @Override
    public void update(UPObjectReference permanentRef) {
        // Only objects that are already registered are updated; an unknown object has to go
        // through register first.
        if (!graphManager().isSetup() || !graphManager().checkIfAlreadyRegistered(permanentRef) || !this.hasAspect(permanentRef, PermanencyAspect.class)) return;

        this.inReadOnlyContext(permanentRef, (permanent) -> {
            UPPhysicalCoreAspect core = permanent.getCoreAspect();

            UPVector location = core.getLocation();

            float rotation = core.getRotation();
            graphManager().update(permanentRef, location, rotation);
            notifySubscribers();
        });
    }

    @Override
    public void subscribeToUpdates(UPAspectReference reference) {
        NetworkEventTrigger0Args trigger = new NetworkEventTrigger0Args(this.simulator, reference.getObjectReference(), AIControllerAspect.EVENTTYPE_PathfindingGraphUpdated);
        if (this.subscribers == null) this.subscribers = new HashMap<>();
        this.subscribers.put(reference, trigger);
    }

    @Override
    public void unsubscribeFromUpdates(UPAspectReference reference) {
        if (this.subscribers != null) this.subscribers.remove(reference);
    }

    @Override
    public boolean findPath(float startX, float startY, float endX, float endY, boolean hierarchical, Array<Vector2> outPath) {
        return graphManager().findPath(startX, startY, endX, endY, hierarchical, outPath);
    }

    @Override
    public void clear() {
        // Drops only the graph manager and leaves the subscriber map as it is; the next call that
        // reaches graphManager() builds and sets up a new graph.
        this.graphManager = null;
    }

    private IGraphManager graphManager() {
        if (graphManager == null) {
            graphManager = GraphManagerModule.createRealGraphManager();
            this.onAfterObjectInitialization();
        }
        return graphManager;
    }
}

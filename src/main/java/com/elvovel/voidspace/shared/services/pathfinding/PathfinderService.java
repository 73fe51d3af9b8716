/*
 * Base for pathfinding services: subclasses keep the graph and answer findPath, while this class
 * manages the subscribers that are told when the graph changes. Each subscription maps an aspect
 * reference to a trigger that fires the pathfinding-graph-updated event on that reference's
 * object, and notifySubscribers fires them after a change.
 */
package com.elvovel.voidspace.shared.services.pathfinding;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.elvovel.networking.framework.services.ClearableService;
import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.types.NetworkEventTrigger0Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.shared.aspects.AIControllerAspect;
import com.elvovel.voidspace.shared.services.INotifyingService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class PathfinderService extends Service implements INotifyingService, ClearableService {

    /**
     * Triggers fired whenever the pathfinding graph is updated
     */
    protected Map<UPAspectReference, NetworkEventTrigger0Args> subscribers;

    public PathfinderService(Simulator simulator) {
        super(simulator);
    }

    /**
     * Notify all subscribers
     */
    @Override
    public void notifySubscribers() {
        // Subscribers whose object is no longer simulating are dropped here instead of being
        // fired, so stale entries are cleaned up lazily at the next notification.
        if ((this.subscribers == null) || (this.subscribers.isEmpty())) return;

        Iterator<Map.Entry<UPAspectReference, NetworkEventTrigger0Args>> it = this.subscribers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UPAspectReference, NetworkEventTrigger0Args> current = it.next();
            if (isSimulating(current.getKey().getObjectReference())) {
                current.getValue().fireEvent();
            } else {
                it.remove();
            }
        }
    }

    public abstract void register(UPObjectReference permanentRef);
    public abstract void update(UPObjectReference permanentRef);
    public abstract void unregister(UPObjectReference permanentRef);


    /**
     * Subscribe a reference to be notified when the graph is updated
     */
    @Override
    public void subscribeToUpdates(UPAspectReference reference) {
        // Subscribing the same reference again replaces its trigger rather than adding a second
        // one; the map is created on first use.
        NetworkEventTrigger0Args trigger = new NetworkEventTrigger0Args(this.simulator, reference.getObjectReference(), AIControllerAspect.EVENTTYPE_PathfindingGraphUpdated);

        if (this.subscribers == null) {
            this.subscribers = new HashMap<>();
        }

        this.subscribers.put(reference, trigger);
    }

    /**
     * Stop notifying a reference when the graph is updated
     */
    @Override
    public void unsubscribeFromUpdates(UPAspectReference reference) {
        if (this.subscribers == null) return;
        this.subscribers.remove(reference);
    }

    public abstract boolean findPath(float startX, float startY, float endX, float endY, boolean hierarchical, Array<Vector2> outPath);

    @Override
    public void clear() {
        // Empties the subscriber map but keeps it allocated.
        if (this.subscribers != null) {
            this.subscribers.clear();
        }
    }
}

package com.elvovel.html5engine.client.framework;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.HierarchyReachableEvent;
import com.badlogic.gdx.scenes.scene2d.HierarchyReachableListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.DelayedRemovalArray;
import com.badlogic.gdx.utils.SnapshotArray;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Finds, once a frame, the actors of an engine's layers that carry a HierarchyReachableListener,
 * and tells each listener when its actor came onto a stage or left it since the last frame.
 * scene2d has no hook for an actor being attached deep inside a tree, so the layers are walked.
 */
class HierarchyReachableTracker {

    /**
     * Actors that were reachable at the last update. Weak, so dropped actors are forgotten.
     */
    private final Set<Actor> reachable = Collections.newSetFromMap(new WeakHashMap<>());
    private final Set<Actor> seen = Collections.newSetFromMap(new IdentityHashMap<>());
    private final HierarchyReachableEvent event = new HierarchyReachableEvent();

    void update(List<H5ELayer> layers) {
        seen.clear();
        for (H5ELayer layer : layers)
            collect(layer.getRoot());
        for (Actor actor : reachable.toArray(new Actor[0])) {
            if (!seen.contains(actor)) {
                reachable.remove(actor);
                notify(actor, false);
            }
        }
        for (Actor actor : seen.toArray(new Actor[0])) {
            if (reachable.add(actor))
                notify(actor, true);
        }
        seen.clear();
    }

    private void collect(Actor actor) {
        if (hasListener(actor))
            seen.add(actor);
        if (actor instanceof Group) {
            SnapshotArray<Actor> children = ((Group) actor).getChildren();
            Actor[] items = children.begin();
            try {
                for (int i = 0, n = children.size; i < n; i++)
                    collect(items[i]);
            } finally {
                children.end();
            }
        }
    }

    private static boolean hasListener(Actor actor) {
        DelayedRemovalArray<EventListener> listeners = actor.getListeners();
        for (int i = 0; i < listeners.size; i++)
            if (listeners.get(i) instanceof HierarchyReachableListener)
                return true;
        return false;
    }

    private void notify(Actor actor, boolean nowReachable) {
        Array<EventListener> listeners = new Array<>(actor.getListeners());
        for (EventListener listener : listeners) {
            if (!(listener instanceof HierarchyReachableListener))
                continue;
            event.reset();
            event.setReachable(nowReachable);
            event.setStage(actor.getStage());
            event.setTarget(actor);
            event.setListenerActor(actor);
            listener.handle(event);
        }
    }
}

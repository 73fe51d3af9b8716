package com.badlogic.gdx.scenes.scene2d;

/**
 * Listens for HierarchyReachableEvents of the actor it is added to. Events of other kinds, and
 * reachability events of other actors bubbling through, are ignored.
 */
public abstract class HierarchyReachableListener implements EventListener {

    @Override
    public boolean handle(Event event) {
        if (!(event instanceof HierarchyReachableEvent))
            return false;
        if (event.getListenerActor() != null && event.getTarget() != event.getListenerActor())
            return false;
        handle((HierarchyReachableEvent) event);
        return false;
    }

    public abstract void handle(HierarchyReachableEvent event);
}

package com.badlogic.gdx.scenes.scene2d;

/**
 * Tells an actor's HierarchyReachableListeners that the actor became reachable from a stage (it,
 * or a group holding it, was added) or stopped being reachable (removed). scene2d itself has no
 * such event; the project's engine (H5EEngine) fires it once a frame for the actors of its
 * layers.
 */
public class HierarchyReachableEvent extends Event {

    private boolean reachable;

    public HierarchyReachableEvent() {
    }

    public HierarchyReachableEvent(boolean reachable) {
        this.reachable = reachable;
    }

    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    public boolean becameReachable() {
        return reachable;
    }

    public boolean becameUnreachable() {
        return !reachable;
    }

    @Override
    public void reset() {
        super.reset();
        reachable = false;
    }
}

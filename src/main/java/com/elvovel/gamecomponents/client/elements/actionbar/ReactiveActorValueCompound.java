/*
 * Follows one ReactiveValue at a time and passes each new value to a callback. The listener is
 * detached while the given actor is unreachable in the hierarchy and reattached when it becomes
 * reachable again. A non-null currentReactiveListener means listening is active. pauseListening
 * and resumeListening throw if called in the wrong state. The callback must be set before setValue
 * is called, because setValue(null) and every change notification call it.
 */
package com.elvovel.gamecomponents.client.elements.actionbar;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.HierarchyReachableEvent;
import com.badlogic.gdx.scenes.scene2d.HierarchyReachableListener;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.util.ReactiveValue;
import com.elvovel.common.shared.util.ReactiveValueListener;

public class ReactiveActorValueCompound<T> {

    /**
     * Each branch checks the listening state first, so hierarchy events never reach the throwing
     * guards in pause and resume.
     */
    public ReactiveActorValueCompound(Actor actor){
        actor.addListener(new HierarchyReachableListener(){
            @Override
            public void handle(HierarchyReachableEvent event) {
                if(event.becameReachable()){
                    if(currentReactiveValue != null && currentReactiveListener == null){
                        resumeListening();
                    }
                } else {
                    //If not reachable, we save up a little bit by pausing tracking while out of the screen.
                    if(currentReactiveValue != null && currentReactiveListener != null){
                        pauseListening();
                    }
                }
            }
        });
    }

    private ReactiveValue<T> currentReactiveValue;
    private ReactiveValueListener<T> currentReactiveListener;
    private Callable1Args<T> callback;
    private T value;
    /**
     * If listening is paused, the old value has no listener attached, so it is simply replaced. A
     * null value clears tracking and sends null to the callback.
     */
    public void setValue(ReactiveValue<T> value){
        if(currentReactiveListener != null){
            pauseListening();
            currentReactiveValue = null;
        }
        currentReactiveValue = value;
        if(currentReactiveValue != null){
            resumeListening();
        } else {
            callback.call(null);
        }
    }

    public boolean hasReactiveValue() {
        return this.currentReactiveValue != null;
    }

    /**
     * Requires an active listener on a current value. Afterwards the value is kept, so
     * resumeListening can reattach to it.
     */
    public void pauseListening(){
        if(currentReactiveListener == null || currentReactiveValue == null)
            throw new IllegalStateException("Attempted to pause listening when listening is not in progress");
        this.currentReactiveValue.removeListener(this.currentReactiveListener);
        this.currentReactiveListener = null;
    }

    public void resumeListening(){
        if(currentReactiveListener != null)
            throw new IllegalStateException("Attempted to register listener over existing listener");
        if(this.currentReactiveValue == null)
            throw new IllegalStateException("Attempted to register listener over an not existing value");

        // The listener passes only the new value on, and it reads the callback field at call time,
        // so setCallback also affects a listener that is already attached. The listener is stored
        // so it can be removed later.
        currentReactiveListener = currentReactiveValue.getAndListen((oldValue, newValue) -> callback.call(newValue));
    }

    public void setCallback(Callable1Args<T> callback) {
        this.callback = callback;
    }

    public ReactiveValue<T> getCurrentReactiveValue() {
        return currentReactiveValue;
    }
}

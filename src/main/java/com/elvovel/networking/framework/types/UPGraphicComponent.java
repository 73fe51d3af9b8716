/*
 * Base for client-side visuals that track a list of scene2d actors, drive their visibility from
 * one flag and tear them down together. Subclasses add actors with registerElement, react to
 * changes through subscribe or subscribeAndCall, and call destroy to remove every tracked actor
 * and its descendants from the scene graph. Sprite and layer lookups read the simulator field, so
 * it must be set before those helpers run.
 */
package com.elvovel.networking.framework.types;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.SnapshotArray;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.common.shared.util.Strings;
import com.elvovel.html5engine.client.framework.H5EAnimatedSpriteType;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5ESpriteType;
import com.elvovel.html5engine.shared.abstractFramework.AnimatedSpriteType;
import com.elvovel.html5engine.shared.abstractFramework.GraphicElement;
import com.elvovel.html5engine.shared.abstractFramework.SpriteType;
import com.elvovel.html5engine.shared.abstractFramework.SpriteTypeReference;

import java.util.ArrayList;
import java.util.List;

public abstract class UPGraphicComponent extends ReadonlyAspectAccessorBase implements MonitorCaller {
    private Logger log;
    /**
     * Tracked actors; entries arrive through registerElement and leave through destroyElement,
     * detachElement or destroy.
     */
    final List<GraphicElement> graphicElements = new ArrayList<>();

    boolean manualVisibility = true;

    Simulator simulator;

    protected void destroy() {
        for (GraphicElement element : this.graphicElements) {
            // The cast holds for every element added through registerElement, whose type bound
            // requires an Actor.
            destroy((Actor) element);
        }
        this.graphicElements.clear();
    }

    private void destroy(Actor element) {
        if (element instanceof Group) {
            SnapshotArray<Actor> children = ((Group) element).getChildren();
            // begin() hands out a snapshot so removals during the walk do not disturb iteration,
            // and end() in finally releases it even if a removal throws; the backing array can be
            // longer than the child count, which is why empty slots are skipped.
            Actor[] array = children.begin();
            try {
                for (Actor child : array) {
                    if (child != null)
                        destroy(child);
                }
            } finally {
                children.end();
            }
        }
        // Descendants are removed depth first, before their parent.
        element.remove();
    }

    protected <T extends Actor & GraphicElement> T registerElement(T element) {
        this.graphicElements.add(element);
        return element;
    }

    protected <T extends Actor & GraphicElement> void destroyElement(T element) {
        this.graphicElements.remove(element);
        element.remove();
    }

    protected <T extends Actor & GraphicElement> void detachElement(T element) {
        // Stops tracking without removing the actor, so later setVisible and destroy calls no
        // longer touch it.
        this.graphicElements.remove(element);
    }

    protected <T> MonitorSubscription subscribe(FieldMonitor<T> fieldMonitor, Callable0Args callable) {
        // The raw cast lets both monitor kinds share Monitor.subscribe, with this component passed
        // as the caller.
        Monitor<T> monitor = (Monitor) fieldMonitor;
        return monitor.subscribe(this, callable);
    }

    protected <T> MonitorSubscription subscribe(LinkMonitor<T> linkMonitor, Callable0Args callable) {
        Monitor<T> monitor = (Monitor) linkMonitor;
        return monitor.subscribe(this, callable);
    }

    protected <T> MonitorSubscription subscribeAndCall(FieldMonitor<T> fieldMonitor, Callable0Args callable) {
        MonitorSubscription subscription = subscribe(fieldMonitor, callable);
        // Runs the callback once right after subscribing so the current state is applied at once,
        // not only on the next change.
        callable.call();
        return subscription;
    }

    protected <T> MonitorSubscription subscribeAndCall(LinkMonitor<T> linkMonitor, Callable0Args callable) {
        MonitorSubscription subscription = subscribe(linkMonitor, callable);
        callable.call();
        return subscription;
    }

    protected void unsubscribe(MonitorSubscription subscription) {
        subscription.monitor.unsubscribe(subscription);
    }

    public void setVisible(boolean visible) {
        this.manualVisibility = visible;
        updateVisibility();
    }

    protected boolean isVisible() {
        return manualVisibility;
    }

    private void updateVisibility() {
        // Goes through isVisible so a subclass override can combine other conditions with the
        // manual flag; elements registered later keep their own visibility until the next
        // setVisible.
        boolean visible = isVisible();
        for (GraphicElement element : this.graphicElements) {
            element.setVisible(visible);
        }
    }

    public Simulator simulator() {
        return this.simulator;
    }

    protected H5ELayer getGameLayer() {
        return this.simulator.getGraphicsEngine().getGameLayer();
    }

    protected H5ELayer getLayer(String name) {
        return this.simulator.getGraphicsEngine().getLayer(name);
    }

    protected final H5ESpriteType getSpriteType(SpriteTypeReference spriteTypeReference) {
        SpriteType spriteType = spriteTypeReference.getSpriteType(this.simulator.getResourceManager());
        if (spriteType == null) {
            throw new IllegalStateException("Could not find sprite type for key "+ Strings.inQuotes(spriteTypeReference.key));
        }
        // The cast assumes the resource manager yields the engine's client sprite types; an
        // unknown key throws instead of returning null.
        return (H5ESpriteType)spriteType;
    }

    protected final H5ESpriteType getSpriteType(String spriteTypeKey) {
        SpriteType spriteType = this.simulator.getResourceManager().getSpriteType(spriteTypeKey);
        if (spriteType == null) {
            throw new IllegalStateException("Could not find sprite type for key "+Strings.inQuotes(spriteTypeKey));
        }
        return (H5ESpriteType)spriteType;
    }

    protected final H5EAnimatedSpriteType getAnimatedSpriteType(String spriteTypeKey) {
        AnimatedSpriteType spriteType = this.simulator.getResourceManager().getAnimatedSpriteType(spriteTypeKey);
        if (spriteType == null) {
            throw new IllegalStateException("Could not find sprite type for key "+Strings.inQuotes(spriteTypeKey));
        }
        return (H5EAnimatedSpriteType)spriteType;
    }

    protected Logger logger() {
        // The logger is created on first use and named for the runtime subclass; the synchronized
        // method checks again so racing callers assign it only once.
        if (this.log == null)
            syncCreateLogger();
        return this.log;
    }

    private synchronized void syncCreateLogger() {
        if (this.log == null)
            this.log = Logger.getLogger(getClass());
    }
}

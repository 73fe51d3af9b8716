package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.Callable;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class represents a kind of "subscription" to a graphic callback.
 */
@SuppressWarnings("unused")
public class GraphicHook<C extends Callable> {

    /**
     * Per component, a set of callables kept in registration order. A callable registered twice is
     * stored once.
     */
    Map<UPAspectGraphicComponent, Set<C>> hooks = new LinkedHashMap<>();
    UPAspectGraphicComponent owner;

    GraphicHook(UPAspectGraphicComponent owner) {
        this.owner = owner;
    }

    /**
     * For unregistering a "component hook", similar to a subscription for a callback.
     * @param component the component that needs to be unregistered
     * @param callable the callable to be unregistered
     * @return true if this was the last callback for the given component, false if there are still other registered callbacks for the component
     * @param <A> not used
     */
    public <A extends UPAspect> boolean unregister(UPAspectGraphicComponent component, C callable) {
        Set<C> set = hooks.get(component);
        // A component with nothing registered also reports true, the same as when its last
        // callable is removed.
        if (set == null)
            return true;

        set.remove(callable);

        if (set.isEmpty()) {
            // Empty sets are removed, so hooks only holds components with at least one callable.
            hooks.remove(component);
            return true;
        } else {
            return false;
        }
    }

    void register(UPAspectGraphicComponent component, C callable) {
        Set<C> set = hooks.get(component);
        if (set == null) {
            set = new LinkedHashSet<>();
            hooks.put(component, set);
        }

        set.add(callable);
    }

}

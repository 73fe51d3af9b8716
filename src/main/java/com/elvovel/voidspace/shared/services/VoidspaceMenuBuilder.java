/*
 * Builds a selection menu in which each entry is a slash-rooted path mapped to a zero-argument
 * callable and a priority. addItem normalizes the path, gives repeated paths a numbered suffix,
 * and writes the entry into both maps under the same key. addEventItem wraps an event type, a
 * target and an optional constant argument in a trigger bound to the simulator, then adds that
 * trigger as a plain item. getAllPaths exposes the paths and priorities for display, and
 * executeAction later runs the callable stored under a chosen path.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.DevException;
import com.elvovel.common.shared.util.Strings;
import com.elvovel.gamecomponents.client.selection.GCSelectionMenuActionHandler;
import com.elvovel.networking.framework.SelectionMenuBuilder;
import com.elvovel.networking.framework.UserErrorException;
import com.elvovel.networking.framework.types.EventType;
import com.elvovel.networking.framework.types.NetworkEventTrigger0Args;
import com.elvovel.networking.framework.types.NetworkEventTriggerConstant1Args;
import com.elvovel.networking.framework.types.NetworkEventType0Args;
import com.elvovel.networking.framework.types.NetworkEventType1Args;
import com.elvovel.networking.framework.types.ReadonlyEventTrigger0Args;
import com.elvovel.networking.framework.types.ReadonlyEventTriggerConstant1Args;
import com.elvovel.networking.framework.types.ReadonlyEventType0Args;
import com.elvovel.networking.framework.types.ReadonlyEventType1Args;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.shared.VoidspaceSimulator;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class VoidspaceMenuBuilder extends SelectionMenuBuilder implements GCSelectionMenuActionHandler {

    private static final Logger logger = Logger.getLogger(VoidspaceMenuBuilder.class);

    /**
     * Both maps are TreeMaps, so paths come out in string order. They always hold the same key
     * set, because addItem is the only writer and it puts the same path into each.
     */
    protected final Map<String, Callable0Args> triggersByPath = new TreeMap<>();
    protected final Map<String, Float> prioritiesByPath = new TreeMap<>();

    private final VoidspaceSimulator sim;

    public VoidspaceMenuBuilder(VoidspaceSimulator sim, UPObjectReference selectedObject) {
        super(selectedObject);
        this.sim = sim;
    }

    @Override
    public void addItem(String initialPath, float priority, Callable0Args callable) {
        // An empty path is logged with a stack trace and dropped. Nothing is thrown to the caller.
        if (Strings.isEmpty(initialPath)) {
            final String msg = "Menu item path cannot be blank - ignoring";
            logger.error(msg, new IllegalArgumentException(msg));
            return;
        }
        // A missing leading slash is logged and then repaired: "Build/Wall" is stored as
        // "/Build/Wall".
        if (!initialPath.startsWith("/")) {
            final String msg = "Attempted to declare path without leading /: " + initialPath + " - fixing";
            logger.error(msg, new IllegalArgumentException(msg));
            initialPath = "/" + initialPath;
        }

        // Determine the path we add
        final Set<String> allPaths = triggersByPath.keySet();
        final String path = determinePath(initialPath, allPaths);

        // determinePath always returns a key that is not yet in use, so an existing entry is never
        // overwritten.
        triggersByPath.put(path, callable);
        prioritiesByPath.put(path, priority);
    }

    @Override
    protected void addEventItem(String initialPath, float priority, EventType eventType, UPObjectReference target, Object... args) {
        if (eventType == null)
            throw new IllegalArgumentException("Event type must be provided");
        if (target == null)
            throw new IllegalArgumentException("Target object reference must be provided");
        // The argument count must match the type. For example, a 0-arg event type given one
        // argument reaches the DevException branch. Each trigger is built once, here, and the
        // method reference fires that same trigger every time the item is executed.
        if (eventType instanceof ReadonlyEventType0Args && args.length == 0) {
            final ReadonlyEventTrigger0Args trigger = new ReadonlyEventTrigger0Args(sim, target, (ReadonlyEventType0Args) eventType);
            addItem(initialPath, priority, trigger::fireEvent);
        } else if (eventType instanceof ReadonlyEventType1Args && args.length == 1) {
            // args[0] is fixed when the menu is built, not read when the item runs.
            final ReadonlyEventTriggerConstant1Args<?> trigger = new ReadonlyEventTriggerConstant1Args<>(sim, target, (ReadonlyEventType1Args) eventType, args[0]);
            addItem(initialPath, priority, trigger::fireEvent);
        } else if (eventType instanceof NetworkEventType0Args && args.length == 0) {
            final NetworkEventTrigger0Args trigger = new NetworkEventTrigger0Args(sim, target, (NetworkEventType0Args) eventType);
            addItem(initialPath, priority, trigger::fireEvent);
        } else if (eventType instanceof NetworkEventType1Args && args.length == 1) {
            final NetworkEventTriggerConstant1Args<?> trigger = new NetworkEventTriggerConstant1Args<>(sim, target, (NetworkEventType1Args) eventType, args[0]);
            addItem(initialPath, priority, trigger::fireEvent);
        } else {
            throw new DevException("Unexpected event type: " + eventType.getClass().getName());
        }
    }

    @Override
    public Map<String, Float> getAllPaths() {
        // Returns the field itself rather than a copy, so items added later show up through the
        // same map.
        return prioritiesByPath;
    }

    /**
     * Counter starts at 1 and is incremented before its first use, so no "(1)" suffix is ever
     * produced. If "/Build" is taken, the result is "/Build (2)"; if that is taken too, "/Build
     * (3)". The suffix is always appended to the original path, never stacked.
     */
    private String determinePath(String initialPath, Set<String> allPaths) {
        String path = initialPath;
        int counter = 1;
        while (allPaths.contains(path)) {
            counter++;
            path = initialPath + " (" + counter + ")";
        }
        return path;
    }

    @Override
    public void executeAction(String path) {
        Dev.checkNotEmpty(path);
        Callable0Args callable = triggersByPath.get(path);
        if (callable != null) {
            // Only UserErrorException is caught, and its message is shown to the player as a
            // system message. Any other exception propagates to the caller.
            try {
                callable.call();
            } catch (UserErrorException ex) {
                sim.getGameClient().showSystemMessage(ex.getMessage());
            }
        } else {
            // An unknown path runs nothing and only logs.
            logger.error("Attempt to execute unrecognized path action: " + path);
        }
    }
}

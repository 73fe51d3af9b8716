/*
 * Draws and edits the locally controlled ship's navigation route on the map. When the ship is not
 * navigating, added points go into a local planned list that is drawn at once. When it is
 * navigating, adds, undos and stops are sent as AI controller events to the character. Two
 * independent marker sets are kept: the route (white, scale 0.75) and avoidance points (yellow,
 * scale 0.25). Each set is a pair of lists holding markers and connecting lines. A tick handler
 * registered in the constructor stretches the first line of the route from the ship's current
 * position to the first waypoint.
 */
package com.elvovel.voidspace.client.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.gamecomponents.client.common.GCEffects;
import com.elvovel.html5engine.client.framework.H5EBouncyBehaviour;
import com.elvovel.html5engine.client.framework.H5EDestroySelfBehaviour;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5ESprite;
import com.elvovel.html5engine.client.framework.uicomponents.H5ERectangle;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.services.EventTriggerService;
import com.elvovel.networking.framework.types.DynamicAccessorBase;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;
import com.elvovel.voidspace.client.gui.map.MapObjectContainer;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.aspects.AIControllerAspect;
import com.elvovel.voidspace.shared.aspects.ai.AICommand;
import com.elvovel.voidspace.shared.aspects.ai.AICommandType;
import com.elvovel.voidspace.shared.map.MapObject;
import com.elvovel.voidspace.shared.map.MapObjectType;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Manages client side waypoint handling.
 */
public class WaypointManager extends DynamicAccessorBase {
    /**
     * Route markers in display order. Index i here corresponds to index i in lines.
     */
    private final LinkedList<Waypoint> waypoints = new LinkedList<>();
    private final LinkedList<H5ERectangle> lines = new LinkedList<>();
    /**
     * Scratch vector reused by positionLine for the angle calculation.
     */
    private final Vector2 diffVector = new Vector2();
    /**
     * Draft route built while not navigating. getPlannedWaypoints returns this live list itself.
     */
    private final List<UPVector> plannedWaypoints = new ArrayList<>();
    /**
     * Avoidance markers and their lines, kept apart so that updating them never touches the main
     * route.
     */
    private final LinkedList<Waypoint> avoidanceWaypoints = new LinkedList<>();
    private final LinkedList<H5ERectangle> avoidanceWaypointLines = new LinkedList<>();

    private final VoidspaceSimulator simulator;
    private final EventTriggerService triggers;
    private final GCAIControls aiControls;
    private final H5ELayer mapObjectsLayer;

    public WaypointManager(GCAIControls aiControls, VoidspaceSimulator simulator) {
        super(simulator);
        this.simulator = simulator;
        this.triggers = simulator.triggers();
        this.aiControls = aiControls;
        // The cast requires the engine to be a VoidspaceGraphicsEngine; any other engine throws a
        // ClassCastException here.
        var engine = ((VoidspaceGraphicsEngine) aiControls.getEngine());
        this.mapObjectsLayer = engine.getMapObjectContainer();
        engine.onTick.registerHandler(this::doTick);
    }

    public void updateWaypointsFromCommand(List<UPVector> waypoints) {
        // Discards the draft and then displays the given list directly as the route.
        plannedWaypoints.clear();
        updateWaypoints(waypoints);
    }

    public List<UPVector> getPlannedWaypoints() {
        return plannedWaypoints;
    }

    public void createWaypoint(Vector2 vector) {
        var waypoint = UPUtils.toUPVector(vector);
        createWaypoint(waypoint);
    }

    public void createWaypoint(UPVector waypoint) {
        // While navigating, the new point goes to the character as an AddWaypoint event and the
        // display is not changed here. Otherwise it is appended to the draft and redrawn.
        if (aiControls.isNavigating()) {
            triggers.triggerCharacter(AIControllerAspect.EVENTTYPE_AddWaypoint, waypoint);
        } else {
            plannedWaypoints.add(waypoint);
            updateWaypoints(plannedWaypoints);
        }
    }

    public void toggleNavigate() {
        // Stopping copies the displayed route back into the draft before clearing the command, so
        // the markers remain as an editable plan.
        if (aiControls.isNavigating()) {
            plannedWaypoints.clear();
            for (Waypoint waypoint : waypoints) {
                plannedWaypoints.add(waypoint.location);
            }
            triggers.triggerCharacter(AIControllerAspect.EVENTTYPE_ClearCommand);

        } else {
            // Starting with an empty draft does nothing. The draft is copied into the command
            // because it is cleared right after.
            if (plannedWaypoints.isEmpty()) return;
            var command = new AICommand(AICommandType.MOVE);
            command.waypoints = new ArrayList<>(plannedWaypoints);
            plannedWaypoints.clear();
            triggers.triggerCharacter(AIControllerAspect.EVENTTYPE_SetCommand, command);
        }
    }

    public void startNavigate() {
        // Same as starting in toggleNavigate, but without checking whether navigation is already
        // active.
        if (plannedWaypoints.isEmpty()) return;
        var command = new AICommand(AICommandType.MOVE);
        command.waypoints = new ArrayList<>(plannedWaypoints);
        plannedWaypoints.clear();
        triggers.triggerCharacter(AIControllerAspect.EVENTTYPE_SetCommand, command);
    }

    public void triggerClearWaypoints() {
        clearPlannedWaypoints();
    }

    public void triggerUndoWaypoint() {
        // While navigating with a single waypoint, only the client display is cleared and no event
        // is sent.
        if (aiControls.isNavigating()) {
            if (waypoints.isEmpty()) return;
            if (waypoints.size() == 1) {
                //--- When we undo the last waypoint just clear the client side data.
                clearWaypoints(waypoints, lines);
            } else {
                // Sends the displayed route minus its last point as a new MOVE command. For
                // example, shown A, B, C sends A, B, and the display itself is not changed here.
                var command = new AICommand(AICommandType.MOVE);
                command.waypoints = new ArrayList<>();
                for (Waypoint waypoint : waypoints) {
                    command.waypoints.add(waypoint.location);
                }
                command.waypoints.remove(command.waypoints.size() - 1);
                triggers.triggerCharacter(AIControllerAspect.EVENTTYPE_SetCommand, command);
            }
        } else {
            if (plannedWaypoints.isEmpty()) return;
            // Undoing the only planned point clears the whole draft along with its markers and
            // lines.
            if (plannedWaypoints.size() == 1) {
                clearPlannedWaypoints();
            } else {
                plannedWaypoints.remove(plannedWaypoints.size() - 1);
                updateWaypoints(plannedWaypoints);
            }
        }
    }

    public void updateAvoidanceWaypoint(List<UPVector> waypoints) {
        updateWaypoints(avoidanceWaypoints, avoidanceWaypointLines, waypoints, 0.25f, Color.YELLOW);
    }

    private void updateWaypoints(List<UPVector> newWaypoints) {
        updateWaypoints(waypoints, lines, newWaypoints, 0.75f, Color.WHITE);
    }

    /* Updates how the waypoints are shown on the UI */
    private void updateWaypoints(LinkedList<Waypoint> waypoints, LinkedList<H5ERectangle> lines, List<UPVector> newWaypoints,
                                 float waypointScale, Color waypointColor) {

        // An empty list removes every marker and line of this set.
        if (newWaypoints.isEmpty()) {
            clearWaypoints(waypoints, lines);
            return;
        }

        // Reconciles by index: a marker whose location equals the new point is kept, a differing
        // one is replaced, and extra points are appended. For example, shown A, B, C with new A, D
        // keeps A, replaces B with D, and the trim loop below drops C.
        for (int i=0; i<newWaypoints.size(); i++) {
            UPVector newWaypointLoc = newWaypoints.get(i);
            if (i >= waypoints.size()) {
                var waypoint = addWaypointToUI(newWaypointLoc, waypointScale, waypointColor);
                waypoints.addLast(waypoint);
            } else {
                // After set, slot i holds newWaypointLoc, so this loop body runs at most once per
                // index.
                while (i < waypoints.size() && !newWaypointLoc.equals(waypoints.get(i).location)) {
                    var newWaypoint = addWaypointToUI(newWaypointLoc, waypointScale, waypointColor);
                    var waypointToRemove = waypoints.set(i, newWaypoint);
                    // The replaced marker is removed through its animated destroy.
                    waypointToRemove.mapObject.destroy();
                }
            }
        }

        //--- Remove waypoints that are no longer in the new list
        while (waypoints.size() > newWaypoints.size()) {
            waypoints.removeLast().mapObject.destroy();
        }

        // All lines of the set are rebuilt from scratch after any change.
        regenerateLines(waypoints, lines);
    }

    private void doTick() {
        UPObjectReference currentControlledObject = simulator.getLocalControlledObject();
        // Skips the tick when the locally controlled object is not being simulated here.
        if (!isSimulating(currentControlledObject)) {
            return;
        }

        if (waypoints.isEmpty() || lines.isEmpty()) return;

        //--- Update the line from the ship to the first waypoint
        var firstLine = lines.getFirst();
        var firstWaypoint = waypoints.getFirst();
        var physicalRef = getAspect(currentControlledObject, UPPhysicalCoreAspect.class);
        // The ship's location is read inside a read-only context on its physical aspect.
        inReadOnlyContext(physicalRef, physical -> {
            UPVector shipLoc = physical.getLocation();
            UPVector waypointLoc = firstWaypoint.location;
            positionLine(firstLine, shipLoc, waypointLoc);
        });
    }

    public void clearPlannedWaypoints() {
        plannedWaypoints.clear();
        clearWaypoints(waypoints, lines);
    }

    /**
     * Takes the lists as arguments so that both the route set and the avoidance set can be cleared
     * with it. Markers fade out through destroy, while lines are removed at once.
     */
    public void clearWaypoints(LinkedList<Waypoint> waypoints, LinkedList<H5ERectangle> lines) {
        for (var waypoint : waypoints) {
            waypoint.mapObject.destroy();
        }
        waypoints.clear();
        clearLines(lines);
    }

    private void clearLines(LinkedList<H5ERectangle> lines) {
        for (var line : lines) {
            line.remove();
        }
        lines.clear();
    }

    private Waypoint addWaypointToUI(UPVector location, float scale, Color color) {
        Dev.checkNotNull(location);

        // Each marker is an anonymous MapObject whose sprite sits on the waypoint marker level and
        // scales with the given size.
        var waypointMapObject = new MapObject(MapObjectType.WAYPOINT) {
            @Override
            public H5ESprite createSprite(String spriteTypeKey) {
                var sprite = new H5ESprite(mapObjectsLayer, spriteTypeKey);
                sprite.addTo(mapObjectsLayer, MapObjectContainer.LEVEL_WAYPOINT_MARKERS);
                // The sprite starts hidden with alpha 0, and GCEffects.show is then left to reveal
                // it.
                sprite.setVisible(false);
                sprite.setRevertViewportZoomScaling(true);
                sprite.setColor(color);

                final Color c = sprite.getColor();
                c.a = 0.0f;

                final H5EBouncyBehaviour bounce = new H5EBouncyBehaviour(sprite);
                bounce.setFriction(0.3f);
                bounce.setSpeedMultiplier(0.6f);
                bounce.setScale(scale);
                // Starts rotated 180, and the destroy path later sets the rotation to 0 and the
                // scale to 0.
                bounce.setRotation(180);

                GCEffects.show(sprite);
                return sprite;
            }

            @Override
            public void onUnpress() {
            }

            @Override
            public void destroy() {
                // Destroying shrinks and fades the sprite, and a separate behaviour removes it
                // after a 0.4 delay.
                delayedDestroy();
            }

            public void delayedDestroy() {
                final H5EBouncyBehaviour bounce = getMapSprite().getBehaviour(H5EBouncyBehaviour.class);

                bounce.setRotation(0);
                bounce.setScale(0.0f);
                // Fade out and destroy the sprite separately
                GCEffects.hide(getMapSprite());
                new H5EDestroySelfBehaviour(getMapSprite(), 0.4f);
            }
        };
        // Places the marker at the waypoint's x and y.
        waypointMapObject.update(location.x, location.y, 0);

        return new Waypoint(location, waypointMapObject);
    }

    /**
     * Grey line, 5 wide, on the waypoint line level. Touchable.disabled keeps it from receiving
     * touch events.
     */
    private H5ERectangle createLine() {
        H5ERectangle line = new H5ERectangle(mapObjectsLayer);
        mapObjectsLayer.addActorToTop(line, MapObjectContainer.LEVEL_WAYPOINT_LINES);
        line.setStrokeWidth(5);
        line.setStrokeColor(Color.valueOf("#888888"));
        line.setTouchable(Touchable.disabled);
        return line;
    }

    private void regenerateLines(LinkedList<Waypoint> waypoints, LinkedList<H5ERectangle> lines) {
        clearLines(lines);
        Waypoint lastWaypoint = null;
        for (var waypoint : waypoints) {
            var line = createLine();
            lines.addLast(line);
            if (lastWaypoint != null) {
                var w1 = lastWaypoint.location;
                var w2 = waypoint.location;
                positionLine(line, w1, w2);
            }
            lastWaypoint = waypoint;
        }
    }

    private void positionLine(H5ERectangle line, UPVector p1, UPVector p2) {
        // Line length is the distance truncated to an int. For example, from (0,0) to (3,4) the
        // length is 5.
        int distance = (int) (p1.distance(p2) * 1.0f);
        // Angle in degrees of the vector from p1 to p2. For (3,4) that is about 53.13.
        float angle = diffVector.set(p2.x, p2.y).sub(p1.x, p1.y).angleDeg();
        line.setX(p1.getX()); line.setY(p1.getY());
        line.setWidth(distance);
        line.setRotation(angle);
    }

    /**
     * Pairs a route location with its map marker. The location is compared by equals when the
     * route is reconciled.
     */
    private static class Waypoint {
        UPVector location;
        MapObject mapObject;

        public Waypoint(UPVector location, MapObject mapObject) {
            this.location = location;
            this.mapObject = mapObject;
        }
    }
}

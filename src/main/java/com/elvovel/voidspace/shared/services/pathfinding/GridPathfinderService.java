/*
 * Builds a 24 by 24 grid graph for each sector on first use, with cells of 200 world units, and
 * marks cells as blocked by counting the permanent objects whose square collision bounds overlap
 * them. Registering an object finds the sector graphs under its bounding-box corners, increments
 * the counter of each overlapped cell and remembers those cells for the object, so unregistering
 * can decrement exactly them. Update is unregister followed by register, with one notification.
 * Path queries run a fresh indexed A* search on the grid of the start location's sector and return
 * cell corners plus the exact end point. Every public method is synchronized because they all
 * share the maps and scratch vectors.
 */
package com.elvovel.voidspace.shared.services.pathfinding;

import com.badlogic.gdx.ai.pfa.Connection;
import com.badlogic.gdx.ai.pfa.DefaultGraphPath;
import com.badlogic.gdx.ai.pfa.GraphPath;
import com.badlogic.gdx.ai.pfa.Heuristic;
import com.badlogic.gdx.ai.pfa.indexed.IndexedAStarPathFinder;
import com.badlogic.gdx.ai.pfa.indexed.IndexedGraph;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.networking.framework.aspects.CollisionBaseAspect;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.SectorGrid;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.shared.RaycastRendererExtension;
import com.elvovel.voidspace.shared.services.AIService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class GridPathfinderService extends PathfinderService {

    /**
     * 24 cells of 200 units span 4800 units, the sector width used as a literal wherever a
     * sector's left or bottom edge is computed.
     */
    private static final float GRID_CELL_SIZE = 200f;
    private static final int GRID_COUNT = 24;

    /**
     * Supplies the AI service whose vector pool provides the Vector2 instances written into the
     * findPath output.
     */
    private final ServiceProvider<AIService> SERVICE_AI = ServiceProvider.forService(this, AIService.class);
    // Grids are kept per sector coordinate.
    private final Map<SectorGrid.SectorCoordinate, GridPathfinderGraph> pathfindingGrids = new HashMap<>();
    /**
     * Cells each registered object incremented; unregister walks exactly this list, so the counts
     * stay balanced even if the object has moved since it registered.
     */
    private final Map<UPObjectReference, List<PathfinderNode>> nodesByObject = new HashMap<>();
    /**
     * Scratch corners reused by every register call instead of allocating per call.
     */
    private final Vector2 bodyBottomLeft = new Vector2();
    private final Vector2 bodyTopRight = new Vector2();
    /**
     * Sector graphs touched by the current registration, refilled by populateGraphsForBoundingBox;
     * graphs compare by coordinate, so a sector hit by several corners appears once.
     */
    private final Set<GridPathfinderGraph> graphSet = new HashSet<>();
    /**
     * Maps a cell index (y * 24 + x) to the id of its green debug box in the raycast renderer, so
     * each index is drawn at most once and the box is removed when its cell empties.
     */
    private final Map<Integer, Integer> rayMap = new HashMap<>();

    public GridPathfinderService(Simulator simulator) {
        super(simulator);
    }

    @Override
    public synchronized void register(UPObjectReference permanentRef) {
        register(permanentRef, true);
    }

    /**
     * notify is false when called from update, which sends a single notification after both steps.
     */
    public synchronized void register(UPObjectReference permanentRef, boolean notify) {
        final Rectangle rectangle = getObjectRectangle(permanentRef);
        // Null means the object has no collision aspect, so it has no extent to mark.
        if (rectangle == null) {
            logger().warn("Permanent object did not have body/fixtures to register itself with ServerPathfinderService: " + permanentRef);
            return;
        }
        // One 200 by 200 rectangle is moved to every cell position instead of allocating one per
        // cell.
        final Rectangle cellRectangle = new Rectangle(0, 0, GRID_CELL_SIZE, GRID_CELL_SIZE);
        bodyTopRight.set(rectangle.x + rectangle.width, rectangle.y + rectangle.height);
        bodyBottomLeft.set(rectangle.x, rectangle.y);
        populateGraphsForBoundingBox(bodyTopRight, bodyBottomLeft);
        List<PathfinderNode> nodesForObject = new ArrayList<>();
        // Objects are registered on grids by sector, so start with the sector coordinate
        for (GridPathfinderGraph sectorGraph : graphSet) {
            SectorGrid.SectorCoordinate coordinate = sectorGraph.coordinate;
            // The sector coordinate times 4800 gives the world position of the sector's left and
            // bottom edges; sector (1, -1) starts at (4800, -4800).
            float leftEdge = coordinate.x * 4800;
            float bottomEdge = coordinate.y * 4800;
            List<PathfinderNode> nodes = sectorGraph.nodes;
            for (int y = 0; y < GRID_COUNT; y++) {
                for (int x = 0; x < GRID_COUNT; x++) {
                    float cellX = (x * GRID_CELL_SIZE) + leftEdge;
                    float cellY = (y * GRID_CELL_SIZE) + bottomEdge;
                    cellRectangle.setX(cellX);
                    cellRectangle.setY(cellY);
                    // A radius-100 object at (300, 300) gives the box (200, 200, 200, 200), which
                    // overlaps only cell (1, 1) spanning 200..400.
                    if (Intersector.overlaps(rectangle, cellRectangle)) {
                        // Row-major index matching the order in which getGraphForSector added the
                        // nodes.
                        int index = (y * GRID_COUNT) + x;
                        PathfinderNode pathfinderNode = nodes.get(index);
                        // Any count above zero makes the cell blocked, which raises the cost of
                        // entering it.
                        pathfinderNode.objectCount++;
                        nodesForObject.add(pathfinderNode);
                        if (!rayMap.containsKey(index)) {
                            Vector2 startVec = new Vector2(cellX, cellY);
                            final Vector2 endVec = new Vector2(cellX + GRID_CELL_SIZE, cellY + GRID_CELL_SIZE);
                            Integer rayIndex = RaycastRendererExtension.registerRayBox2D(startVec, endVec, Color.GREEN);
                            rayMap.put(index, rayIndex);
                        }
                    }
                }
            }
        }
        // put replaces an earlier list for the same reference without undoing its counts, which is
        // why update unregisters first.
        nodesByObject.put(permanentRef, nodesForObject);
        if (notify) {
            notifySubscribers();
            logger().debug("Permanent object registered to ServerPathfinder Service.");
        }
    }

    public synchronized void unregister(UPObjectReference permanentRef, boolean notify) {
        if (nodesByObject == null) return;
        List<PathfinderNode> nodesForObject = nodesByObject.remove(permanentRef);
        if (nodesForObject != null) {
            for (PathfinderNode node : nodesForObject) {
                // Clamped at zero so an extra decrement can't make the count negative.
                node.objectCount = UPMath.max(node.objectCount - 1, 0);
                if (node.objectCount == 0) {
                    // Recovers the in-grid index from world coordinates: a node at (5000, -200)
                    // gives 5000 / 200 = 25, floorMod(25, 24) = 1 and -200 / 200 = -1,
                    // floorMod(-1, 24) = 23, so the index is 23 * 24 + 1 = 553; floorMod keeps
                    // negative sectors in range.
                    int index = Math.floorMod(node.y / (int) GRID_CELL_SIZE, GRID_COUNT) * GRID_COUNT
                            + Math.floorMod(node.x / (int) GRID_CELL_SIZE, GRID_COUNT);
                    Integer rayId = rayMap.remove(index);
                    if (rayId != null)
                        RaycastRendererExtension.unregisterRay(rayId);
                }
            }
        }
        if (notify) {
            notifySubscribers();
            logger().debug("Permanent object unregistered from ServerPathfinder Service.");
        }
    }

    @Override
    public synchronized void unregister(UPObjectReference permanentRef) {
        unregister(permanentRef, true);
    }

    /**
     * Re-registers from the object's current location, notifying subscribers once rather than
     * after each step.
     */
    @Override
    public synchronized void update(UPObjectReference permanentRef) {
        unregister(permanentRef, false);
        register(permanentRef, false);
        notifySubscribers();
    }

    @Override
    public synchronized boolean findPath(float startX, float startY, float endX, float endY, boolean hierarchical, Array<Vector2> outPath) {
        outPath.clear();
        // When searching for a path, we don't have "sectors", we care about coordinate locations. Find the sector that contains the start location.
        SectorGrid.SectorCoordinate coordinateForLocation = SectorGrid.createCoordinateForLocation(startX, startY);
        GridPathfinderGraph graph = getGraphForSector(coordinateForLocation);
        // A new finder is made per call, so it is always sized to the grid it searches.
        IndexedAStarPathFinder<PathfinderNode> pathFinder = new IndexedAStarPathFinder<>(graph);
        // Calculate the start/end node based on position. The end index is capped to the grid bounds
        // to prevent an array bounds exception.
        int xIndex = (int) ((startX - (coordinateForLocation.x * 4800)) / GRID_CELL_SIZE);
        int yIndex = (int) ((startY - (coordinateForLocation.y * 4800)) / GRID_CELL_SIZE);
        int index = (yIndex * GRID_COUNT) + xIndex;
        PathfinderNode start = graph.nodes.get(index);
        if (start == null) return false;
        // An end point outside the start sector is clamped: endX = 10000 in sector x = 1 gives
        // (10000 - 4800) / 200 = 26, capped to 23.
        xIndex = UPMath.cap((int) ((endX - (coordinateForLocation.x * 4800)) / GRID_CELL_SIZE), 0, GRID_COUNT - 1);
        int endYIndex = UPMath.cap((int) ((endY - (coordinateForLocation.y * 4800)) / GRID_CELL_SIZE), 0, GRID_COUNT - 1);
        int endIndex = (endYIndex * GRID_COUNT) + xIndex;
        PathfinderNode end = graph.nodes.get(endIndex);
        if (end == null) return false;
        Pool<Vector2> vectorPool = SERVICE_AI.get().vectorPool;
        // Pathing on this service does not use hierarchical. This flag doesn't matter
        GraphPath<PathfinderNode> path = new DefaultGraphPath<>();
        // Blocked cells stay in the graph; entering one costs Float.MAX_VALUE, so the search
        // prefers free cells.
        boolean found = pathFinder.searchNodePath(start, end, new PathfinderHeuristics(), path);
        if (!found) return false;
        for (int i = 0; i < path.getCount(); i++) {
            // Each waypoint is the bottom-left corner of a cell, not its centre, and is taken from
            // the AI service's vector pool.
            outPath.add(vectorPool.obtain().set(path.get(i).x, path.get(i).y));
        }
        // Always append the end location to the path.
        outPath.add(vectorPool.obtain().set(endX, endY));
        return true;
    }


    /**
     * Square bounding box whose side is twice the largest collision radius, centred on the
     * object's location; try-with-resources closes the read-only context.
     */
    private Rectangle getObjectRectangle(UPObjectReference permanentRef) {
        try (UPObject permanent = enterReadOnlyContext(permanentRef)) {
            CollisionBaseAspect<?> collisionAspect = permanent.getAspectForSuperclass(CollisionBaseAspect.class);
            if (collisionAspect == null) return null;
            float radius = collisionAspect.getMaximumCollisionRadius();
            UPVector location = permanent.getCoreAspect().getLocation();
            return new Rectangle(location.x - radius, location.y - radius, radius * 2f, radius * 2f);
        }
    }

    /**
     * Sectors under the four corners of the box; when all corners share a sector, the set ends up
     * holding one graph.
     */
    private void populateGraphsForBoundingBox(Vector2 topRight, Vector2 bottomLeft) {
        graphSet.clear();
        // Find which sector graphs this UPObject should be registered on by finding the sectors of the bounding box's corners.
        SectorGrid.SectorCoordinate topLeftCoord = SectorGrid.createCoordinateForLocation(new UPVector(bottomLeft.x, topRight.y));
        SectorGrid.SectorCoordinate bottomLeftCoord = SectorGrid.createCoordinateForLocation(new UPVector(bottomLeft.x, bottomLeft.y));
        SectorGrid.SectorCoordinate topRightCoord = SectorGrid.createCoordinateForLocation(new UPVector(topRight.x, topRight.y));
        SectorGrid.SectorCoordinate bottomRightCoord = SectorGrid.createCoordinateForLocation(new UPVector(topRight.x, bottomLeft.y));
        graphSet.add(getGraphForSector(topLeftCoord));
        graphSet.add(getGraphForSector(bottomLeftCoord));
        graphSet.add(getGraphForSector(topRightCoord));
        graphSet.add(getGraphForSector(bottomRightCoord));
    }

    private GridPathfinderGraph getGraphForSector(SectorGrid.SectorCoordinate coordinate) {
        // Each sector's graph is built once and reused until clear.
        if (pathfindingGrids.containsKey(coordinate)) return pathfindingGrids.get(coordinate);
        GridPathfinderGraph graph = new GridPathfinderGraph(coordinate);
        for (int y = 0; y < GRID_COUNT; y++) {
            for (int x = 0; x < GRID_COUNT; x++) {
                PathfinderNode newNode = new PathfinderNode();
                graph.addNode(newNode);
                // Node coordinates are the cell's bottom-left world corner; the index calculation
                // in unregister and the heuristic both depend on this.
                newNode.x = (int) ((coordinate.x * 4800) + (x * GRID_CELL_SIZE));
                newNode.y = (int) ((coordinate.y * 4800) + (y * GRID_CELL_SIZE));
            }
        }
        List<PathfinderNode> nodes = graph.nodes;
        // Links each cell to its neighbours along x and y only, with no diagonals, so paths move
        // in four directions.
        for (int y = 0; y < GRID_COUNT; y++) {
            for (int x = 0; x < GRID_COUNT; x++) {
                int cIndex = (y * GRID_COUNT) + x;
                PathfinderNode from = nodes.get(cIndex);
                if (x > 0) {
                    int lIndex = (y * GRID_COUNT) + (x - 1);
                    PathfinderNode to = nodes.get(lIndex);
                    graph.connect(from, to, true);
                }
                if (x < (GRID_COUNT - 1)) {
                    int rIndex = (y * GRID_COUNT) + (x + 1);
                    PathfinderNode to = nodes.get(rIndex);
                    graph.connect(from, to, true);
                }
                if (y > 0) {
                    int tIndex = ((y - 1) * GRID_COUNT) + x;
                    PathfinderNode to = nodes.get(tIndex);
                    graph.connect(from, to, true);
                }
                if (y < (GRID_COUNT - 1)) {
                    int bIndex = ((y + 1) * GRID_COUNT) + x;
                    PathfinderNode to = nodes.get(bIndex);
                    graph.connect(from, to, true);
                }
            }
        }
        pathfindingGrids.put(coordinate, graph);
        return graph;
    }

    @Override
    public synchronized void clear() {
        pathfindingGrids.clear();
        nodesByObject.clear();
        graphSet.clear();
        for (Integer rayId : rayMap.values())
            RaycastRendererExtension.unregisterRay(rayId);
        rayMap.clear();
    }

    /**
     * Holds one sector's grid as a gdx-ai IndexedGraph; nodes are kept in row-major list order,
     * and the connection map is created by whichever of connect or getConnections runs first.
     */
    private static class GridPathfinderGraph implements IndexedGraph<PathfinderNode> {

        Map<PathfinderNode, Array<PathfinderConnection>> connections;
        List<PathfinderNode> nodes;
        SectorGrid.SectorCoordinate coordinate;

        GridPathfinderGraph(SectorGrid.SectorCoordinate coordinate) {
            this.coordinate = coordinate;
        }

        @Override
        public Array<Connection<PathfinderNode>> getConnections(PathfinderNode fromNode) {
            // Copies the typed connections into a new array of the interface type; for an unknown
            // node, putIfAbsent stores an empty entry and returns null, so the result is empty.
            Array<Connection<PathfinderNode>> result = new Array<>();
            if (connections == null)
                connections = new HashMap<>();

            Array<PathfinderConnection> typedArray = connections.putIfAbsent(fromNode, new Array<>());
            if (typedArray != null) {
                int count = typedArray.size;
                for (int i = 0; i < count; i++) {
                    result.add(typedArray.get(i));
                }
            }
            return result;
        }

        void addNode(PathfinderNode node) {
            if (nodes == null)
                nodes = new ArrayList<>();
            nodes.add(node);
        }

        public void connect(PathfinderNode from, PathfinderNode to, boolean twoWay) {
            if (connections == null)
                connections = new HashMap<>();
            if (!connections.containsKey(from))
                connections.put(from, new Array<>());
            Array<PathfinderConnection> fromConnections = connections.get(from);
            fromConnections.add(new PathfinderConnection(from, to));
            if (twoWay) {
                if (!connections.containsKey(to))
                    connections.put(to, new Array<>());
                Array<PathfinderConnection> toConnections = connections.get(to);
                toConnections.add(new PathfinderConnection(to, from));
            }
        }

        @Override
        public int getIndex(PathfinderNode node) {
            // Linear indexOf relying on PathfinderNode equality by x and y, which is unique within
            // one sector grid; the result equals y * 24 + x.
            return nodes.indexOf(node);
        }

        @Override
        public int getNodeCount() {
            return nodes.size();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            GridPathfinderGraph that = (GridPathfinderGraph) o;
            return coordinate.equals(that.coordinate);
        }

        @Override
        public int hashCode() {
            return Objects.hash(coordinate);
        }
    }

    /**
     * One 200 by 200 cell, identified by its bottom-left world coordinates; objectCount is how
     * many registered objects overlap it.
     */
    private static class PathfinderNode {

        int x;
        int y;
        int objectCount = 0;

        boolean blocked() {
            return objectCount > 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PathfinderNode that = (PathfinderNode) o;
            // Nodes compare by position, which getIndex and the connection map rely on.
            return x == that.x && y == that.y;
        }

        @Override
        public int hashCode() {
            return Objects.hash(x, y);
        }
    }

    private static class PathfinderHeuristics implements Heuristic<PathfinderNode> {

        @Override
        public float estimate(PathfinderNode node, PathfinderNode endNode) {
            // Manhattan distance in cells: from (0, 0) to (600, 400) gives 1000 / 200 = 5, the
            // step count on a free grid where each step costs 1.
            return (Math.abs(node.x - endNode.x) + Math.abs(node.y - endNode.y)) / GRID_CELL_SIZE;
        }
    }

    private static class PathfinderConnection implements Connection<PathfinderNode> {

        PathfinderNode from;
        PathfinderNode to;

        PathfinderConnection(PathfinderNode from, PathfinderNode to) {
            this.from = from;
            this.to = to;
        }

        @Override
        public float getCost() {
            // Cost depends only on the destination cell, so stepping out of a blocked cell is
            // cheap while stepping into one is not.
            return to.blocked() ? Float.MAX_VALUE : 1;
        }

        @Override
        public PathfinderNode getFromNode() {
            return from;
        }

        @Override
        public PathfinderNode getToNode() {
            return to;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PathfinderConnection that = (PathfinderConnection) o;
            return from.equals(that.from) && to.equals(that.to);
        }

        @Override
        public int hashCode() {
            return Objects.hash(from, to);
        }
    }
}

/*
 * Keeps a two-level navigation graph over a grid of square sectors, each 4800 units wide, and
 * passes path queries to a NavmeshPathBuilder built over it. Each sector keeps a point list made
 * of its rectangle corners plus the corners and border crossings of registered physics objects,
 * each reduced to a rotated bounding rectangle. That list is Delaunay-triangulated, and any
 * triangle whose centroid falls inside an object is dropped. The remaining triangles become graph
 * nodes, linked when they share two corners, and each links up to a node for its sector; sector
 * nodes link to their four grid neighbours and down to the triangle nearest the sector centre.
 * setupGraph must run first; register, update and unregister then redo only the sectors an
 * object's corners touch, in the order point lists, then triangles, then cross-border links.
 */
package com.elvovel.voidspace.shared.services.pathfinding;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.DelaunayTriangulator;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.ShortArray;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.RaycastRendererExtension;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NavmeshGraphManager implements IGraphManager {
    /**
     * Sector row count. Sector (x, y) is stored at flat index x * height + y, so this is also the
     * stride of the column index.
     */
    private int height;
    /**
     * Sector column count; getXIndex caps column indices at width - 1.
     */
    private int width;
    /**
     * Grid origin: column borders lie at leftMostEdge + k * 4800 and row borders at bottomMostEdge
     * + k * 4800.
     */
    private float leftMostEdge;
    private float bottomMostEdge;
    /**
     * Half the level size. Only the outer sides of edge sectors use these, in
     * buildBaseMeshAtSector, instead of the 4800-unit grid.
     */
    private float halfLevelWidth;
    private float halfLevelHeight;
    private NavmeshPathfindingGraph graph;
    private IPathBuilder pathBuilder;
    private boolean isSetup = false;
    private PathfindingPools.NodePool nodePool;
    private PathfindingPools.TrianglePool trianglePool;
    private PathfindingPools.VectorPool vectorPool;
    private PathfindingPools.FloatsPool floatsPool;
    private PathfindingPools.PolygonPool polygonPool;
    private PathfindingPools.MeshPool meshPool;
    private PathfindingPools.SectorPool sectorPool;
    /**
     * Per flat sector index, interleaved x, y coordinates: first the four rectangle corners, then
     * object points. Triangle nodes refer into this list by float offset.
     */
    Map<Integer, FloatArray> sectorMeshes;
    /**
     * One DelaunayTriangulator per sector, created on first use and reused on every later
     * triangulation of that sector.
     */
    private Map<Integer, DelaunayTriangulator> triangulators;
    /**
     * Scratch set used only inside updateSectorGraph; it is emptied before and after each use.
     */
    private Set<MeshPathNode> updatingNodes;
    /**
     * The rectangle and last pose of every registered object. rebuildSectorMesh and the triangle
     * filter in updateSectorGraph scan all of its values.
     */
    private Map<UPObjectReference, MeshInfo> meshByObject;
    /**
     * Objects grouped by the sector that holds their position; register, update and unregister
     * keep these sets current.
     */
    private Map<Integer, Set<MeshInfo>> meshBySector;
    /**
     * Scratch set of pooled Sector keys filled by register, update and unregister, then returned
     * to the pool by clearAffectedSectorArray.
     */
    private Set<Sector> affectedSectors;
    
    private boolean debug;
    /**
     * Corner vectors handed to the ray renderer, per sector, held until that sector is drawn
     * again.
     */
    private Map<Integer, Array<Vector2>> debugFreedVectors;
    /**
     * Ids of the rays registered per sector, so the next debugRender can unregister them.
     */
    private Map<Integer, Array<Integer>> rayIndices;
    
    @Override
    public void setupGraph(int sectorColumnCount, int sectorRowCount, float leftMostEdge, float bottomMostEdge, float halfLevelWidth, float halfLevelHeight, boolean debug) {
        this.height = sectorRowCount;
        this.width = sectorColumnCount;
        this.leftMostEdge = leftMostEdge;
        this.bottomMostEdge = bottomMostEdge;
        this.halfLevelWidth = halfLevelWidth;
        this.halfLevelHeight = halfLevelHeight;
        nodePool = new PathfindingPools.NodePool();
        trianglePool = new PathfindingPools.TrianglePool();
        vectorPool = new PathfindingPools.VectorPool();
        // buildMesh fills offsets 0 to 7 of arrays from this pool, one x, y pair per rectangle
        // corner.
        floatsPool = new PathfindingPools.FloatsPool(8);
        polygonPool = new PathfindingPools.PolygonPool();
        meshPool = new PathfindingPools.MeshPool();
        sectorPool = new PathfindingPools.SectorPool();
        sectorMeshes = new HashMap<>();
        debugFreedVectors = new HashMap<>();
        rayIndices = new HashMap<>();
        triangulators = new HashMap<>();
        updatingNodes = new HashSet<>();
        meshByObject = new HashMap<>();
        meshBySector = new HashMap<>();
        affectedSectors = new HashSet<>();
        this.debug = debug;
        // Create a mesh per sector, this will store mesh triangulation
        for (int x = 0; x < sectorColumnCount; x++)
            for (int y = 0; y < sectorRowCount; y++)
                rebuildSectorMesh(x, y);
        // Create graph for triangulation informations
        graph = new NavmeshPathfindingGraph(nodePool, trianglePool);
        // Add sector-level nodes, one for each sector. The triangle nodes of a sector link to them.
        for (int x = 0; x < sectorColumnCount; x++) {
            for (int y = 0; y < sectorRowCount; y++) {
                // Column-major flat index: with 2 rows, sector (2, 1) gets 2 * 2 + 1 = 5. These
                // sector-level nodes carry no triangle indices.
                int index = x * sectorRowCount + y;
                graph.addNode(nodePool.obtain().set(index), -1);
            }
        }
        // Connect sector-level nodes to their neighbours.
        for (int x = 0; x < sectorColumnCount; x++) {
            for (int y = 0; y < sectorRowCount; y++) {
                int centerIndex = x * sectorRowCount + y;
                // Sector nodes are keyed by flat index, so a neighbour is one column away (index ±
                // height) or one row away (index ± 1). Edge sectors skip the sides that fall
                // outside the grid.
                MeshPathNode node = graph.nodeByIndex.get(centerIndex);
                if (x > 0) {
                    int leftIndex = (x - 1) * sectorRowCount + y;
                    MeshPathNode toNode = graph.nodeByIndex.get(leftIndex);
                    graph.connectNodes(node, toNode);
                }
                if (x < sectorColumnCount - 1) {
                    int rightIndex = (x + 1) * sectorRowCount + y;
                    MeshPathNode toNode = graph.nodeByIndex.get(rightIndex);
                    graph.connectNodes(node, toNode);
                }
                if (y > 0) {
                    int downIndex = x * sectorRowCount + (y - 1);
                    MeshPathNode toNode = graph.nodeByIndex.get(downIndex);
                    graph.connectNodes(node, toNode);
                }
                if (y < sectorRowCount - 1) {
                    int upIndex = x * sectorRowCount + (y + 1);
                    MeshPathNode toNode = graph.nodeByIndex.get(upIndex);
                    graph.connectNodes(node, toNode);
                }
            }
        }
        // Update sector graph (add triangle nodes to graph and connect them)
        for (int x = 0; x < sectorColumnCount; x++) {
            for (int y = 0; y < sectorRowCount; y++) {
                // Runs only after every sector node exists, because updateSectorGraph reads the
                // sector node as upNode and sets its downNode. No objects are registered yet, so
                // each point list holds just its four corners.
                updateSectorGraph(x, y);
            }
        }
        // Connect neighbouring sectors
        for (int x = 0; x < sectorColumnCount; x++) {
            for (int y = 0; y < sectorRowCount; y++) {
                // Cross-border links read the triangles of neighbouring sectors, so this pass must
                // follow all the updateSectorGraph calls.
                connectNeighbouringSectors(x, y);
                // Render graph for debugging
                debugRender(x, y);
            }
        }
        // Created last, so findPath returns false until setup has finished.
        pathBuilder = new NavmeshPathBuilder(graph, this);
        isSetup = true;
    }
    
    @Override
    public boolean isSetup() {
        return isSetup;
    }
    
    /**
     * Links this sector's triangle nodes to those of each neighbour that exists: left, right,
     * bottom and top. -1 marks a side outside the grid. Triangles in different sectors index
     * different point lists, so connectNeighbours matches them by coordinates, not by offsets.
     */
    private void connectNeighbouringSectors(int x, int y) {
        int currentIndex = height * x + y;
        Array<MeshPathNode> sectorNodes = graph.nodeBySector.get(currentIndex);
        int leftIndex = x > 0 ? (x - 1) * height + y : -1;
        int rightIndex = x < width - 1 ? (x + 1) * height + y : -1;
        int bottomIndex = y > 0 ? height * x + (y - 1) : -1;
        int topIndex = y < height - 1 ? height * x + (y + 1) : -1;
        if (leftIndex != -1) connectNeighbours(sectorNodes, sectorMeshes.get(currentIndex), graph.nodeBySector.get(leftIndex), sectorMeshes.get(leftIndex));
        if (rightIndex != -1) connectNeighbours(sectorNodes, sectorMeshes.get(currentIndex), graph.nodeBySector.get(rightIndex), sectorMeshes.get(rightIndex));
        if (bottomIndex != -1) connectNeighbours(sectorNodes, sectorMeshes.get(currentIndex), graph.nodeBySector.get(bottomIndex), sectorMeshes.get(bottomIndex));
        if (topIndex != -1) connectNeighbours(sectorNodes, sectorMeshes.get(currentIndex), graph.nodeBySector.get(topIndex), sectorMeshes.get(topIndex));
    }
    
    /**
     * Compares every triangle of one sector with every triangle of the other, so the cost is the
     * product of their counts. It links each pair that has at least two corners equal within the
     * tolerance of Vector2.epsilonEquals.
     */
    private void connectNeighbours(Array<MeshPathNode> current, FloatArray currentPoints, Array<MeshPathNode> other, FloatArray otherPoints) {
        // Iterate over triangles in current sector
        for (int i = 0; i < current.size; i++) {
            // indices hold float offsets: offset and offset + 1 are a corner's x and y.
            int vert1 = current.get(i).indices[0];
            int vert2 = current.get(i).indices[1];
            int vert3 = current.get(i).indices[2];
            Vector2 corner1 = vectorPool.obtain().set(currentPoints.get(vert1), currentPoints.get(vert1 + 1));
            Vector2 corner2 = vectorPool.obtain().set(currentPoints.get(vert2), currentPoints.get(vert2 + 1));
            Vector2 corner3 = vectorPool.obtain().set(currentPoints.get(vert3), currentPoints.get(vert3 + 1));
            // Iterate over triangles in another sector
            for (int oi = 0; oi < other.size; oi++) {
                int otvert1 = other.get(oi).indices[0];
                int otvert2 = other.get(oi).indices[1];
                int otvert3 = other.get(oi).indices[2];
                Vector2 otCorner1 = vectorPool.obtain().set(otherPoints.get(otvert1), otherPoints.get(otvert1 + 1));
                Vector2 otCorner2 = vectorPool.obtain().set(otherPoints.get(otvert2), otherPoints.get(otvert2 + 1));
                Vector2 otCorner3 = vectorPool.obtain().set(otherPoints.get(otvert3), otherPoints.get(otvert3 + 1));
                // Check if triangles share at least 2 corners
                boolean c1ToOtCorner1 = corner1.epsilonEquals(otCorner1) || corner1.epsilonEquals(otCorner2) || corner1.epsilonEquals(otCorner3);
                boolean c1ToOtCorner2 = corner2.epsilonEquals(otCorner1) || corner2.epsilonEquals(otCorner2) || corner2.epsilonEquals(otCorner3);
                boolean c1ToOtCorner3 = corner3.epsilonEquals(otCorner1) || corner3.epsilonEquals(otCorner2) || corner3.epsilonEquals(otCorner3);
                // If two corners overlap, connect triangles
                if ((c1ToOtCorner1 && (c1ToOtCorner2 || c1ToOtCorner3)) || (c1ToOtCorner2 && c1ToOtCorner3)) {
                    graph.connectNodes(current.get(i), other.get(oi));
                }
                // Each inner pass returns its three vectors to the pool, so at most six pooled
                // vectors are in use at once.
                vectorPool.free(otCorner1);
                vectorPool.free(otCorner2);
                vectorPool.free(otCorner3);
            }
            vectorPool.free(corner1);
            vectorPool.free(corner2);
            vectorPool.free(corner3);
        }
    }
    
    /**
     * Re-triangulates one sector and rebuilds its triangle nodes. It first calls
     * graph.clearSector, then triangulates the current point list and keeps the triangles not
     * covered by an object. Kept triangles are linked when they share two point offsets, and the
     * one whose centroid is nearest the cell centre becomes the sector node's downNode. It does
     * not touch cross-border links; connectNeighbouringSectors must run afterwards.
     */
    private void updateSectorGraph(int x, int y) {
        int index = height * x + y;
        graph.clearSector(index);
        if (!triangulators.containsKey(index)) {
            triangulators.put(index, new DelaunayTriangulator());
        }
        DelaunayTriangulator triangulator = triangulators.get(index);
        MeshPathNode upNode = graph.nodeByIndex.get(index);
        // Sectors are 4800 units square, so xCoor, yCoor is the grid cell's centre. For example,
        // leftMostEdge -9600 and x = 1 give -9600 + 4800 + 2400 = -2400.
        float halfSectorSize = 2400f;
        float xCoor = leftMostEdge + x * 4800 + halfSectorSize;
        float yCoor = bottomMostEdge + y * 4800 + halfSectorSize;
        FloatArray sectorMesh = sectorMeshes.get(index);
        ShortArray indices = triangulator.computeTriangles(sectorMesh, false);
        updatingNodes.clear();
        for (int i = 0; i < indices.size; i += 3) {
            MeshPathNode node = nodePool.obtain().set(index, trianglePool.obtain());
            // computeTriangles returns point numbers, three per triangle. Doubling a number gives
            // its float offset: point 3 becomes offset 6, with x at 6 and y at 7.
            node.indices[0] = indices.get(i) * 2;
            node.indices[1] = indices.get(i + 1) * 2;
            node.indices[2] = indices.get(i + 2) * 2;
            float centroidX = (sectorMesh.get(node.indices[0]) + sectorMesh.get(node.indices[1]) + sectorMesh.get(node.indices[2])) / 3f;
            float centroidY = (sectorMesh.get(node.indices[0] + 1) + sectorMesh.get(node.indices[1] + 1) + sectorMesh.get(node.indices[2] + 1)) / 3f;
            boolean removed = false;
            // A triangle is dropped if its centroid lies inside an object whose position is in
            // this sector's 3 × 3 block of sectors. Objects positioned farther away are not
            // tested, even if their rectangle reaches here.
            for (MeshInfo mesh : meshByObject.values()) {
                Polygon poly = mesh.polygon;
                float polyX = poly.getX();
                float polyY = poly.getY();
                int polyXIndex = getXIndex(polyX);
                int polyYindex = getYIndex(polyY);
                if (polyXIndex >= x - 1 && polyXIndex <= x + 1 && polyYindex >= y - 1 && polyYindex <= y + 1) {
                    float[] polygonPoints = poly.getTransformedVertices();
                    if (Intersector.isPointInPolygon(polygonPoints, 0, polygonPoints.length, centroidX, centroidY)) {
                        removed = true;
                        break;
                    }
                }
            }
            if (removed) {
                // Rejected nodes go straight back to the pool and never enter the graph.
                nodePool.free(node);
            } else {
                // Each kept triangle points up to its sector node.
                node.upNode = upNode;
                updatingNodes.add(node);
                graph.addNode(node, index);
            }
        }
        // Second pass: link the kept triangles and pick the one whose centroid is nearest the cell
        // centre.
        float minimumDistance = Float.POSITIVE_INFINITY;
        MeshPathNode closestNode = null;
        for (MeshPathNode node : updatingNodes) {
            int vert1 = node.indices[0];
            int vert2 = node.indices[1];
            int vert3 = node.indices[2];
            for (MeshPathNode other : updatingNodes) {
                if (other == node) continue;
                int otvert1 = other.indices[0];
                int otvert2 = other.indices[1];
                int otvert3 = other.indices[2];
                boolean v1ToOV = vert1 == otvert1 || vert1 == otvert2 || vert1 == otvert3;
                boolean v2ToOV = vert2 == otvert1 || vert2 == otvert2 || vert2 == otvert3;
                boolean v3ToOV = vert3 == otvert1 || vert3 == otvert2 || vert3 == otvert3;
                // Within one point list a shared corner has the same offset, so integer equality
                // is enough here. Each pair is visited in both orders.
                if ((v1ToOV && (v2ToOV || v3ToOV)) || (v2ToOV && v3ToOV)) {
                    graph.connectNodes(node, other);
                }
            }
            float cx1 = sectorMesh.get(vert1);
            float cy1 = sectorMesh.get(vert1 + 1);
            float cx2 = sectorMesh.get(vert2);
            float cy2 = sectorMesh.get(vert2 + 1);
            float cx3 = sectorMesh.get(vert3);
            float cy3 = sectorMesh.get(vert3 + 1);
            float cx = (cx1 + cx2 + cx3) / 3f - xCoor;
            float cy = (cy1 + cy2 + cy3) / 3f - yCoor;
            float dst = UPMath.sqrt(cx * cx + cy * cy);
            // Strict less-than keeps the first of equally distant triangles, in HashSet iteration
            // order.
            if (dst < minimumDistance) {
                closestNode = node;
                minimumDistance = dst;
            }
        }
        updatingNodes.clear();
        // If every triangle was dropped, closestNode is still null and the sector node gets no
        // downNode.
        upNode.downNode = closestNode;
    }
    
    /**
     * Does nothing unless debug is set. Otherwise it redraws the sector's triangle outlines: it
     * unregisters the earlier rays and returns their corners to the pool, then registers three SKY
     * rays for each current triangle node.
     */
    private void debugRender(int x, int y) {
        if (!debug) {
            return;
        }
        int index = height * x + y;
        if (!debugFreedVectors.containsKey(index)) {
            debugFreedVectors.put(index, new Array<>());
        }
        Array<Vector2> sectorFreedVectors = debugFreedVectors.get(index);
        vectorPool.freeAll(sectorFreedVectors);
        sectorFreedVectors.clear();
        if (!rayIndices.containsKey(index)) {
            rayIndices.put(index, new Array<>());
        }
        Array<Integer> sectorRayIndices = rayIndices.get(index);
        for (int i = 0; i < sectorRayIndices.size; i++) {
            RaycastRendererExtension.unregisterRay(sectorRayIndices.get(i));
        }
        sectorRayIndices.clear();
        Array<MeshPathNode> nodeArray = graph.nodeBySector.get(index);
        FloatArray sectorPoints = sectorMeshes.get(index);
        for (MeshPathNode node : nodeArray) {
            int vert1 = node.indices[0];
            int vert2 = node.indices[1];
            int vert3 = node.indices[2];
            Vector2 corner1 = vectorPool.obtain().set(sectorPoints.get(vert1), sectorPoints.get(vert1 + 1));
            Vector2 corner2 = vectorPool.obtain().set(sectorPoints.get(vert2), sectorPoints.get(vert2 + 1));
            Vector2 corner3 = vectorPool.obtain().set(sectorPoints.get(vert3), sectorPoints.get(vert3 + 1));
            // The renderer is handed these vectors, so they are kept in sectorFreedVectors and
            // freed only at this sector's next debugRender.
            sectorFreedVectors.add(corner1);
            sectorFreedVectors.add(corner2);
            sectorFreedVectors.add(corner3);
            sectorRayIndices.add(RaycastRendererExtension.registerRayBox2D(corner1, corner2, Color.SKY));
            sectorRayIndices.add(RaycastRendererExtension.registerRayBox2D(corner2, corner3, Color.SKY));
            sectorRayIndices.add(RaycastRendererExtension.registerRayBox2D(corner3, corner1, Color.SKY));
        }
    }
    
    /**
     * Resets the sector's point list to its base rectangle. Then adds the corners and border
     * crossings of every registered object that lie in this sector.
     */
    private void rebuildSectorMesh(int x, int y) {
        int index = height * x + y;
        if (!meshBySector.containsKey(index)) {
            meshBySector.put(index, new HashSet<>());
        }
        if (!sectorMeshes.containsKey(index)) {
            sectorMeshes.put(index, new FloatArray());
        }
        FloatArray sectorMesh = sectorMeshes.get(index);
        // Cleared and refilled in place, so the four base corners always sit at offsets 0 to 7.
        sectorMesh.clear();
        buildBaseMeshAtSector(x, y);
        // Scans every registered object, not only meshBySector's set for this sector.
        for (MeshInfo mesh : meshByObject.values()) {
            float[] polyVerts = mesh.polygon.getTransformedVertices();
            for (int v = 0; v < polyVerts.length; v += 2) {
                float vertX = polyVerts[v];
                float vertY = polyVerts[v + 1];
                int currentXIndex = getXIndex(vertX);
                int currentYIndex = getYIndex(vertY);
                int currentIndex = height * currentXIndex + currentYIndex;
                // A corner is kept only by the sector getXIndex and getYIndex assign it to, so a
                // corner lying exactly on a border belongs to the lower sector.
                if (currentIndex == index) {
                    sectorMesh.add(vertX);
                    sectorMesh.add(vertY);
                }
                // Wraps from the last corner back to the first, so all four rectangle edges are
                // tested.
                float nextX = v < polyVerts.length - 2 ? polyVerts[v + 2] : polyVerts[0];
                float nextY = v < polyVerts.length - 2 ? polyVerts[v + 3] : polyVerts[1];
                int nextXIndex = getXIndex(nextX);
                int nextYIndex = getYIndex(nextY);
                // Only an edge whose ends lie in different sectors can cross a border.
                if (currentXIndex != nextXIndex || currentYIndex != nextYIndex) {
                    // A crossing point belongs to the sector the edge leaves and to the one it
                    // enters, so each of their rebuilds adds it and the two triangulations share
                    // vertices along the border.
                    if (nextXIndex != currentXIndex
                            && (currentIndex == index || height * nextXIndex + currentYIndex == index)) {
                        // Uses the border of the corner's own column on the side the edge heads
                        // toward. With leftMostEdge -9600, currentXIndex 1 and nextXIndex 2, that
                        // border is x = 0. The vertical test segment spans the edge's own y range,
                        // so a crossing edge meets it.
                        float leftEdge = leftMostEdge + currentXIndex * 4800;
                        float rightEdge = leftEdge + 4800f;
                        Vector2 intersection = vectorPool.obtain();
                        float edge = nextXIndex < currentXIndex ? leftEdge : rightEdge;
                        Intersector.intersectSegments(vertX, vertY, nextX, nextY, edge, vertY, edge, nextY, intersection);
                        sectorMesh.add(intersection.x);
                        sectorMesh.add(intersection.y);
                        // The crossing is copied into the list first, so the pooled vector can go
                        // back at once.
                        vectorPool.free(intersection);
                    }
                    if (nextYIndex != currentYIndex
                            && (currentIndex == index || currentXIndex * height + nextYIndex == index)) {
                        // Same rule for rows. With bottomMostEdge -9600, currentYIndex 0 and
                        // nextYIndex 1, the border is y = -4800, tested as a horizontal segment
                        // over the edge's x range.
                        float bottomEdge = bottomMostEdge + currentYIndex * 4800;
                        float topEdge = bottomEdge + 4800f;
                        Vector2 intersection = vectorPool.obtain();
                        float edge = nextYIndex < currentYIndex ? bottomEdge : topEdge;
                        Intersector.intersectSegments(vertX, vertY, nextX, nextY, vertX, edge, nextX, edge, intersection);
                        sectorMesh.add(intersection.x);
                        sectorMesh.add(intersection.y);
                        vectorPool.free(intersection);
                    }
                }
            }
        }
    }
    
    /**
     * Appends the sector's rectangle counter-clockwise from bottom-left. Inner borders follow the
     * 4800-unit grid, while the outer sides of edge sectors use ±halfLevelWidth and
     * ±halfLevelHeight. For example, with width 3 and x = 2 the right edge is halfLevelWidth, not
     * leftEdge + 4800. It expects sectorMeshes to already hold a list for this sector;
     * rebuildSectorMesh creates and clears that list before calling it.
     */
    private void buildBaseMeshAtSector(int x, int y) {
        float sectorSize = 4800f;
        float leftEdge = leftMostEdge + x * sectorSize;
        float leftEdgeActual = x == 0 ? -this.halfLevelWidth : leftEdge;
        float rightEdge = x == width - 1 ? this.halfLevelWidth : leftEdge + sectorSize;
        float bottomEdge = bottomMostEdge + y * sectorSize;
        float bottomEdgeActual = y == 0 ? -this.halfLevelHeight : bottomEdge;
        float topEdge = y == height - 1 ? this.halfLevelHeight : bottomEdge + sectorSize;
        FloatArray sectorMesh = sectorMeshes.get(height * x + y);
        sectorMesh.add(leftEdgeActual);
        sectorMesh.add(bottomEdgeActual);
        sectorMesh.add(rightEdge);
        sectorMesh.add(bottomEdgeActual);
        sectorMesh.add(rightEdge);
        sectorMesh.add(topEdge);
        sectorMesh.add(leftEdgeActual);
        sectorMesh.add(topEdge);
    }
    
    /**
     * Returns the triangle node of the given sector whose centroid is nearest to (x, y) by
     * straight-line distance. The point need not lie inside that triangle. The result is null if
     * the sector has no point list or no triangle nodes.
     */
    MeshPathNode findNearestInSector(float x, float y, int sectorIndex) {
        Array<MeshPathNode> sectorNodes = graph.nodeBySector.get(sectorIndex);
        FloatArray sectorPoints = sectorMeshes.get(sectorIndex);
        if (sectorPoints == null) {
            return null;
        }
        float minDistance = Float.POSITIVE_INFINITY;
        MeshPathNode l0NodeOut = null;
        for (MeshPathNode node : sectorNodes) {
            int vert1 = node.indices[0];
            int vert2 = node.indices[1];
            int vert3 = node.indices[2];
            float x1 = sectorPoints.get(vert1);
            float y1 = sectorPoints.get(vert1 + 1);
            float x2 = sectorPoints.get(vert2);
            float y2 = sectorPoints.get(vert2 + 1);
            float x3 = sectorPoints.get(vert3);
            float y3 = sectorPoints.get(vert3 + 1);
            float centroidX = (x1 + x2 + x3) / 3f;
            float centroidY = (y1 + y2 + y3) / 3f;
            float dst = UPMath.distance(x, y, centroidX, centroidY);
            if (dst < minDistance) {
                l0NodeOut = node;
                minDistance = dst;
            }
        }
        return l0NodeOut;
    }
    
    /**
     * Column of an x position: ceil((x - leftMostEdge) / 4800) - 1, capped by UPMath.cap to
     * 0..width - 1. With leftMostEdge -9600, x = -4800 gives 0 and x = -4799 gives 1, while x =
     * -9600 gives -1, which is capped to 0. So positions on a border go to the lower column, and
     * positions outside the grid go to the nearest edge column.
     */
    int getXIndex(float xPosition) {
        return UPMath.cap(((int) UPMath.ceil((xPosition - leftMostEdge) / 4800f)) - 1, 0, width - 1);
    }
    
    /**
     * Same rule for rows, using bottomMostEdge and height.
     */
    int getYIndex(float yPosition) {
        return UPMath.cap(((int) UPMath.ceil((yPosition - bottomMostEdge) / 4800f)) - 1, 0, height - 1);
    }
    
    /**
     * Reduces the body to one rectangle: the local-space bounding box of its circle and polygon
     * fixtures, scaled by box2dInvFactor. The four corners run counter-clockwise from bottom-left,
     * and the rectangle is then placed at (locX, locY) with the given rotation. Fixtures of other
     * types are ignored; if there are no circle or polygon fixtures, the bounds keep their
     * infinite starting values. outPoly takes the pooled float array, which unregister later
     * returns to floatsPool.
     */
    private void buildMesh(Body body, float rotation, float locX, float locY, Polygon outPoly) {
        Array<Fixture> fixtures = body.getFixtureList();
        float right = Float.NEGATIVE_INFINITY, left = Float.POSITIVE_INFINITY,
                bottom = Float.POSITIVE_INFINITY, top = Float.NEGATIVE_INFINITY;
        for (Fixture fixture : fixtures) {
            Shape shape = fixture.getShape();
            if (shape.getType() == Shape.Type.Circle) {
                CircleShape circle = (CircleShape) shape;
                float radius = circle.getRadius() * FrameworkSettings.box2dInvFactor;
                // A circle's bounds are its centre ± radius on each axis, after both are scaled.
                Vector2 fixturePos = circle.getPosition().scl(FrameworkSettings.box2dInvFactor);
                right = UPMath.max(right, fixturePos.x + radius);
                left = UPMath.min(left, fixturePos.x - radius);
                top = UPMath.max(top, fixturePos.y + radius);
                bottom = UPMath.min(bottom, fixturePos.y - radius);
            }
            if (shape.getType() == Shape.Type.Polygon) {
                PolygonShape polyShape = (PolygonShape) shape;
                int vertexCount = polyShape.getVertexCount();
                // One pooled vector is reused for every vertex of this fixture.
                Vector2 currentVertex = vectorPool.obtain();
                for (int v = 0; v < vertexCount; v++) {
                    polyShape.getVertex(v, currentVertex);
                    currentVertex.scl(FrameworkSettings.box2dInvFactor);
                    right = UPMath.max(right, currentVertex.x);
                    left = UPMath.min(left, currentVertex.x);
                    top = UPMath.max(top, currentVertex.y);
                    bottom = UPMath.min(bottom, currentVertex.y);
                }
                vectorPool.free(currentVertex);
            }
        }
        float[] polyPoints = floatsPool.obtain();
        polyPoints[0] = left;
        polyPoints[1] = bottom;
        polyPoints[2] = right;
        polyPoints[3] = bottom;
        polyPoints[4] = right;
        polyPoints[5] = top;
        polyPoints[6] = left;
        polyPoints[7] = top;
        outPoly.setVertices(polyPoints);
        outPoly.setPosition(locX, locY);
        outPoly.setRotation(rotation);
    }
    
    /**
     * Adds an object as an obstacle. If getOrInitializeBody returns null, nothing is stored and
     * checkIfAlreadyRegistered stays false. The sectors holding any rectangle corner have their
     * point lists rebuilt, the home sector last, after the object joins meshBySector. Then they
     * are re-triangulated, and then re-linked across borders. Each stage finishes for all sectors
     * before the next starts, because cross-border links read the neighbours' new triangles.
     */
    @Override
    public void register(UPObjectReference permanentRef, UPPhysicalCoreAspect core, UPVector location, float rotation) {
        Body body = core.getOrInitializeBody();
        if (body == null) {
            return;
        }
        Polygon poly = polygonPool.obtain();
        buildMesh(body, rotation, location.x, location.y, poly);
        MeshInfo info = meshPool.obtain().set(rotation, location.x, location.y, poly);
        // Stored before any rebuild, since rebuildSectorMesh and updateSectorGraph find objects
        // through meshByObject.
        meshByObject.put(permanentRef, info);
        float[] polyPoints = info.polygon.getTransformedVertices();
        for (int v = 0; v < polyPoints.length; v += 2) {
            float vertX = polyPoints[v];
            float vertY = polyPoints[v + 1];
            int currentXIndex = getXIndex(vertX);
            int currentYIndex = getYIndex(vertY);
            // Duplicates collapse because Sector equality is by coordinates, so a rectangle lying
            // inside one sector yields one entry.
            affectedSectors.add(sectorPool.obtain().set(currentXIndex, currentYIndex));
        }
        // The home sector is the one holding the object's position, which may differ from the
        // sectors of its corners.
        int xIndex = getXIndex(location.x);
        int yIndex = getYIndex(location.y);
        for (Sector sector : affectedSectors) {
            if (sector.x == xIndex && sector.y == yIndex) {
                continue;
            }
            // Every other touched sector is rebuilt before the home sector. Rebuilding a sector
            // resets its point list and adds the points of every registered object inside it.
            rebuildSectorMesh(sector.x, sector.y);
        }
        int flatIndex = height * xIndex + yIndex;
        meshBySector.get(flatIndex).add(info);
        rebuildSectorMesh(xIndex, yIndex);
        // Graph work covers only affectedSectors; the home sector is re-triangulated here only if
        // it holds a corner.
        for (Sector sector : affectedSectors) {
            updateSectorGraph(sector.x, sector.y);
        }
        for (Sector sector : affectedSectors) {
            connectNeighbouringSectors(sector.x, sector.y);
            debugRender(sector.x, sector.y);
        }
        // Returns the pooled keys and empties the set for the next call.
        clearAffectedSectorArray();
    }
    
    /**
     * Frees every collected Sector to the pool, then empties the set; called at the end of
     * register, update and unregister.
     */
    private void clearAffectedSectorArray() {
        for (Sector sector : affectedSectors) {
            sectorPool.free(sector);
        }
        affectedSectors.clear();
    }
    
    @Override
    public boolean checkIfAlreadyRegistered(UPObjectReference permanentRef) {
        return meshByObject.containsKey(permanentRef);
    }
    
    /**
     * Reverses register. The object must be registered, since info is used without a null check.
     * The home sector comes from lastX and lastY, the position recorded by register or by the
     * latest update.
     */
    @Override
    public void unregister(UPObjectReference permanentRef) {
        MeshInfo info = meshByObject.get(permanentRef);
        int xIndex = getXIndex(info.lastX);
        int yIndex = getYIndex(info.lastY);
        int index = height * xIndex + yIndex;
        float[] polyVerts = info.polygon.getTransformedVertices();
        for (int v = 0; v < polyVerts.length; v += 2) {
            float vertX = polyVerts[v];
            float vertY = polyVerts[v + 1];
            int currentXIndex = getXIndex(vertX);
            int currentYIndex = getYIndex(vertY);
            // Uses the polygon's current pose, which update keeps equal to the last recorded one.
            affectedSectors.add(sectorPool.obtain().set(currentXIndex, currentYIndex));
        }
        // Removed before the rebuilds so neither the point lists nor the triangle filter include
        // the object.
        meshByObject.remove(permanentRef);
        for (Sector sector : affectedSectors) {
            if (sector.x == xIndex && sector.y == yIndex) {
                continue;
            }
            // Neighbours are rebuilt before the home sector.
            rebuildSectorMesh(sector.x, sector.y);
        }
        // Drops the object from its home sector's set before that sector is rebuilt.
        meshBySector.get(index).remove(info);
        rebuildSectorMesh(xIndex, yIndex);
        for (Sector sector : affectedSectors) {
            updateSectorGraph(sector.x, sector.y);
        }
        for (Sector sector : affectedSectors) {
            connectNeighbouringSectors(sector.x, sector.y);
            debugRender(sector.x, sector.y);
        }
        clearAffectedSectorArray();
        // Pooled objects go back only after all rebuilds. From here on, info, its polygon and its
        // vertex array belong to the pools.
        floatsPool.free(info.polygon.getVertices());
        polygonPool.free(info.polygon);
        meshPool.free(info);
    }
    
    /**
     * Moves a registered object to a new pose and redoes both the sectors it left and those it
     * entered; the object must already be registered. Old corners in (1, 1) and (2, 1) with new
     * corners in (2, 1) and (3, 1) give the affected set {(1, 1), (2, 1), (3, 1)}, each handled
     * once.
     */
    @Override
    public void update(UPObjectReference permanentRef, UPVector currentLocation, float currentRotation) {
        MeshInfo info = meshByObject.get(permanentRef);
        float lastX = info.lastX;
        float lastY = info.lastY;
        int lastXIndex = getXIndex(lastX);
        int lastYIndex = getYIndex(lastY);
        int lastIndex = height * lastXIndex + lastYIndex;
        int xIndex = getXIndex(currentLocation.x);
        int yIndex = getYIndex(currentLocation.y);
        int index = height * xIndex + yIndex;
        Polygon poly = info.polygon;
        // The object changes home set only when its position moves into another sector.
        if (lastIndex != index) {
            meshBySector.get(lastIndex).remove(info);
            meshBySector.get(index).add(info);
        }
        // Read before setPosition and setRotation, so these are the old corners; the second pass
        // after them collects the new ones.
        float[] verts = poly.getTransformedVertices();
        for (int v = 0; v < verts.length; v += 2) {
            float vertX = verts[v];
            float vertY = verts[v + 1];
            int currXIndex = getXIndex(vertX);
            int currYIndex = getYIndex(vertY);
            affectedSectors.add(sectorPool.obtain().set(currXIndex, currYIndex));
        }
        poly.setPosition(currentLocation.x, currentLocation.y);
        poly.setRotation(currentRotation);
        float[] verts1 = poly.getTransformedVertices();
        for (int v = 0; v < verts1.length; v += 2) {
            float vertX = verts1[v];
            float vertY = verts1[v + 1];
            int currXIndex = getXIndex(vertX);
            int currYIndex = getYIndex(vertY);
            affectedSectors.add(sectorPool.obtain().set(currXIndex, currYIndex));
        }
        for (Sector sector : affectedSectors) {
            if (sector.x == xIndex && sector.y == yIndex) {
                continue;
            }
            // Neighbours are rebuilt before the home sector.
            rebuildSectorMesh(sector.x, sector.y);
        }
        rebuildSectorMesh(xIndex, yIndex);
        for (Sector sector : affectedSectors) {
            updateSectorGraph(sector.x, sector.y);
        }
        for (Sector sector : affectedSectors) {
            connectNeighbouringSectors(sector.x, sector.y);
            debugRender(sector.x, sector.y);
        }
        clearAffectedSectorArray();
        // Stored last, so the next update or unregister finds this pose's home sector.
        info.lastX = currentLocation.x;
        info.lastY = currentLocation.y;
        info.lastRotation = currentRotation;
    }
    
    /**
     * Delegates to the path builder, also passing the row count height. Before setupGraph there is
     * no builder, and the result is false.
     */
    @Override
    public boolean findPath(float startX, float startY, float endX, float endY, boolean hierarchical, Array<Vector2> outPath) {
        if (pathBuilder != null) {
            return pathBuilder.findPath(startX, startY, endX, endY, height, hierarchical, outPath);
        }
        return false;
    }
    
    /**
     * Pooled, mutable key for a grid sector. equals and hashCode use x and y, so a HashSet holds
     * each sector once; for example, (2, 3) hashes to 2 * 31 + 3 = 65. Colliding keys such as (0,
     * 31) and (1, 0), both 31, are told apart by equals. A Sector must not be set again while it
     * sits in a set, since that changes its hash.
     */
    static class Sector {
        int x;
        int y;
        
        Sector set(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }
        
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Sector) {
                Sector sector = (Sector) obj;
                return sector.x == x && sector.y == y;
            }
            return false;
        }
        
        @Override
        public int hashCode() {
            return x * 31 + y;
        }
    }
    
    /**
     * An object's bounding rectangle plus the pose it was last given; update and unregister use
     * lastX and lastY to find its home sector.
     */
    static class MeshInfo {
        Polygon polygon;
        float lastRotation;
        float lastX;
        float lastY;
        
        public MeshInfo set(float rotation, float x, float y, Polygon polygon) {
            this.polygon = polygon;
            this.lastRotation = rotation;
            this.lastX = x;
            this.lastY = y;
            return this;
        }
    }
    
    /**
     * Graph node of two kinds. A sector node has indices null and sectorIndex set to its flat
     * sector index. A triangle node's indices hold the float offsets of its three corners in its
     * sector's point list. Triangle nodes point to their sector node through upNode; a sector node
     * points to one representative triangle through downNode.
     */
    public static class MeshPathNode implements IPathNode {
        /**
         * Defaults to 1; nothing in this class changes it.
         */
        public float cost = 1;
        int[] indices = null;
        int sectorIndex;
        MeshPathNode upNode;
        MeshPathNode downNode;
        
        MeshPathNode() {
        }
        
        MeshPathNode set(int sectorIndex, int[] indices) {
            this.indices = indices;
            this.sectorIndex = sectorIndex;
            return this;
        }
        
        MeshPathNode set(int sectorIndex) {
            this.sectorIndex = sectorIndex;
            return this;
        }
        
        @Override
        public Vector2 getPosition(IGraphManager graphManager, Vector2 outVector) {
            NavmeshGraphManager navmeshGraphManager = (NavmeshGraphManager) graphManager;
            if (indices == null) {
                // Decodes the flat index. For example, height 3 and index 7 give x = 2 and y = 7 -
                // 6 = 1, and the node reports that cell's centre.
                int x = sectorIndex / navmeshGraphManager.height;
                int y = sectorIndex - navmeshGraphManager.height * x;
                float xCoor = navmeshGraphManager.leftMostEdge + x * 4800 + 2400f;
                float yCoor = navmeshGraphManager.bottomMostEdge + y * 4800 + 2400f;
                outVector.set(xCoor, yCoor);
                return outVector;
            }
            int vert1 = indices[0];
            int vert2 = indices[1];
            int vert3 = indices[2];
            FloatArray meshPoints = navmeshGraphManager.sectorMeshes.get(sectorIndex);
            // A triangle node reports its centroid, computed from its sector's current point list
            // on each call rather than cached.
            outVector.set(meshPoints.get(vert1), meshPoints.get(vert1 + 1))
                    .add(meshPoints.get(vert2), meshPoints.get(vert2 + 1))
                    .add(meshPoints.get(vert3), meshPoints.get(vert3 + 1))
                    .scl(1f / 3f);
            return outVector;
        }
    }
}

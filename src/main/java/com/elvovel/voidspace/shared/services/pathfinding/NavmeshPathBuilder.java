/*
 * Turns a start and an end point into a smoothed polyline across a triangle navigation mesh.
 * findPath maps both points to sector indices and nearest mesh nodes, runs A* (hierarchical or
 * flat) into the shared nodePath, and then either returns the two endpoints directly or hands over
 * to stringPull. stringPull asks findPortalVertices for the edge points shared by consecutive
 * triangles and runs a funnel over them, emitting only the corners where the path must bend. All
 * Vector2 instances, including those in outPath, come from and return to one vectorPool, and
 * nodePath and the portal arrays are instance fields, so calls must not overlap.
 */
package com.elvovel.voidspace.shared.services.pathfinding;

import com.badlogic.gdx.ai.pfa.DefaultGraphPath;
import com.badlogic.gdx.ai.pfa.GraphPath;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.Pool;
import com.elvovel.voidspace.shared.services.pathfinding.NavmeshGraphManager.MeshPathNode;

import java.util.Iterator;

class NavmeshPathBuilder implements IPathBuilder{
    /**
     * Squared-distance threshold for vecEqual2, so points closer than 1e-6 count as the same.
     */
    private static final float EQ2 = 1e-12F;

    // Pathfinding
    private AStarPathFinderWrapper<MeshPathNode> pathfinder;
    private final ManhattanHeuristic<MeshPathNode> heuristic;
    private final NavmeshPathfindingGraph graph;
    private final GraphPath<MeshPathNode> nodePath;
    private final PathfindingPools.VectorPool vectorPool;

    // String Pulling Portal Algorithm portal vertices
    private final Array<Vector2> leftVertices = new Array<>();
    private final Array<Vector2> rightVertices = new Array<>();

    // String Pulling Portal Algorithm Private Vars
    private final Array<Vector2> currentArray = new Array<>();
    private final Array<Vector2> nextArray = new Array<>();

    private final NavmeshGraphManager graphManager;

    NavmeshPathBuilder(NavmeshPathfindingGraph graph, NavmeshGraphManager graphManager) {
        this.graphManager = graphManager;
        this.heuristic = new ManhattanHeuristic<>(graphManager);
        this.nodePath = new DefaultGraphPath<>();
        this.vectorPool = new PathfindingPools.VectorPool();
        this.graph = graph;
    }

    /**
     * Twice the signed triangle area, with the sign flipped against the usual cross product. For
     * a=(0,0), b=(1,0), c=(0,1) it gives 0*0 - 1*1 = -1, so a point counterclockwise of the ray a
     * to b yields a negative value; the funnel tests in stringPull rely on this sign.
     */
    private float crossArea(Vector2 a, Vector2 b, Vector2 c) {
        float ax = b.x - a.x;
        float ay = b.y - a.y;
        float bx = c.x - a.x;
        float by = c.y - a.y;
        return bx * ay - ax * by;
    }

    private boolean vecEqual2(Vector2 a, Vector2 b) {
        return a.dst2(b) < EQ2;
    }

    /**
     * Fills leftVertices and rightVertices with one entry per portal and returns their count,
     * which is the node count plus one: for three triangles, the start, two shared edges and the
     * end give 4. The arrays are left filled for stringPull, which frees them.
     */
    private int findPortalVertices(GraphPath<MeshPathNode> path, float startX, float startY, float endX, float endY, NavmeshGraphManager graphManager) {
        // The start and end point are technically portal points as well, so we add them first
        leftVertices.add(vectorPool.obtain().set(startX, startY));
        rightVertices.add(vectorPool.obtain().set(startX, startY));

        int portalCount = 1;
        int pathCount = path.getCount();
        for (int i = 0; i < pathCount - 1; i++) {

            MeshPathNode current = path.get(i);
            MeshPathNode next = path.get(i + 1);

            Vector2 currentCentroid = current.getPosition(graphManager, vectorPool.obtain());
            Vector2 nextCentroid = next.getPosition(graphManager, vectorPool.obtain());

            FloatArray currentMesh = graphManager.sectorMeshes.get(current.sectorIndex);
            FloatArray nextMesh = graphManager.sectorMeshes.get(next.sectorIndex);

            // Each index points at an x coordinate in the sector's flat float array, with y in the
            // next slot.
            int index = current.indices[0];
            currentArray.add(vectorPool.obtain().set(currentMesh.get(index),currentMesh.get(index + 1)));

            int index1 = current.indices[1];
            currentArray.add(vectorPool.obtain().set(currentMesh.get(index1),currentMesh.get(index1 + 1)));

            index1 = current.indices[2];
            currentArray.add(vectorPool.obtain().set(currentMesh.get(index1),currentMesh.get(index1 + 1)));

            index1 = next.indices[0];
            nextArray.add(vectorPool.obtain().set(nextMesh.get(index1),nextMesh.get(index1 + 1)));

            index1 = next.indices[1];
            nextArray.add(vectorPool.obtain().set(nextMesh.get(index1),nextMesh.get(index1 + 1)));

            index1 = next.indices[2];
            nextArray.add(vectorPool.obtain().set(nextMesh.get(index1),nextMesh.get(index1 + 1)));

            // Keeps only those vertices of the current triangle that also appear in the next one,
            // which leaves their shared edge; the rest go back to the pool. At least two must
            // remain, or get(1) below throws.
            Iterator<Vector2> it = currentArray.iterator();
            while (it.hasNext()) {
                Vector2 testedPoint = it.next();
                boolean remove = true;
                for (Vector2 nextPoint : nextArray) {
                    if (testedPoint.epsilonEquals(nextPoint)) {
                        remove = false;
                        break;
                    }
                }

                if (remove) {
                    vectorPool.free(testedPoint);
                    it.remove();
                }
            }

            // The line runs from the next position back to the current one, so a negative side
            // puts the first edge point on the left as seen when travelling forward, and the pair
            // is ordered into left and right accordingly.
            int side = Intersector.pointLineSide(nextCentroid,currentCentroid, currentArray.get(0));
            if (side < 0) {
                // Copies are stored so that all per-step vectors can be freed below without
                // touching the portals.
                leftVertices.add(vectorPool.obtain().set(currentArray.get(0)));
                rightVertices.add(vectorPool.obtain().set(currentArray.get(1)));
            }
            else {
                leftVertices.add(vectorPool.obtain().set(currentArray.get(1)));
                rightVertices.add(vectorPool.obtain().set(currentArray.get(0)));
            }

            portalCount++;

            vectorPool.free(currentCentroid);
            vectorPool.free(nextCentroid);
            vectorPool.freeAll(currentArray);
            vectorPool.freeAll(nextArray);

            currentArray.clear();
            nextArray.clear();
        }
        // The start and end point are technically portal points as well, so we add them second
        leftVertices.add(vectorPool.obtain().set(endX, endY));
        rightVertices.add(vectorPool.obtain().set(endX, endY));
        portalCount++;
        return portalCount;
    }


    @Override
    public boolean findPath(float startX, float startY, float endX, float endY, int graphHeight, boolean hierarchical, Array<Vector2> outPath) {
        if (pathfinder == null) {
            pathfinder = new AStarPathFinderWrapper<>(graph);
        }
        int startXIndex = graphManager.getXIndex(startX);
        int startYIndex = graphManager.getYIndex(startY);
        // Sectors are numbered column by column: with graphHeight 4, x index 2 and y index 1 give
        // 2 * 4 + 1 = 9.
        int startIndex = startXIndex * graphHeight + startYIndex;
        MeshPathNode startNode = graphManager.findNearestInSector(startX, startY, startIndex);

        int endXIndex = graphManager.getXIndex(endX);
        int endYIndex = graphManager.getYIndex(endY);
        int endIndex = endXIndex * graphHeight + endYIndex;
        MeshPathNode endNode = graphManager.findNearestInSector(endX, endY, endIndex);


        nodePath.clear();
        boolean pathFound;
        if (hierarchical) {
            pathFound = pathfinder.searchNodePath(startNode, endNode, heuristic, nodePath);
        }
        else {
            pathFound = pathfinder.searchFlatNodePath(startNode, endNode, heuristic, nodePath);
        }

        if (pathFound) {

            // With a hierarchical search, the path ends at the position of its last node rather
            // than at the requested end point.
            float actualEndX = endX;
            float actualEndY = endY;

            if (hierarchical) {
                Vector2 endPoint = nodePath.get(nodePath.getCount() - 1).getPosition(graphManager, vectorPool.obtain());
                actualEndX = endPoint.x;
                actualEndY = endPoint.y;
                vectorPool.free(endPoint);
            }
            // A single node means both points lie in one triangle, so the straight segment is
            // returned without a funnel pass.
            if (nodePath.getCount() == 1) {
                // Free the outPath
                vectorPool.freeAll(outPath);
                outPath.clear();

                outPath.add(vectorPool.obtain().set(startX, startY), vectorPool.obtain().set(actualEndX, actualEndY));
            }
            else {
                stringPull(startX, startY, actualEndX, actualEndY, vectorPool, outPath);
            }
        }

        // When no path is found, outPath is left untouched.
        return pathFound;
    }

    /**
     * Funnel over the portals. The apex starts at the start point, and the left and right
     * boundaries narrow portal by portal. When one boundary would cross the other, that boundary's
     * point becomes a path corner and the new apex, and the scan restarts after it. outPath's
     * previous contents are returned to the pool first.
     */
    private void stringPull(float startX, float startY, float endX, float endY, Pool<Vector2> pool, Array<Vector2> outPath) {
        // Free the outPath
        pool.freeAll(outPath);
        outPath.clear();

        if (nodePath.getCount() <= 0) {
            outPath.add(pool.obtain().set(startX, startY));
        }
        else if (nodePath.getCount() <= 1) {
            outPath.add(pool.obtain().set(endX, endY));
        }
        else {
            int portalCount = findPortalVertices(nodePath, startX, startY, endX, endY, graphManager);
            outPath.add(pool.obtain().set(startX, startY));

            Vector2 portalApex, portalLeft, portalRight;
            int apexIndex = 0, leftIndex = 0, rightIndex = 0;

            portalApex = leftVertices.get(0);
            portalLeft = leftVertices.get(0);
            portalRight = rightVertices.get(0);

            for (int i = 1; i < portalCount; ++i) {
                Vector2 left = leftVertices.get(i);
                Vector2 right = rightVertices.get(i);
                // The new right point lies on or inside the current right boundary. The funnel
                // narrows if it is still degenerate (apex equals right) or if the point does not
                // cross the left boundary; otherwise the left point becomes a corner.
                if (crossArea(portalApex, portalRight, right) <= 0.0f) {
                    if (vecEqual2(portalApex, portalRight) || crossArea(portalApex, portalLeft, right) > 0.0f) {
                        portalRight = right;
                        rightIndex = i;
                    }
                    else {
                        if (!outPath.get(outPath.size - 1).epsilonEquals(portalLeft)) {
                            // A copy is added because the portal vectors are freed after the loop.
                            outPath.add(pool.obtain().set(portalLeft));
                        }
                        portalApex = portalLeft;
                        apexIndex = leftIndex;
                        portalRight = portalApex;
                        rightIndex = apexIndex;
                        // Setting i to the apex index makes the loop's ++i resume at the portal
                        // just after the new apex.
                        i = apexIndex;
                        continue;
                    }
                }
                if (crossArea(portalApex, portalLeft, left) >= 0.0f) {
                    if (vecEqual2(portalApex, portalLeft) || crossArea(portalApex, portalRight, left) < 0.0f) {
                        portalLeft = left;
                        leftIndex = i;
                    }
                    else {
                        if (!outPath.get(outPath.size - 1).epsilonEquals(portalRight)) {
                            outPath.add(pool.obtain().set(portalRight));
                        }
                        portalApex = portalRight;
                        apexIndex = rightIndex;
                        portalLeft = portalApex;
                        leftIndex = apexIndex;
                        i = apexIndex;
                    }
                }
            }

            // Free & Re-Init the portal arrays
            vectorPool.freeAll(leftVertices);
            vectorPool.freeAll(rightVertices);
            leftVertices.clear();
            rightVertices.clear();

            // The end point is appended unless the last corner already equals it.
            if (!outPath.get(outPath.size - 1).epsilonEquals(endX,endY)) {
                outPath.add(pool.obtain().set(endX, endY));
            }
        }
    }

}

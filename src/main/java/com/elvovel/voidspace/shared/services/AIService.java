package com.elvovel.voidspace.shared.services;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.services.ClearableService;
import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.SectorGrid;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.services.pathfinding.PathfinderService;

/**
 * Both path methods return the same shared array, and the next call to either one empties it.
 * Callers must use the points before calling again and must not keep the vectors.
 */
public class AIService extends Service implements ClearableService {
    public static final Vector2 BASE_DIRECTION = UPUtils.setVector2(new Vector2(), UPPhysicalCoreAspect.BASE_DIRECTION_VECTOR);

    /**
     * Path points come from this pool. clearArray hands them back, so a vector from an earlier
     * path may be reused for a later one.
     */
    public final Pool<Vector2> vectorPool = new Pool<Vector2>() {
        @Override
        protected Vector2 newObject() {
            return new Vector2();
        }
    };
    /**
     * Starts with two plain vectors. The first clearArray hands them to the pool like any pooled
     * point.
     */
    private final Array<Vector2> intermediatePathPoints = new Array<>(new Vector2[]{new Vector2(), new Vector2()});

    private final ServiceProvider<PathfinderService> SERVICE_PathFinder = ServiceProvider.forService(this, PathfinderService.class);

    public AIService(Simulator simulator) {
        super(simulator);
    }

    @Override
    public void clear() {
        vectorPool.clear();
    }

    /**
     * Returns a list of intermediate path points to take to arrive at the given target coordinates.  See procedure details below.
     */
    public synchronized Array<Vector2> calculateObstacleAvoidancePath(UPObjectReference objectRef, Vector2 position, Vector2 target) {
        // Frees the previous path's vectors to the pool and empties the array before the
        // path-finder fills it again.
        clearArray(intermediatePathPoints);

        try {
            final boolean pathFound = SERVICE_PathFinder.get().findPath(position.x, position.y, target.x, target.y, false, intermediatePathPoints);
            // A result with fewer than three points returns null, the same as when no path is
            // found.
            if (!pathFound || intermediatePathPoints.size < 3) return null;
        } catch (Exception ex) {
            // Path-finding errors are logged and treated as no path, so callers see only null and
            // never the exception.
            logger().error("Error during path-finding for " + objectRef + " from " + position + " to " + target, ex);
            return null;
        }

        //Eliminate all the intermediate points that lie on a straight path (i.e. when X or Y coordinates align with both previous
        // and next point)
        for (int i = 1; i < intermediatePathPoints.size - 1; i++) {
            final Vector2 prev = intermediatePathPoints.get(i - 1);
            final Vector2 cur = intermediatePathPoints.get(i);
            final Vector2 next = intermediatePathPoints.get(i + 1);

            // Only exact float equality on X or Y counts. Points on a diagonal straight line are
            // kept. For example, in (0,0),(0,5),(0,9),(4,9) only (0,5) is removed. Removed points
            // are not handed back to the pool.
            if ((cur.x == prev.x && cur.x == next.x) || (cur.y == prev.y && cur.y == next.y)) {
                intermediatePathPoints.removeIndex(i);
                i--; //Move backwards 1 to account for the removal
            }
        }

        return intermediatePathPoints;
    }

    /**
     * Returns a path that simply includes the given position and target (with no obstacle avoidance).
     */
    public Array<Vector2> getSingleWaypoint(Vector2 position, Vector2 target) {
        clearArray(intermediatePathPoints);
        // Copies the values into pooled vectors, so the returned path does not share the caller's
        // position or target objects.
        intermediatePathPoints.add(vectorPool.obtain().set(position));
        intermediatePathPoints.add(vectorPool.obtain().set(target));
        return intermediatePathPoints;
    }

    public void executeCappedRaycast(RayCastCallback raycastCheck, float x, float y, float targetX, float targetY) {
        // Scratch vector. Only its coordinates are copied out, so it is freed before the raycast
        // runs.
        final Vector2 vec = vectorPool.obtain();
        try {
            final boolean limited = limitTargetToCell(x, y, targetX, targetY, vec);
            if (limited) {
                //If the target has been limited to the cell border, let's offset it outwards by a small amount so that
                //raycasting logic doesn't have to deal with the cell border itself.
                vec.sub(x, y).scl(1.1f).add(x, y);
                // Example: start (0,0) with border hit (10,0) becomes (11,0). The offset is 10% of
                // the distance to the border, not a fixed amount.
                // The offset point is used only while it stays short of the original target.
                if (vec.dst2(x, y) < Vector2.dst2(x, y, targetX, targetY)) {
                    targetX = vec.x;
                    targetY = vec.y;
                }
            }
        } finally {
            vectorPool.free(vec);
        }
        // When the target is already inside the start cell, the original target is used unchanged.
        getPhysicsWorld().rayCastWithFactor(raycastCheck, x, y, targetX, targetY);
    }

    /**
     * Following logic examines the given line and, if necessary, moves the target point along the line, so that the line
     * stays only within the given cell.
     *
     * @param x       Line start X
     * @param y       Line start Y
     * @param targetX Line end X
     * @param targetY Line end Y
     * @param out     Returned target point
     * @return True is target point was modified, false otherwise
     */
    public static boolean limitTargetToCell(float x, float y, float targetX, float targetY, Vector2 out) {
        // Get source cell
        final long cellX = SectorGrid.toCoordinate(x);
        final long cellY = SectorGrid.toCoordinate(y);

        // Check if we're looking at a target within the same cell - if so, then there's no point doing any limiting logic
        if (SectorGrid.isInCell(targetX, targetY, cellX, cellY)) return false;

        // Find intersection with border

        // Get the 4 borders of a cell
        final float xMin = SectorGrid.toLocation(cellX);
        // The cell covers toLocation(cell) up to toLocation(cell + 1) on each axis.
        final float yMin = SectorGrid.toLocation(cellY);
        final float xMax = SectorGrid.toLocation(cellX + 1);
        final float yMax = SectorGrid.toLocation(cellY + 1);

        // Water fall down the line of intersections, until one works
        boolean result;
        // Borders are tried in the order bottom, left, top, right, and the first hit wins. A line
        // through a corner takes the earlier border.
        result = calculateIntersection(x, y, targetX, targetY, xMin, yMin, xMax, yMin, out);
        if (result) return true; // Let's do bottom border.
        result = calculateIntersection(x, y, targetX, targetY, xMin, yMin, xMin, yMax, out);
        if (result) return true; // Let's do left border.
        result = calculateIntersection(x, y, targetX, targetY, xMin, yMax, xMax, yMax, out);
        if (result) return true; // Let's do top border.
        result = calculateIntersection(x, y, targetX, targetY, xMax, yMin, xMax, yMax, out);
        if (result) return true; // Let's do right border.

        // We shouldn't get here
        return false;
    }

    /**
     * True only when the two segments cross. In that case out holds the crossing point.
     */
    public static boolean calculateIntersection(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4, Vector2 out) {
        return Intersector.intersectSegments(x1, y1, x2, y2, x3, y3, x4, y4, out);
    }


    /**
     * Every vector in the array goes back to the pool. Anyone still holding one may see it
     * overwritten later.
     */
    private void clearArray(Array<Vector2> intermediatePathPoints) {
        vectorPool.freeAll(intermediatePathPoints);
        intermediatePathPoints.clear();
    }


}

/*
 * Keeps a sparse grid of square sectors, each SECTOR_SIZE world units wide, with live cells held
 * in a TreeMap keyed by integer coordinate. A cell groups its references into named buckets, and
 * each object's physical core aspect supplies the bucket names. Adding a reference fires the
 * cell's alert receivers at most once per tick and notifies the simulator's change recorder. New
 * cells, and cells whose last reference is removed, are queued in cleanupCells. The cleanupCells()
 * method later deletes the queued cells that are empty and keeps them in shellCache, so createCell
 * can reuse them instead of allocating. Static helpers map world positions to cells with floor
 * division, so negative positions land in negative cells.
 */
package com.elvovel.networking.framework.types;

import com.badlogic.gdx.math.Vector2;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.networking.framework.FrameworkSettings;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SectorGrid {

    /** Describes how many real world game units there are in a single sector grid cell. */
    public final static int SECTOR_SIZE = 4800;
    public static final SectorCoordinate ZERO_COORD = new SectorCoordinate(0, 0);

    /**
     * Direction indexes into Cell.directions; the opposite of direction i is (i + 2) % 4, which
     * Cell.clear relies on to unlink both sides.
     */
    protected final static int DIR_UP = 0;
    protected final static int DIR_RIGHT = 1;
    protected final static int DIR_DOWN = 2;
    protected final static int DIR_LEFT = 3;

    private Simulator simulator;
    /**
     * Holds only live cells; a cell is removed from here when cleanupCells() finds it empty, or
     * when clear() runs.
     */
    private final TreeMap<SectorCoordinate, Cell> cellMap;
    /**
     * Disposed cells waiting to be reused by createCell; each one has a null coordinate and no
     * links.
     */
    private final LinkedList<Cell> shellCache = new LinkedList<>();
    /**
     * Cells to check for emptiness on the next cleanupCells() call; it may hold cells that were
     * disposed since they were queued, and those are skipped.
     */
    private final Set<Cell> cleanupCells = new HashSet<>();

    public static SectorCoordinate createCoordinateForSector(int x, int y) {
        return new SectorCoordinate(x, y);
    }

    /**
     * The casts narrow long to int, so values outside the int range wrap.
     */
    public static SectorCoordinate createCoordinateForSector(long x, long y) {
        return createCoordinateForSector((int)x, (int)y);
    }

    public static SectorCoordinate createCoordinateForLocation(UPVector vector) {
        return createCoordinateForLocation(vector.x, vector.y);
    }

    /**
     * Floor division sends every position to the cell whose half-open range holds it, for example
     * x = 4799.9 gives 0, x = 4800 gives 1 and x = -1 gives -1, because floor(-1/4800) is -1
     * rather than 0.
     */
    public static SectorCoordinate createCoordinateForLocation(float x, float y) {
        float cellX = UPMath.floor(x / SECTOR_SIZE);
        float cellY = UPMath.floor(y / SECTOR_SIZE);
        return new SectorCoordinate((int) cellX, (int) cellY);
    }

    /**
     * Overwrites the given vector in place with its cell coordinates and returns that same
     * instance.
     */
    public static Vector2 toCoordinate(Vector2 vec) {
        vec.x = UPMath.floor(vec.x / SECTOR_SIZE);
        vec.y = UPMath.floor(vec.y / SECTOR_SIZE);
        return vec;
    }
    /**
     * The lower edges are inclusive and the upper edges exclusive, so x = 4800 lies in cell 1 and
     * not in cell 0.
     */
    public static boolean isInCell(float x, float y, long cellX, long cellY) {
        return x >= cellX * SECTOR_SIZE && x < (cellX + 1) * SECTOR_SIZE
            && y >= cellY * SECTOR_SIZE && y < (cellY + 1) * SECTOR_SIZE;
    }
    public static long toCoordinate(float coord) {
        return (long)(UPMath.floor(coord / SECTOR_SIZE));
    }
    /**
     * Returns the minimum corner of the cell along one axis; the product is computed as a long and
     * then widened to float.
     */
    public static float toLocation(long cellCoord) {
        return cellCoord * SECTOR_SIZE;
    }

    /**
     * The class is non-static so that each cell can reach its grid's simulator and cleanupCells
     * set.
     */
    public class Cell implements Comparable<Cell> {

        /** The location in local space of the Cell, null means the Cell is disposed */
        protected SectorCoordinate coordinate;

        /** The reference collection within this cell */
        protected final Map<String, Set<SectorCellReference>> objectMap = new LinkedHashMap<>();

        /**
         * Neighbour links indexed by the DIR_ constants; clear() breaks each link from both ends.
         */
        protected final Cell[] directions = new Cell[4];

        /**
         * The tick of the last fireAlert; MIN_VALUE means no alert has fired yet, so the first
         * call in any tick goes through.
         */
        private int lastUpdateTick = Integer.MIN_VALUE;

        /**
         * The cell counts as empty when every bucket is missing, null or empty, so a map that
         * holds only empty sets still reports true.
         */
        public boolean isEmpty() {
            if (objectMap.isEmpty()) {
               return true;
            }

            for (Set<SectorCellReference> set : objectMap.values()) {
                if (set != null && !set.isEmpty()) {
                    return false;
                }
            }

            return true;
        }

        /**
         * The coordinate must not be null. Queuing the cell right away means a cell that is
         * created but never filled is removed on the next cleanup.
         */
        protected void init(SectorCoordinate coordinate) {
            Dev.checkNotNull(coordinate);
            this.coordinate = coordinate;

            // Whenever we init a new Cell,
            // we schedule it for cleanup
            cleanupCells.add(this);
        }

        /**
         * A null coordinate marks a disposed cell, so this guard makes clear idempotent.
         */
        protected void clear() {
            // skip clear if we have been cleared before
            if (coordinate == null) return;

            objectMap.clear();

            // Each neighbour also drops its link back to this cell through the opposite index; for
            // example DIR_RIGHT (1) clears the neighbour's DIR_LEFT (3).
            for (int i = 0; i < 4; i++) {
                final Cell c = directions[i];

                if (c != null) {
                    directions[i] = null;
                    int j = (i + 2) % 4;
                    c.directions[j] = null;
                }
            }

            coordinate = null;
            // Resetting the tick lets a reused shell fire alerts during its first tick.
            lastUpdateTick = Integer.MIN_VALUE;
        }

        /**
         * Removes the reference from the buckets that its physical core reports. If getAspect
         * returns null, it searches every bucket in the map instead.
         */
        private void removeReference(SectorCellReference ref) {
            final Map<String, Set<SectorCellReference>> map = this.objectMap;
            final UPPhysicalCoreAspect physicalCore = ref.aspectRef.getAspect(simulator, false);

            final Set<String> buckets;
            if (physicalCore == null) {
                buckets = map.keySet();
            } else {
                buckets = physicalCore.getSectorGridBuckets(false);
            }

            boolean anyObjects = false;
            for (String bucket : buckets) {
                Set<SectorCellReference> set = map.get(bucket);
                if (set != null) {
                    set.remove(ref);
                }
                // anyObjects covers only the buckets visited, so the queue entry is only a hint;
                // cleanupCells() checks isEmpty again before it deletes anything.
                anyObjects = anyObjects | (set != null && !set.isEmpty());
            }

            if (!anyObjects) {
                // We know that no objects currently
                // exist within this cell, schedule this cell's deletion
                cleanupCells.add(this);
            }
        }

        /**
         * Counts only the "ALL" bucket and returns 0 when that bucket is missing.
         */
        public int getNumReferences() {
            Set<SectorCellReference> set = this.objectMap.get("ALL");
            return set == null ? 0 : set.size();
        }

        /**
         * A duplicate reference leaves addToMap returning false, so neither the alert nor the
         * change notification fires for it.
         */
        protected void addReference(SectorCellReference ref) {
            Dev.checkNotNull(ref);

            boolean added = addToMap(ref, this.objectMap);
            if (!added) {
                return;
            }

            fireAlert();

            notifyChangeRecorder(ref);
        }

        /**
         * Notifies the change recorder whether or not the reference was present.
         */
        protected void removeReferenceForCellUpdate(SectorCellReference ref) {
            removeReference(ref);

            notifyChangeRecorder(ref);
        }

        private void notifyChangeRecorder(SectorCellReference ref) {
            simulator.getChangeRecorder().onSectorGridSuperLevelChange(ref.aspectRef.objectRef);
        }

        /**
         * Creates each bucket's LinkedHashSet on first use, which keeps insertion order. The
         * result is true if at least one bucket newly gained the reference.
         */
        private boolean addToMap(SectorCellReference ref, Map<String, Set<SectorCellReference>> map) {
            final UPPhysicalCoreAspect physicalCore = ref.aspectRef.getAspect(simulator);
            final Set<String> buckets = physicalCore.getSectorGridBuckets();

            boolean added = false;
            for (String bucket : buckets) {
                Set<SectorCellReference> set = map.get(bucket);
                if (set == null) {
                    set = new LinkedHashSet<>();
                    map.put(bucket, set);
                }
                added |= map.get(bucket).add(ref);
            }
            return added;
        }

        /**
         * Calls fireChangeEvent on every reference in the "ALERT_RECEIVER" bucket, at most once
         * per simulator tick; a second call in the same tick returns early.
         */
        public void fireAlert() {
            int tick = simulator.getCurrentTick();
            if (tick == lastUpdateTick) {
                return;
            }

            final Set<SectorCellReference> set = this.objectMap.get("ALERT_RECEIVER");
            if (set != null) {
                for (SectorCellReference ref : set) {
                    ref.fireChangeEvent();
                }
            }

            this.lastUpdateTick = tick;
        }

        protected Cell getDirection(int dir) {
            return directions[dir];
        }

        public Set<SectorCellReference> getObjects(String bucket) {
            return objectMap.get(bucket);
        }
        public Set<SectorCellReference> getObjects() {
            return getObjects("ALL");
        }

        /**
         * Must not be called on a disposed cell, because its coordinate is null.
         */
        public boolean contains(float x, float y) {
            return coordinate.contains(x, y);
        }

        @Override
        public String toString() {
            String s = "Cell[";
            if (coordinate != null)
                s += coordinate.toString();
            else
                s += "null";
            return s + "," + getNumReferences() + "]";
        }

        public SectorCoordinate getCoordinates() {
            return coordinate;
        }

        /**
         * Equality depends on the owning grid and the current coordinate, so the hash changes when
         * init or clear changes the coordinate, and two disposed cells of the same grid compare
         * equal.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + getOuterType().hashCode();
            result = prime * result + ((coordinate == null) ? 0 : coordinate.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            Cell other = (Cell) obj;
            if (!getOuterType().equals(other.getOuterType()))
                return false;
            if (coordinate == null) {
                if (other.coordinate != null)
                    return false;
            } else if (!coordinate.equals(other.coordinate))
                return false;
            return true;
        }

        private SectorGrid getOuterType() {
            return SectorGrid.this;
        }

        /**
         * Orders cells by coordinate; a disposed cell has a null coordinate and cannot take part.
         */
        @Override
        public int compareTo(Cell o) {
            return this.coordinate.compareTo(o.coordinate);
        }

    }

    public SectorGrid(Simulator simulator) {
        this.simulator = simulator;
        cellMap = new TreeMap<>();
    }

    protected Simulator getSimulator() {
        return this.simulator;
    }

    public Map<SectorCoordinate, Cell> getCells() {
        return this.cellMap;
    }

    private Cell retrieveCell(SectorCoordinate coord) {
        return this.getCells().get(coord);
    }

    /**
     * Only returns a new cell when create is true and no live cell exists at coord; otherwise it
     * may return null.
     */
    public Cell getCell(SectorCoordinate coord, boolean create) {
        Cell c = retrieveCell(coord);
        if (c == null && create)
            return createCell(coord);
        return c;
    }

    public Cell getCell(SectorCoordinate coord) {
        return retrieveCell(coord);
    }

    /**
     * Reuses a pooled shell when one is available. Through init the cell is queued for cleanup, so
     * it is removed again if nothing is added before cleanupCells() runs.
     */
    private Cell createCell(SectorCoordinate coord) {
        Cell c;

        if (shellCache.isEmpty()) {
            c = new Cell();
        } else {
            c = shellCache.poll();
        }

        c.init(coord);
        this.getCells().put(coord, c);

        return c;
    }

    /**
     * Disposes and pools every live cell. The cleanup queue is emptied as well, because none of
     * its cells remain live.
     */
    public void clear() {
        for (Cell c : cellMap.values()) {
            c.clear();
            shellCache.offer(c);
        }

        this.cellMap.clear();
        this.cleanupCells.clear();
    }

    /**
     * Skips disposed entries and deletes only the cells that are still empty when this runs, so a
     * queued cell that gained references since being queued is kept.
     */
    public void cleanupCells() {
        for (Cell c : cleanupCells) {
            boolean alreadyDeleted = c.coordinate == null;
            if (alreadyDeleted) {
               continue;
            }

            boolean delete = c.isEmpty();
            if (delete) {
                // The cell is removed from the map before clear(), because clear nulls the
                // coordinate that serves as the map key.
                this.cellMap.remove(c.coordinate);
                c.clear();
                shellCache.add(c);
            }
        }

        cleanupCells.clear();
    }

    public Set<Cell> getCleanupCells() {
        return cleanupCells;
    }

    /**
     * Returns the given tick plus FrameworkSettings.tickTimeout.
     */
    protected int getCleanupTick(int tick) {
        return tick + FrameworkSettings.tickTimeout;
    }

    /**
     * An immutable cell coordinate; the constructor is private, so instances come from the static
     * factories or the neighbour getters.
     */
    public static class SectorCoordinate implements Comparable<SectorCoordinate> {

        public final int x, y;

        private SectorCoordinate(int x, int y) {
            this.x = x;
            this.y = y;
        }

        /**
         * A null argument compares as equal and returns 0.
         */
        @Override
        public int compareTo(SectorCoordinate o) {
            if (o == null) return 0;
            return compareTo(o.x, o.y);
        }

        /**
         * Orders by the difference of x + y first and by the x difference second. For example,
         * (1,2) against (2,0) gives -1 + 2 = 1, so it is greater; (1,1) against (2,0) gives a sum
         * difference of 0, then an x difference of -1, so it is less. A zero result means both
         * axes match.
         */
        public int compareTo(int coordX, int coordY) {
            if (this.x == coordX && this.y == coordY) {
                return 0;
            }
            final int result = ((this.x - coordX) + (this.y - coordY));
            if (result != 0) {
                return (result);
            }

            return (this.x - coordX);
        }

        public String toShortString() {
            return "[" + x + ", " + y + "]";
        }

        /**
         * The bounds are computed in int and then converted to float; for example x = -2 gives
         * -9600 to -4800.
         */
        public float getMinX() {
            return this.x * SECTOR_SIZE;
        }
        public float getMaxX() {
            return (this.x + 1) * SECTOR_SIZE;
        }
        public float getMinY() {
            return this.y * SECTOR_SIZE;
        }
        public float getMaxY() {
            return (this.y + 1) * SECTOR_SIZE;
        }

        /**
         * The range is half-open like isInCell: the minimum edges are inclusive and the maximum
         * edges exclusive.
         */
        public boolean contains(float cx, float cy) {
            return cx >= getMinX() && cx < getMaxX() && cy >= getMinY() && cy < getMaxY();
        }

        public SectorCoordinate getUpper() {
            return getDirection(DIR_UP);
        }
        public SectorCoordinate getLower() {
            return getDirection(DIR_DOWN);
        }
        public SectorCoordinate getLeft() {
            return getDirection(DIR_LEFT);
        }
        public SectorCoordinate getRight() {
            return getDirection(DIR_RIGHT);
        }

        /**
         * Up increases y and down decreases it. An unknown direction returns a new coordinate
         * equal to this one.
         */
        private SectorCoordinate getDirection(int dir) {
            int outX = x;
            int outY = y;

            if (dir == DIR_UP) outY++;
            else if (dir == DIR_DOWN) outY--;
            else if (dir == DIR_RIGHT) outX++;
            else if (dir == DIR_LEFT) outX--;

            return createCoordinateForSector(outX, outY);
        }

        /**
         * The hash combines x and y the same way equals compares them, which keeps cellMap lookups
         * and the HashSet consistent.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + x;
            result = prime * result + y;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            SectorCoordinate other = (SectorCoordinate) obj;
            if (x != other.x)
                return false;
            if (y != other.y)
                return false;
            return true;
        }

        @Override
        public String toString() {
            return "SectorCoord[(" + this.x + "," + this.y + ")]";
        }

    }

}

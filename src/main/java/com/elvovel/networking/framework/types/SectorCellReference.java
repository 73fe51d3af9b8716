package com.elvovel.networking.framework.types;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

/**
 * This represents a reference to a {@link UPAspect} aspect, and tracks which {@link SectorGrid} cell this aspect is
 * located in.<br>
 * When the position of the aspect changes, the grid cells are updated through instances of this class.
 */
public class SectorCellReference extends AspectAccessorBase {

    /**
     * The last position is updated on every non-null update, even when the cell stays the same.
     */
    private float lastX;
    private float lastY;
    private SectorGrid.Cell primaryCell;
    private final SectorGrid sectorGrid;
    public final UPAspectReference<UPPhysicalCoreAspect> aspectRef;

    public SectorCellReference(SectorGrid sectorGrid, UPPhysicalCoreAspect object) {
        super(object.simulator);
        this.sectorGrid = sectorGrid;
        aspectRef = object.getReference();
    }

    public SectorGrid.Cell getPrimaryCell() {
        return primaryCell;
    }

    public float getLastX() {
        return lastX;
    }

    public float getLastY() {
        return lastY;
    }

    public boolean update(Float x, Float y) {
        // With a null coordinate, the position and cell stay untouched and nothing is reported as
        // changed.
        if (x == null || y == null) return false;

        lastX = x;
        lastY = y;
        // The method returns true only when the primary cell changes or is assigned for the first
        // time.
        if (primaryCell != null && primaryCell.contains(x, y)) {
            return false; // No change
        }

        SectorGrid.Cell newCell = null;

        // First check the cells adjacent to the current primary cell; if none of them contains the location,
        // fall back to a lookup in the grid.
        SectorGrid.Cell oldCell = primaryCell;
        if (oldCell != null) {
            // The four neighbours are checked first, which is cheap for small moves. A larger jump
            // falls through to the grid lookup below.
            for (int i = 0; i < 4; i++) {
                SectorGrid.Cell testCell = oldCell.getDirection(i);
                if (testCell != null && testCell.contains(x, y)) {
                    newCell = testCell;
                    break;
                }
            }
        }

        if (newCell == null) {
            newCell = sectorGrid.getCell(SectorGrid.createCoordinateForLocation(x, y), true);
        }

        updateCells(oldCell, newCell);
        primaryCell = newCell;
        return true;
    }

    private void updateCells(final SectorGrid.Cell oldPrimaryCell, final SectorGrid.Cell newPrimaryCell) {
        // If the cell is the same, nothing is removed or re-added.
        if (Objects.equals(oldPrimaryCell, newPrimaryCell)) return;

        if (oldPrimaryCell != null) {
            oldPrimaryCell.removeReferenceForCellUpdate(this);
        }

        if (newPrimaryCell != null) {
            newPrimaryCell.addReference(this);
        }
    }

    protected void fireChangeEvent() {
        UPAspect aspect = aspectRef.getAspect(sectorGrid.getSimulator(), false);
        if (aspect == null) {
            return;
        }

        // Skip firing while the context is read-only.
        if (simulator.getContext().isReadOnly()) {
            return;
        }

        // Inform the aspect that its grid cell has changed.
        try (UPAspect<?> obj = aspect.enterContext()) {
            obj.fireEvent(UPPhysicalCoreAspect.EVENTTYPE_SectorGridChanged);
        }

    }
    
    public void removeFromGrid() {
        if (primaryCell == null) return;
        // Passing null only detaches from the old cell.
        updateCells(primaryCell, null);
        primaryCell = null;
    }

    @Override
    public String toString() {
        return "SectorRef[uid=" + aspectRef.getObjectReference().getUid() + "]";
    }

    Set<SectorGrid.Cell> getPrimaryCells() {
        if (primaryCell == null) return Collections.emptySet();

        return Collections.singleton(primaryCell);
    }

    /**
     * Equality and hashCode depend only on the aspect reference, so two instances for the same
     * aspect match inside a cell's reference set.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SectorCellReference that = (SectorCellReference) o;
        return aspectRef.equals(that.aspectRef);
    }

    @Override
    public int hashCode() {
        return aspectRef.hashCode();
    }
}

/*
 * Tracks territory markers and the sector cells each one claims, keeping two indexes in step:
 * marker reference to its data, and cell coordinate to the set of markers claiming it. Registering
 * builds a marker's cell footprint, links it into both maps and asks the map graphics service to
 * redraw fog of war for those cells, while unregistering undoes this. Updates either refresh
 * colour and name in place or, when the marker's core cell has changed, re-register it.
 * getCombinedMarker reads both maps to merge every marker over one cell into a single colour and
 * name.
 */
package com.elvovel.voidspace.shared.services;

import com.badlogic.gdx.graphics.Color;
import com.elvovel.networking.framework.services.ClearableService;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.SectorGrid.SectorCoordinate;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.voidspace.shared.aspects.TerritoryMarkerAspect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.elvovel.networking.framework.services.ServiceProvider.forService;
import static java.util.Collections.emptyList;
import static java.util.Collections.unmodifiableMap;
import static java.util.Collections.unmodifiableSet;

public class TerritoryManagerService extends VoidspaceService implements ClearableService {

    /**
     * Primary index; each value holds the marker's cell footprint, which unregister uses to find
     * the cells to unlink.
     */
    private final Map<UPAspectReference<TerritoryMarkerAspect>, TerritoryMarkerData> territoryMarkers;
    private final Map<UPAspectReference<TerritoryMarkerAspect>, TerritoryMarkerData> territoryMarkers_view;
    /**
     * Reverse index from cell to claiming markers; register and unregister keep an entry only
     * while its marker set is non-empty.
     */
    private final Map<SectorCoordinate, TerritoryCell> territoryCells;
    private final Map<SectorCoordinate, TerritoryCell> territoryCells_view;
    private final ServiceProvider<MapGraphicsService> SERVICE_MapGraphics = forService(this, MapGraphicsService.class);

    public TerritoryManagerService(Simulator simulator) {
        super(simulator);
        territoryMarkers = new HashMap<>();
        // Read-only views over the live maps, so getter callers see later changes but cannot
        // modify either index.
        territoryMarkers_view = unmodifiableMap(territoryMarkers);
        territoryCells = new HashMap<>();
        territoryCells_view = unmodifiableMap(territoryCells);
    }

    public synchronized void registerTerritoryMarker(TerritoryMarkerAspect marker) {
        UPAspectReference<TerritoryMarkerAspect> ref = marker.getReference();
        TerritoryMarkerData data = createMarkerData(marker);
        territoryMarkers.put(ref, data);

        for (SectorCoordinate coord : data.cells) {
            TerritoryCell territoryCell = territoryCells.get(coord);
            // A cell is created on its first claim; the reference set lets several markers overlap
            // the same cell.
            if (territoryCell == null) {
                territoryCell = new TerritoryCell(coord);
                territoryCells.put(coord, territoryCell);
            }
            territoryCell.markers.add(ref);
        }
        onTerrainCellsUpdated(data.cells);
    }

    public synchronized void unregisterTerritoryMarker(UPAspectReference<TerritoryMarkerAspect> ref) {
        TerritoryMarkerData data = territoryMarkers.remove(ref);
        // An unknown reference is a no-op and triggers no redraw.
        if (data == null) return;
        for (SectorCoordinate coord : data.cells) {
            TerritoryCell territoryCell = territoryCells.get(coord);
            if (territoryCell == null) continue;
            territoryCell.markers.remove(ref);
            // Dropping cells with no markers keeps getTerritoryCells limited to claimed cells.
            if (territoryCell.markers.isEmpty()) {
                territoryCells.remove(coord);
            }
        }
        // Redraws the removed footprint, so cells that just lost their last marker are refreshed
        // too.
        onTerrainCellsUpdated(data.cells);
    }

    public synchronized void updateTerritoryMarker(TerritoryMarkerAspect territoryMarker) {
        TerritoryMarkerData data = territoryMarkers.get(territoryMarker.getReference());
        if (data == null) return;

        // The footprint derives from the location, so an unchanged core cell allows an in-place
        // colour and name refresh, while a moved one needs full re-registration.
        if (data.location.equals(territoryMarker.getCoreAspect().getSectorCellCoordinate())) {
            updateTerritoryMarkerData(data, territoryMarker);
        } else {
            moveTerritoryMarker(territoryMarker);
        }
    }

    public synchronized void moveTerritoryMarker(TerritoryMarkerAspect marker) {
        // Order matters: the old footprint is unlinked first, then a new one is built from the
        // marker's current core cell and radius.
        unregisterTerritoryMarker(marker.getReference());
        registerTerritoryMarker(marker);
    }

    /**
     * Returns null for an unclaimed cell, the marker itself when a single marker is centred here,
     * and otherwise a fresh location-less record.
     */
    public TerritoryMarkerData getCombinedMarker(SectorCoordinate coordinate) {
        Collection<TerritoryMarkerData> markers = getTerritoryMarkers(coordinate);
        if (markers.isEmpty()) return null;

        if (markers.size() == 1) {
            TerritoryMarkerData markerData = markers.iterator().next();
            if (markerData == null) return null;

            // A cell covered only by a neighbouring marker gets a colour-only record, so a name
            // appears only on the marker's own core cell.
            if (markerData.location == null || !markerData.location.equals(coordinate)) {
                TerritoryMarkerData combined = new TerritoryMarkerData();
                combined.color = markerData.color;
                return combined;
            }
            return markerData;
        }

        int numColors = 0;
        // The no-arg constructor starts with a libGDX Color whose components are all zero, so the
        // sums below begin at zero.
        TerritoryMarkerData combined = new TerritoryMarkerData();
        for (TerritoryMarkerData territoryMarkerData : markers) {
            if (territoryMarkerData == null || territoryMarkerData.color == null) continue;
            combined.color.r += territoryMarkerData.color.r;
            combined.color.g += territoryMarkerData.color.g;
            combined.color.b += territoryMarkerData.color.b;
            // Only markers centred on this cell contribute a name; a second centred marker
            // replaces it with the contested label.
            if (territoryMarkerData.location.equals(coordinate)) {
                if (combined.name == null) {
                    combined.name = territoryMarkerData.name;
                } else {
                    combined.name = "<CONTESTED>";
                }
            }
            numColors++;
        }

        if (numColors == 0) return null;
        // Averages the summed channels, e.g. red (1,0,0) and blue (0,0,1) sum to (1,0,1) and
        // divide by 2 into (0.5,0,0.5); alpha stays untouched.
        if (numColors > 1) {
            combined.color.r /= numColors;
            combined.color.g /= numColors;
            combined.color.b /= numColors;
            // Keeps every component within libGDX's 0 to 1 range.
            combined.color.clamp();
        }
        return combined;
    }

    private TerritoryMarkerData createMarkerData(TerritoryMarkerAspect marker) {
        TerritoryMarkerData data = new TerritoryMarkerData(marker.getReference(), marker.getCoreAspect().getSectorCellCoordinate(), marker.getRadius());
        updateTerritoryMarkerData(data, marker);
        return data;
    }

    private void updateTerritoryMarkerData(TerritoryMarkerData data, TerritoryMarkerAspect marker) {
        // Shared by creation and in-place updates; redrawing the footprint makes a new colour or
        // name visible.
        data.color = marker.getColor();
        data.name = marker.getName();
        onTerrainCellsUpdated(data.cells);
    }

    protected void onTerrainCellsUpdated(Set<SectorCoordinate> cells) {
        for (SectorCoordinate coord : cells) {
            SERVICE_MapGraphics.get().updateFowCell(coord);
        }
    }

    @Override
    public void clear() {
        // Both indexes are cleared together so no cell refers to a marker that is gone.
        territoryMarkers.clear();
        territoryCells.clear();
    }

    public Map<UPAspectReference<TerritoryMarkerAspect>, TerritoryMarkerData> getTerritoryMarkers() {
        return territoryMarkers_view;
    }

    /**
     * Builds a new list in the cell set's unspecified HashSet order, one entry per claiming
     * reference; getCombinedMarker skips any null entry.
     */
    public Collection<TerritoryMarkerData> getTerritoryMarkers(SectorCoordinate coordinate) {
        TerritoryCell territoryCell = territoryCells.get(coordinate);
        if (territoryCell == null || territoryCell.markers.isEmpty()) return emptyList();
        List<TerritoryMarkerData> markerData = new ArrayList<>();
        for (UPAspectReference<TerritoryMarkerAspect> markerRef : territoryCell.markers) {
            TerritoryMarkerData data = territoryMarkers.get(markerRef);
            markerData.add(data);
        }
        return markerData;
    }

    public Map<SectorCoordinate, TerritoryCell> getTerritoryCells() {
        return territoryCells_view;
    }

    /**
     * Per-cell record whose mutable marker set is filled and emptied only through the service.
     */
    public static class TerritoryCell {
        public final Set<UPAspectReference<TerritoryMarkerAspect>> markers;
        public final SectorCoordinate coordinate;

        public TerritoryCell(SectorCoordinate coordinate) {
            markers = new HashSet<>();
            this.coordinate = coordinate;
        }
    }

    public static class TerritoryMarkerData {
        public String name;
        public final UPAspectReference<TerritoryMarkerAspect> markerRef;
        public final SectorCoordinate location;
        public final int radius;
        public final Set<SectorCoordinate> cells;
        public Color color;

        // Marker without a location, used for combined results
        public TerritoryMarkerData() {
            markerRef = null;
            location = null;
            radius = 0;
            cells = null;
            color = new Color();
        }

        /**
         * Footprint by radius: 0 claims the core cell only, 1 adds the four orthogonal neighbours
         * for 5 cells, and 2 or more adds the four diagonals for a full 3x3 block of 9.
         */
        public TerritoryMarkerData(UPAspectReference<TerritoryMarkerAspect> markerRef, SectorCoordinate location, int radius) {
            this.markerRef = markerRef;
            this.location = location;
            this.radius = radius;
            Set<SectorCoordinate> cells = new HashSet<>();
            cells.add(location);
            if (radius >= 1) {
                cells.add(location.getLeft());
                cells.add(location.getRight());
                cells.add(location.getUpper());
                cells.add(location.getLower());
            }
            if (radius >= 2) {
                cells.add(location.getLeft().getUpper());
                cells.add(location.getRight().getUpper());
                cells.add(location.getLeft().getLower());
                cells.add(location.getRight().getLower());
            }
            // Read-only, so the cells unlinked on unregister match exactly those linked on
            // register.
            this.cells = unmodifiableSet(cells);
        }

    }
}

package com.elvovel.standin.game;

import com.elvovel.database.framework.shared.FOWCell;
import com.elvovel.database.framework.shared.FOWCellDataPoint;
import com.elvovel.database.framework.shared.FOWCustomMarkerData;
import com.elvovel.database.framework.shared.FOWDataPointType;
import com.elvovel.database.framework.shared.FOWMarkerType;
import com.elvovel.networking.framework.types.SectorGrid;
import com.elvovel.voidspace.shared.communication.packets.FOWCellPacket;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in game server (not the game's real server): the map's explored cells (its fog of war), per
 * character, in the sector grid the client's map draws. A character's cells are those its ship has
 * been in and those holding its map markers (StandInPlayerData), each sent with the character's
 * markers in it as data points: all of them when its client is ready for its scene (LOADED, the one
 * the ship is in ENTERED), then, as the ship moves from one cell into another, the cell left (LEFT)
 * and the cell entered (ENTERED). A marker set or deleted is in its cell's next packet; the client's
 * map shows the change at once from the command's answer.
 */
class StandInMapCells {

    /** The cells each character's ship has been in, by character uid. */
    private final Map<String, Set<SectorGrid.SectorCoordinate>> visited = new HashMap<>();
    private final StandInPlayerData playerData;

    StandInMapCells(StandInPlayerData playerData) {
        this.playerData = playerData;
    }

    /** All the character's cells, the one it is in last and entered. */
    void sendAll(StandInClientConnection connection, SectorGrid.SectorCoordinate current) {
        Map<String, FOWCustomMarkerData> markers = playerData.markers(connection);
        Set<SectorGrid.SectorCoordinate> cells = visit(connection, current);
        markers.values().forEach(marker -> cells.add(SectorGrid.createCoordinateForLocation(marker.location)));
        cells.remove(current);
        for (SectorGrid.SectorCoordinate cell : cells)
            send(connection, cell, FOWCellPacket.FOWStatus.LOADED, markers);
        send(connection, current, FOWCellPacket.FOWStatus.ENTERED, markers);
    }

    void moved(StandInClientConnection connection, SectorGrid.SectorCoordinate from, SectorGrid.SectorCoordinate to) {
        Map<String, FOWCustomMarkerData> markers = playerData.markers(connection);
        visit(connection, to);
        send(connection, from, FOWCellPacket.FOWStatus.LEFT, markers);
        send(connection, to, FOWCellPacket.FOWStatus.ENTERED, markers);
    }

    /** Adds the cell to those the character has been in; answers a copy of them all. */
    private synchronized Set<SectorGrid.SectorCoordinate> visit(StandInClientConnection connection, SectorGrid.SectorCoordinate cell) {
        Set<SectorGrid.SectorCoordinate> cells = visited.computeIfAbsent(connection.characterUid(), uid -> new LinkedHashSet<>());
        cells.add(cell);
        return new LinkedHashSet<>(cells);
    }

    /** The cell with the markers in it, each a data point as the client's map makes a custom marker's. */
    private static void send(StandInClientConnection connection, SectorGrid.SectorCoordinate coordinate,
                             FOWCellPacket.FOWStatus status, Map<String, FOWCustomMarkerData> markers) {
        FOWCell cell = new FOWCell(coordinate.x, coordinate.y);
        markers.forEach((uid, marker) -> {
            if (!coordinate.equals(SectorGrid.createCoordinateForLocation(marker.location)))
                return;
            FOWCellDataPoint point = new FOWCellDataPoint();
            point.UID = uid;
            point.x = marker.location.x;
            point.y = marker.location.y;
            point.name = marker.name;
            point.markerType = FOWDataPointType.PING.name().equals(marker.type) ? FOWMarkerType.PING : FOWMarkerType.CUSTOM_MARKER;
            point.dataType = FOWDataPointType.valueOf(marker.type);
            point.additionalData = marker.additionalData;
            cell.dataPoints.add(point);
        });
        FOWCellPacket packet = new FOWCellPacket();
        packet.charId = connection.characterUid();
        packet.fowCell = cell;
        packet.status = status;
        connection.getPacketSystem().sendPacket(packet);
    }
}

/*
 * One fog-of-war map cell at integer coordinates. It holds an ordered list of data points that can
 * be looked up by UID.
 */
package com.elvovel.database.framework.shared;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a single cell in the game map for Fog of War.
 *
 */
public class FOWCell {
    /**
     * Final and created empty, so points are added in place rather than replaced.
     */
    public final List<FOWCellDataPoint> dataPoints = new ArrayList<>();
    public long cellX;
    public long cellY;
    public String territoryColor;
    public String territoryName;


    public FOWCell() {
    }

    public FOWCell(long x, long y) {
        cellX = x;
        cellY = y;
    }

    /**
     * Linear scan that returns the first point whose UID matches, or null when none does. A null
     * uid finds nothing, since equals(null) is false.
     */
    public FOWCellDataPoint getByUID(String uid) {
        for (FOWCellDataPoint dp: dataPoints) {
            if (dp.UID.equals(uid))
                return dp;
        }
        return null;
    }

    /**
     * Shows only the coordinates, not the data points or territory fields.
     */
    @Override
    public String toString() {
        return "FOWCell{" +
                "cellX=" + cellX +
                ", cellY=" + cellY +
                '}';
    }
}

/*
 * Identifies a sector grid cell by its two coordinates. equals and hashCode compare both
 * coordinates, so cells work as keys in maps and sets.
 */
package com.elvovel.vsdata.shared;

import java.util.Objects;

/**
 * The coordinates of one server cell of the sector grid.
 */
public class ServerCell {
    public Long cellX;
    public Long cellY;

    public ServerCell() {
    }

    /**
     * Takes primitives, so coordinates set here are never null. The no-argument constructor leaves
     * both coordinates null, and two such cells are equal.
     */
    public ServerCell(long cellX, long cellY) {
        this.cellX = cellX;
        this.cellY = cellY;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ServerCell that = (ServerCell) o;
        return Objects.equals(cellX, that.cellX) && Objects.equals(cellY, that.cellY);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cellX, cellY);
    }

    @Override
    public String toString() {
        return "ServerCell[" + cellX + "," + cellY + "]";
    }
}

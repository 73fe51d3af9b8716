/*
 * Bundles one ServerCell with its game objects and optional load timings. Equality and hashing
 * rest on the cell alone, so two instances with the same cell but different objects or timings are
 * equal and collapse to one entry in a set or map.
 */
package com.elvovel.database.framework.server.commands;

import com.elvovel.vsdata.shared.ServerCell;
import com.elvovel.vsdata.shared.objects.UPGameObject;

import java.util.List;
import java.util.Objects;

public class ServerCellData {
    /**
     * Neither constructor sets this field, so it stays null until it is assigned directly.
     */
    public ServerCellTimings timings;
    public ServerCell cell;
    public List<UPGameObject> gameObjects;

    public ServerCellData(ServerCell cell, List<UPGameObject> gameObjects) {
        this.cell = cell;
        this.gameObjects = gameObjects;
    }

    /**
     * A blank, no-arg constructor.
     */
    public ServerCellData() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ServerCellData that = (ServerCellData) o;
        return Objects.equals(cell, that.cell);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cell);
    }
}

/*
 * Holder for an ordered list of fog-of-war cells.
 */
package com.elvovel.database.framework.shared;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Represents a list of FOWCells
 *
 */
public class FOWCellList {
    public final List<FOWCell> fowCells = new ArrayList<>();


    public FOWCellList() {
    }

    /**
     * Copies the elements into this object's own list, so later changes to the source collection
     * do not show here.
     */
    public FOWCellList(Collection<FOWCell> fowCellList) {
        fowCells.addAll(fowCellList);
    }
}

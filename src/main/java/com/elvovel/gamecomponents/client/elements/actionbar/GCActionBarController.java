package com.elvovel.gamecomponents.client.elements.actionbar;

import java.util.Map;
import java.util.Objects;

/**
 * Holds the operations placed on the action bars, by bar, row and slot index.
 */
public interface GCActionBarController {

    /** Runs the operation in the slot; an empty slot does nothing. */
    void callAction(GCActionBarType type, int row, int index);

    void clear();

    GCOperation getAction(GCActionBarType type, int row, int index);

    /**
     * Puts the operation (null empties the slot) into the slot.
     *
     * @param save whether the changed bar is stored
     */
    void setAction(GCActionBarType type, int row, int index, GCOperation operation, boolean save);

    void refreshIcons();

    /** Combines the operation with the one in the slot so both fire together. */
    void addActionToFiringGroup(GCActionBarType type, int row, int index, GCOperation operation);

    /** All placed operations by slot. */
    Map<RowIndexPair, GCOperation> getOperations();

    /**
     * The place of a slot: bar, row and index.
     */
    final class RowIndexPair {
        private final GCActionBarType type;
        private final int row;
        private final int index;

        public RowIndexPair(GCActionBarType type, int row, int index) {
            this.type = type;
            this.row = row;
            this.index = index;
        }

        public GCActionBarType getType() {
            return type;
        }

        public int getRow() {
            return row;
        }

        public int getIndex() {
            return index;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof RowIndexPair)) return false;
            RowIndexPair that = (RowIndexPair) o;
            return row == that.row && index == that.index && type == that.type;
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, row, index);
        }

        @Override
        public String toString() {
            return type + "[" + row + "," + index + "]";
        }
    }
}

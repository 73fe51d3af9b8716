/*
 * Holds a map of serialized data lists, each keyed by a type name, a row and an index.
 * RowIndexPair is that key. Its equals and hashCode compare by value, so two keys built separately
 * with the same three values reach the same map entry.
 */
package com.elvovel.database.framework.shared;

import com.elvovel.json.shared.serialization.SerializedDataList;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ActionBarData {
    /**
     * Starts as an empty HashMap, so it is never null unless setOperations passes null. The getter
     * hands out the live map, so callers change it in place.
     */
    private Map<RowIndexPair, SerializedDataList> operations = new HashMap<>();

    public Map<RowIndexPair, SerializedDataList> getOperations() {
        return operations;
    }

    public void setOperations(Map<RowIndexPair, SerializedDataList> operations) {
        this.operations = operations;
    }

    /**
     * Map key for operations. Change its fields only while it is not inside a map: a new hash
     * would leave the entry unreachable.
     */
    public static class RowIndexPair {
        String type;
        int row;
        int index;

        public RowIndexPair() {
        }

        public RowIndexPair(String type, int row, int index) {
            this.type = type;
            this.row = row;
            this.index = index;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setRow(int row) {
            this.row = row;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getRow() {
            return row;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Equal only to another RowIndexPair with the same row, index and type. A null type
         * matches only a null type.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            RowIndexPair that = (RowIndexPair) o;
            return row == that.row && index == that.index && Objects.equals(type, that.type);
        }

        /**
         * Built from the same three fields as equals, so keys that are equal always hash alike.
         */
        @Override
        public int hashCode() {
            return Objects.hash(type, row, index);
        }
    }
}

package com.elvovel.gamecomponents.client.dialogs.inventory;

import java.util.Objects;

/**
 * Key of one equipment slot: the slot holder's reference plus the index within it. Keys order by
 * the reference's string form, then by index.
 */
public class EquipmentSlotKey<K> implements Comparable<EquipmentSlotKey<K>> {
    public final K slotReference;
    public final int index;

    public EquipmentSlotKey(K slotReference, int index) {
        this.slotReference = slotReference;
        this.index = index;
    }

    @Override
    public int compareTo(EquipmentSlotKey<K> o) {
        int c = String.valueOf(slotReference).compareTo(String.valueOf(o.slotReference));
        return c != 0 ? c : Integer.compare(index, o.index);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EquipmentSlotKey)) return false;
        EquipmentSlotKey<?> that = (EquipmentSlotKey<?>) o;
        return index == that.index && Objects.equals(slotReference, that.slotReference);
    }

    @Override
    public int hashCode() {
        return Objects.hash(slotReference, index);
    }

    @Override
    public String toString() {
        return slotReference + "#" + index;
    }
}

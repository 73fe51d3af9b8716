/*
 * Value object for a character's live data: a freshness counter plus lists of known pass codes and
 * of friend and enemy public user data. equals and hashCode cover the same four fields. Because
 * List equality compares elements in order, two instances are equal only when their counters match
 * and all three lists hold equal elements in the same order.
 */
package com.elvovel.database.framework.shared;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PersistentCharacterLiveData {

    /**
     * A single instance shared through a static field; its lists are ordinary ArrayLists, so
     * anything added to it is seen by every holder of EMPTY.
     */
    public static PersistentCharacterLiveData EMPTY = new PersistentCharacterLiveData();


    public PersistentCharacterLiveData() {}

    /**
     * The number to track the "freshness" of this data
     */
    public Long updateCount;

    /**
     * The list fields are final but their contents can change, so callers fill them in place
     * rather than replacing them.
     */
    public final List<KnownPassCodeData> knownPassCodes = new ArrayList<>();

    public final List<PublicUserData> friendPublicUserData = new ArrayList<>();
    public final List<PublicUserData> enemyPublicUserData = new ArrayList<>();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PersistentCharacterLiveData that = (PersistentCharacterLiveData) o;
        // The double negation means the objects are equal when all four fields pass
        // Objects.equals; that check also counts two null updateCount values as equal.
        return !(!Objects.equals(updateCount, that.updateCount) ||
                !Objects.equals(knownPassCodes, that.knownPassCodes) ||
                !Objects.equals(friendPublicUserData, that.friendPublicUserData) ||
                !Objects.equals(enemyPublicUserData, that.enemyPublicUserData));
    }

    @Override
    public int hashCode() {
        return Objects.hash(updateCount, knownPassCodes, friendPublicUserData, enemyPublicUserData);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PersistentCharacterLiveData{");
        sb.append("updateCount=").append(updateCount);
        sb.append(", knownPassCodes=").append(knownPassCodes);
        // The printed labels differ from the field names: log output shows friendlyPublicCharIds
        // for friendPublicUserData and enemyPublicCharIds for enemyPublicUserData.
        sb.append(", friendlyPublicCharIds=").append(friendPublicUserData);
        sb.append(", enemyPublicCharIds=").append(enemyPublicUserData);
        sb.append('}');
        return sb.toString();
    }
}

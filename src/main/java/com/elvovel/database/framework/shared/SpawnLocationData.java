/*
 * Mutable description of a spawn point with a name, uid, slot count, vector location and location
 * name. The constructors set at most the name and uid, so slots, location and locationName stay
 * null until they are assigned.
 */
package com.elvovel.database.framework.shared;

import com.elvovel.common.shared.math.UPVector;

public class SpawnLocationData {
    public String name;
    public String uid;
    public Integer slots;
    public UPVector location;
    public String locationName;

    public SpawnLocationData() {
    }

    public SpawnLocationData(String uid) {
        this.uid = uid;
    }

    public SpawnLocationData(String name, String uid) {
        this.name = name;
        this.uid = uid;
    }
}

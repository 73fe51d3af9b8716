/*
 * A player-placed custom map marker: a location, type, name and optional JSON payload.
 */
package com.elvovel.database.framework.shared;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.json.shared.JSONObject;

public class FOWCustomMarkerData {
    public UPVector location;
    public String type;
    public String name;
    public JSONObject additionalData;

    /**
     * Returns null when there is no payload, and otherwise the JSON text of the payload.
     */
    public String additionalDataAsString() {
        if (additionalData == null)
            return null;
        return additionalData.toJSONString();
    }

    @Override
    public String toString() {
        return "FOWCustomMarkerData{" +
                "location=" + location +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", additionalData=" + additionalData +
                '}';
    }
}

/*
 * Timelined packet holding a serialized data map and a map of added aspect data, ordered with base
 * number 50.
 */
package com.elvovel.networking.framework.communication.packets;

import com.elvovel.json.shared.serialization.SerializedDataMap;
import com.elvovel.networking.framework.types.UPAspectReference;

public class UpdateFieldPacket extends AbstractTimelinedPacket {

    private SerializedDataMap data;
    private SerializedDataMap addedAspectData;

    public SerializedDataMap getData() {
        return data;
    }

    /**
     * The Checked getters return the same raw maps, typed with aspect reference keys; nothing
     * converts or verifies the entries.
     */
    public SerializedDataMap<UPAspectReference, SerializedDataMap>getDataChecked(){
        return data;
    }

    @Override
    public int getBaseOrderNumber() {
        // In compareTo, 50 sorts updates after creations (0) and before removals (100).
        return 50;
    }

    public void setData(SerializedDataMap data) {
        this.data = data;
    }

    public SerializedDataMap getAddedAspectData() {
        return addedAspectData;
    }

    public SerializedDataMap<UPAspectReference, SerializedDataMap>getAddedAspectDataChecked(){
       return addedAspectData;
    }

    public void setAddedAspectData(SerializedDataMap addedAspectData) {
        this.addedAspectData = addedAspectData;
    }
}

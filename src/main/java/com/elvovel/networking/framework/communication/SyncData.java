/*
 * Plain public-field holder of serialized lists and maps with no behaviour of its own; callers
 * fill and read the fields directly.
 */
package com.elvovel.networking.framework.communication;

import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializedDataMap;

public class SyncData {
    public SerializedDataMap addObjectDefaultValues;
    public SerializedDataList clientBubbleAddObjectPacketsSerialized;
    public SerializedDataList clientBubbleDestroyedObjectsSerialized;
    public SerializedDataMap destroyedObjectMapSerialized;
    public SerializedDataMap changeDataSerialized;

}

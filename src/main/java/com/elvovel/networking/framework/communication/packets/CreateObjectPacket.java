/*
 * Timelined counterpart of AddObjectPacket, holding an object reference, serialized aspect data, a
 * client-simulation flag and a creator uid. Its base order number, 0, is the lowest of the
 * timelined packets shown, so compareTo sorts it ahead of each of the others.
 */
package com.elvovel.networking.framework.communication.packets;

import com.elvovel.json.shared.serialization.SerializedDataMap;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPObjectReference;

import java.util.Map;

public class CreateObjectPacket extends AbstractTimelinedPacket {

    public static final int BASE_ORDER_NUMBER = 0;

    private UPObjectReference reference;
    private SerializedDataMap aspectData;
    private Boolean simulatedOnClient;
    private String creatorUid;

    public UPObjectReference getReference() {
        return reference;
    }

    public void setReference(UPObjectReference reference) {
        this.reference = reference;
    }

    public SerializedDataMap getAspectData() {
        return aspectData;
    }

    /**
     * Returns null when no aspect data is set. Otherwise keys deserialize as classes and values
     * remain SerializedDataMap, whereas AddObjectPacket declares its values as maps of lists.
     */
    public Map<Class<? extends UPAspect>, SerializedDataMap> getAspectDataDeserialized(){
        if(this.aspectData == null){
            return null;
        }
        return this.aspectData.deserializeData(Class.class, SerializedDataMap.class);
    }

    public void setAspectData(SerializedDataMap aspectData) {
        this.aspectData = aspectData;
    }

    @Override
    public int getBaseOrderNumber() {
        return BASE_ORDER_NUMBER;
    }

    public Boolean getSimulatedOnClient() {
        return simulatedOnClient;
    }

    public void setSimulatedOnClient(Boolean simulatedOnClient) {
        this.simulatedOnClient = simulatedOnClient;
    }

    public String getCreatorUid() {
        return creatorUid;
    }

    public void setCreatorUid(String creatorUid) {
        this.creatorUid = creatorUid;
    }
}

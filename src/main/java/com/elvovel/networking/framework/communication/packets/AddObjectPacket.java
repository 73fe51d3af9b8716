/*
 * Describes an object to add: its reference, serialized per-aspect data, creation tick,
 * client-simulation flag, event subscriptions, creator uid and running events. It extends
 * AbstractPacket rather than the timelined base, so compareTo does not order it by base number.
 */
package com.elvovel.networking.framework.communication.packets;

import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializedDataMap;
import com.elvovel.networking.framework.types.EventType;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPObjectReference;

import java.util.Map;

public class AddObjectPacket extends AbstractPacket {

    private UPObjectReference reference;
    private SerializedDataMap aspectData;
    /**
     * Boxed fields such as createdTick and simulatedOnClient stay null when never set, which is
     * distinct from 0 or false.
     */
    private Integer createdTick;
    private Boolean simulatedOnClient;
    private SerializedDataMap eventSubscriptions;
    private String creatorUid;
    private SerializedDataList runningEvents;


    public UPObjectReference getReference() {
        return reference;
    }

    public void setReference(UPObjectReference reference) {
        this.reference = reference;
    }

    public SerializedDataMap getAspectData() {
        return aspectData;
    }

    public Map<Class<? extends UPAspect>, SerializedDataMap<String, SerializedDataList>> getAspectDataDeserialized(){
        // An absent aspect map yields null rather than an empty map, so callers must check for it.
        if(this.aspectData == null){
            return null;
        }
        // Keys deserialize as Class and each value stays a SerializedDataMap. The nested generic
        // types in the return type are not verified.
        return this.aspectData.deserializeData(Class.class, SerializedDataMap.class);
    }


    public void setAspectData(SerializedDataMap aspectData) {
        this.aspectData = aspectData;
    }

    public Integer getCreatedTick() {
        return createdTick;
    }

    public void setCreatedTick(Integer createdTick) {
        this.createdTick = createdTick;
    }

    public Boolean getSimulatedOnClient() {
        return simulatedOnClient;
    }

    public void setSimulatedOnClient(Boolean simulatedOnClient) {
        this.simulatedOnClient = simulatedOnClient;
    }

    /**
     * Same object as getEventSubscriptions, returned under a parameterized type without any check
     * of its entries.
     */
    public SerializedDataMap<EventType, SerializedDataList> getEventSubscriptionsChecked(){
        return this.getEventSubscriptions();
    }

    public SerializedDataMap getEventSubscriptions() {
        return eventSubscriptions;
    }

    public void setEventSubscriptions(SerializedDataMap eventSubscriptions) {
        this.eventSubscriptions = eventSubscriptions;
    }

    public String getCreatorUid() {
        return creatorUid;
    }

    public void setCreatorUid(String creatorUid) {
        this.creatorUid = creatorUid;
    }

    public SerializedDataList getRunningEvents() {
        return runningEvents;
    }

    public void setRunningEvents(SerializedDataList runningEvents) {
        this.runningEvents = runningEvents;
    }

}

package com.elvovel.networking.server;

import com.elvovel.common.shared.util.Dev;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializedDataMap;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.communication.packets.AddObjectPacket;
import com.elvovel.networking.framework.types.EventType;
import com.elvovel.networking.framework.types.FieldSecurity;
import com.elvovel.networking.framework.types.SerializationHelper;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Server-side builder of AddObjectPackets. It serializes an object's aspects, event subscriptions
 * and running events from transferMinTick onward.
 */
public class ServerSerializationHelper {

    /**
     * The shared instance. The constructor is private, so this is the only way to get one.
     */
    public static ServerSerializationHelper INSTANCE = new ServerSerializationHelper();

    private ServerSerializationHelper() {
        // Use INSTANCE instead.
    }

    /**
     * Create a packet collection containing an AddObjectPackets for an object and its children.
     * This can be used to send the object to users withconnection via packets
     *
     * @param connection - The ClientConnection for which to build the packet
     * @param transferMinTick - The tick-value up to which to serialize history
     * @param object - The object to send
     */
    public List<AddObjectPacket> createAddObjectPackets(BaseClientConnection connection, int transferMinTick, UPObject object) {
        // Starts from a new, empty list, so the caller owns the returned list.
        return createAddObjectPackets(new ArrayList<>(), connection, transferMinTick, object);
    }

    /**
     * Create a packet collection containing an AddObjectPackets for an object and its children.
     * This can be used to send the object to users withconnection via packets
     *
     * @param connection - The ClientConnection for which to build the packet
     * @param packets The list of packets on which the new AddObjectPackets are placed
     * @param transferMinTick - The tick-value up to which to serialize history
     * @param object - The object to send
     */
    public List<AddObjectPacket> createAddObjectPackets(List<AddObjectPacket> packets, BaseClientConnection connection, int transferMinTick, UPObject object) {
        // Adds one packet for each object that forEachChild visits, in visit order. The given list
        // is appended to, never cleared, and is then returned.
        SerializationHelper.INSTANCE.forEachChild(object, transferMinTick, child -> {
            AddObjectPacket packet = createAddObjectPacket(connection, transferMinTick, child);
            packets.add(packet);
        });
        return packets;
    }

    /**
     * Create a packet for an object.
     * This can be used to send the object to users withconnection via packets
     * The object will be set as local
     *
     * @param connection - The ClientConnection for which to build the packet
     * @param transferMinTick - The tick-value up to which to serialize history
     * @param object - The object to send
     */
    public AddObjectPacket createAddObjectPacket(BaseClientConnection connection, int transferMinTick, UPObject object) {

        // All three checks run before any tick conversion, so a bad call fails here rather than
        // partway through building the packet.
        Dev.checkNotNull(connection, "Connection should not be null");
        Dev.checkNotNull(connection.simulator, "Simulator in Connection should not be null");
        Dev.checkNotNull(object, "Object should not be null");

        // convert the object's creation tick into the client's tick
        final int clientCreatedTick = connection.convertServerTickToClientTick(object.getCreatedLocalTick());

        // The created tick is already converted to client ticks. The connection's simulation start
        // tick is passed on as the offset for the history data.
        return createAddObjectPacket(clientCreatedTick, connection.simulationStartTick.intValue(), transferMinTick, object);
    }

    /**
     * Create a packet for an object.
     * This can be used to send the object to users withconnection via packets
     * The object will be set as local
     *
     * @param clientCreatedTick the tick to use for creation
     * @param simulationStartTick simulation start tick of the connection
     * @param transferMinTick - The tick-value up to which to serialize history
     * @param object - The object to send
     */
    public AddObjectPacket createAddObjectPacket(int clientCreatedTick, int simulationStartTick, int transferMinTick, UPObject object) {
        // The object history is serialized into the create packet.

        // Copy the field-data of every aspect
        Map<Class, SerializedDataMap<String, SerializedDataList>> aspectData = new LinkedHashMap<>();
        // LinkedHashMap keeps the aspects in the order getAspects returns them.
        for (Map.Entry<Class<? extends UPAspect>, UPAspect> entry : object.getAspects().entrySet()) {
            UPAspect asp = entry.getValue();
            // Uses the same transferMinTick and simulationStartTick as the event histories below,
            // so field and event history cover the same tick range.
            SerializedDataMap<String, SerializedDataList> fieldData = SerializationHelper.INSTANCE.serializeFieldValues(asp, transferMinTick, simulationStartTick, FieldSecurity.OPEN);
            aspectData.put(entry.getKey(), fieldData);
        }

        // Copy the serialized history of the event-subscritions, shifted by the simulation start tick
        SerializedDataMap<EventType, SerializedDataList> eventSubscriptions = TypeAccessHelper.getEventSubscriptions(object).serialize(transferMinTick, -simulationStartTick);

        // Create packet
        final AddObjectPacket packet = new AddObjectPacket();
        // Unlike the histories, which get an offset of -simulationStartTick (e.g. a start tick of
        // 100 gives -100), this tick is not shifted again.
        packet.setCreatedTick(clientCreatedTick);
        packet.setAspectData(SerializerFactory.createSerializedDataMap(aspectData));
        packet.setReference(object.getReference());
        packet.setCreatorUid(object.getCreatorUid());
        packet.setEventSubscriptions(eventSubscriptions);
        // Uses the same range and offset as the event subscriptions.
        packet.setRunningEvents(TypeAccessHelper.getRunningEvents(object).serialize(transferMinTick, -simulationStartTick));
        // Always set for every packet built here, whatever the object is.
        packet.setSimulatedOnClient(true);
        packet.setLocal(true);

        return packet;
    }
}

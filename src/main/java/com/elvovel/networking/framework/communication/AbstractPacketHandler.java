/*
 * Receives network packets and applies them to a simulator. handleNewPacket and handlePacketNow
 * both pass the packet, with a flag saying whether to skip the timeline check, to a
 * PacketHandlerHelper that is built on first use and cached in the helper field. Most typed
 * handlePacket overloads do nothing and return false so subclasses can opt in. The base class
 * itself applies object creation, removal, field updates, events, lambdas and bundled
 * multi-packets. Subclasses must supply the Simulator and the control object reference, and can
 * override the discard filter, the permission keys given to events and the reaction to user
 * errors.
 */
package com.elvovel.networking.framework.communication;

import com.elvovel.common.shared.log.Logger;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializedDataMap;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.PermissionKeySet;
import com.elvovel.networking.framework.UserErrorException;
import com.elvovel.networking.framework.communication.packets.ActionDebuggerPacket;
import com.elvovel.networking.framework.communication.packets.AddObjectPacket;
import com.elvovel.networking.framework.communication.packets.ArchiveDataPacket;
import com.elvovel.networking.framework.communication.packets.ClientServerMultisyncDebuggerPacket;
import com.elvovel.networking.framework.communication.packets.ClientSideSimulatesObjectPacket;
import com.elvovel.networking.framework.communication.packets.CreateObjectPacket;
import com.elvovel.networking.framework.communication.packets.DebugInfoPacket;
import com.elvovel.networking.framework.communication.packets.EventPacket;
import com.elvovel.networking.framework.communication.packets.GameResultPacket;
import com.elvovel.networking.framework.communication.packets.LobbySyncPacket;
import com.elvovel.networking.framework.communication.packets.LobbyTimerPacket;
import com.elvovel.networking.framework.communication.packets.MissingObjectsPacket;
import com.elvovel.networking.framework.communication.packets.MultiPacket;
import com.elvovel.networking.framework.communication.packets.NewPlayerConnectedPacket;
import com.elvovel.networking.framework.communication.packets.PingPacket;
import com.elvovel.networking.framework.communication.packets.QuestPacket;
import com.elvovel.networking.framework.communication.packets.ReadyPacket;
import com.elvovel.networking.framework.communication.packets.RemoveObjectPacket;
import com.elvovel.networking.framework.communication.packets.ResyncPacket;
import com.elvovel.networking.framework.communication.packets.SceneCompletePacket;
import com.elvovel.networking.framework.communication.packets.ServerEventPacket;
import com.elvovel.networking.framework.communication.packets.SyncClientPacket;
import com.elvovel.networking.framework.communication.packets.TimelinedLambdaPacket;
import com.elvovel.networking.framework.communication.packets.UpdateFieldPacket;
import com.elvovel.networking.framework.types.NetworkEventType;
import com.elvovel.networking.framework.types.RunningEventType;
import com.elvovel.networking.framework.types.SerializationHelper;
import com.elvovel.networking.framework.types.ServerEventType;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;

import java.util.Map;
import java.util.Set;

public abstract class AbstractPacketHandler implements PacketHandler {
    private static final Logger log = Logger.getLogger(AbstractPacketHandler.class);

    /**
     * Null until getHelper first runs; after that the same instance handles every later packet.
     */
    protected PacketHandlerHelper helper;

    /**
     * Allows the concrete implementation to optionally choose to ignore incoming packets.
     * It's important to understand what will be ignored as this has the potential to bring the game
     * into an unstable state. This should target specific packet types (TimelinedPackets, for example)
     * and only cancel specific packets.
     *
     * @param packet The packet to check for cancellation
     * @return True if the packet should be ignored and not processed via the handlePacket function,
     * false if it should be handled normally
     */
    protected boolean discardIncomingPacket(final Packet packet) {
        // The default keeps every packet. Returning true makes handleNewPacket drop the packet
        // before any handling, but handlePacketNow never consults this filter.
        return false;
    }

    @Override
    public boolean handleNewPacket(Packet packet) {
        // A discarded packet returns false, the same result as a packet that was handled but
        // rejected, so callers cannot tell the two apart.
        if (discardIncomingPacket(packet)) return false;

        try {
            // Passing false keeps the timeline check. Any Throwable from handling, Errors
            // included, is logged with the packet serialized to JSON and turned into a false
            // result instead of propagating.
            return handlePacket(packet, false);
        } catch (Throwable ex) {
            log.error("Error handling packet " + packet + ": " + PacketParser.INSTANCE.serializePacket(packet).toJSONString(), ex);
        }
        return false;
    }

    @Override
    public boolean handlePacketNow(Packet packet) {
        // Passes true to skip the timeline check. Unlike handleNewPacket, this path bypasses the
        // discard filter and catches nothing, so exceptions reach the caller.
        return handlePacket(packet, true);
    }

    /**
     * Factory hook that getHelper calls once; overriding it changes which instance gets cached.
     */
    protected PacketHandlerHelper createHelper() {
        return new PacketHandlerHelper(this);
    }

    protected PacketHandlerHelper getHelper() {
        // Lazy creation: the helper is built the first time any packet arrives.
        if (helper == null) {
            helper = createHelper();
        }

        return helper;
    }

    protected boolean handlePacket(Packet packet, boolean skipTimelineCheck) {
        // Both public entry points funnel through here, so overriding this method intercepts every
        // packet that would reach the helper.
        return getHelper().handlePacket(packet, skipTimelineCheck);
    }

    @Override
    public boolean handleTimelinedPacket(TimelinedPacket packet) {
        // This is the default for timelined packets and for the overloads below that return false:
        // nothing is applied and the packet is reported as unhandled. Subclasses override only the
        // ones they need.
        return false;
    }

    @Override
    public boolean handlePacket(PingPacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(ReadyPacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(AddObjectPacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(SyncClientPacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(ClientSideSimulatesObjectPacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(NewPlayerConnectedPacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(SceneCompletePacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(DebugInfoPacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(ClientServerMultisyncDebuggerPacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(ResyncPacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(ActionDebuggerPacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(ArchiveDataPacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(final QuestPacket packet) {

        return false;
    }

    @Override
    public boolean handlePacket(final MissingObjectsPacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(final LobbySyncPacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(final LobbyTimerPacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(final GameResultPacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(CreateObjectPacket packet) {

        // Uses the packet's own tick as the creation tick. Subclasses can call
        // handleCreateObjectPacket directly with a different tick.
        return handleCreateObjectPacket(packet, packet.getTick());

    }

    @Override
    public boolean handlePacket(TimelinedLambdaPacket packet) {
        // Runs the carried callable synchronously and always reports success. An exception from
        // the callable propagates to whoever called this handler.
        packet.callable.call();
        return true;
    }

    @Override
    public boolean handlePacket(MultiPacket packet) {
        // get the data
        Object[] subPackets = packet.getData().deserializeConsistentData(SerializedDataList.class);
        // decode and handle each packet
        for (Object subPacketObject : subPackets) {
            // Each decoded element must be a serialized packet list. Any other element throws
            // ClassCastException, which aborts the remaining sub-packets.
            SerializedDataList packetData = (SerializedDataList) subPacketObject;
            Packet subPacket = PacketParser.INSTANCE.parsePacket(packetData);
            // Sub-packets inherit the handler, received tick and local flag from the wrapper, so
            // they are treated as if they had been received on their own.
            subPacket.setPacketHandler(packet.getPacketHandler());
            subPacket.setReceivedTick(packet.getReceivedTick());
            subPacket.setLocal(packet.isLocal());
            // Going through handleNewPacket applies the discard filter and error logging to each
            // sub-packet separately, so one failing sub-packet does not stop the rest. Their
            // results are ignored and the wrapper always returns true.
            handleNewPacket(subPacket);
        }
        return true;
    }

    protected boolean handleCreateObjectPacket(final CreateObjectPacket packet, final int tick) {

        // Keys are the aspect classes the new object receives; values hold each aspect's
        // serialized field defaults.
        Map<Class<? extends UPAspect>, SerializedDataMap> map = packet.getAspectDataDeserialized();

        boolean objectInSimulator = TypeAccessHelper.isObjectInSimulator(packet.getReference(), getSimulator());
        boolean simulated = false;

        // A create for a reference already in the simulator is logged and rejected without
        // touching the existing object.
        if (objectInSimulator) {
            log.warn("Attempted to create object " + packet.getReference() + " in the simulator but it already exists.");
            return false;
        }

        // The uid is computed only for the diagnostic log below, which fires just for uids
        // containing the given marker.
        String uid = packet.getReference() != null ? packet.getReference().getUid() : "null";
        if (uid != null && uid.contains("suit-")) {
            log.info("[SPAWN-DEBUG] handleCreateObjectPacket for uid=" + uid + ", aspectClasses=" + map.keySet());
        }

        // The object is created with every aspect class from the map before any field data is
        // applied, so the loop below can look each aspect up on it.
        final UPObject newObject = createObject(packet, tick, map.keySet());

        for (Map.Entry<Class<? extends UPAspect>, SerializedDataMap> entry : map.entrySet()) {
            Class<? extends UPAspect> aspectCode = entry.getKey();
            SerializedDataMap data = entry.getValue();
            UPAspect aspect = newObject.getAspect(aspectCode);
            // Applies each aspect's serialized defaults to the matching aspect instance on the new
            // object.
            SerializationHelper.INSTANCE.deserializeFieldDefaults(aspect, data);
        }

        // simulated stays false, so this reduces to true on the server and to the packet's
        // simulatedOnClient flag on a client. For example, a client receiving simulatedOnClient
        // false marks the object as not simulated here.
        newObject.setSimulatedHere(UPUtils.isServer() ? true : (packet.getSimulatedOnClient() ? true : simulated));
        // The object is queued for initialization first, and only then is the change recorder told
        // it was constructed.
        getSimulator().addObjectToInitialize(newObject);
        getSimulator().getChangeRecorder().onObjectConstructed(newObject.getReference());

        return true;
    }

    private UPObject createObject(final CreateObjectPacket packet, final int tick, final Set<Class<? extends UPAspect>> aspects) {
        // Forwards the uid taken from the reference, the creator uid, the aspect set and the tick
        // to the simulator's factory.
        return getSimulator().createNewObject(packet.getReference().getUid(), packet.getCreatorUid(), aspects, tick);
    }

    protected abstract Simulator getSimulator();

    @Override
    public boolean handlePacket(ServerEventPacket packet) {
        // Server events are processed only where the code is not running as a client; a client
        // returns false at once.
        if (UPUtils.isClient()) return false;

        UPObjectReference targetRef = packet.getTarget();
        // The marker reference stands for the control object, which the subclass resolves. A null
        // resolution is rejected just below.
        if (Simulator.CONTROL_OBJECT_MARKER.equals(targetRef))
            targetRef = resolveControlObject();
        if (targetRef == null) {
            log.warn("Received packet with invalid target: " + packet.getTarget());
            return false;
        }

        // The target must already exist in the simulator; an unknown reference is logged and
        // rejected.
        UPObject target = TypeAccessHelper.getObject(targetRef, getSimulator(), false);
        if (target == null) {
            log.warn("Received packet with invalid target: " + targetRef);
            return false;
        }

        UPObject source;
        if (packet.getSource() != null) {

            source = TypeAccessHelper.getObject(packet.getSource(), getSimulator(), false);
            if (source == null) {
                log.warn("Received packet with invalid source: " + packet.getSource());
                return false;
            }
        } else {
            // Without an explicit source, the target acts as its own source.
            source = target;
        }

        final ServerEventType eventType = packet.getEventType();
        if (eventType == null) {
            log.warn("Can't handle event packet " + packet + ": eventType is null / could not be parsed");
            return false;
        }

        int tick = packet.getTick();
        // Fired at the packet's tick with the subclass's permission keys; the method returns true
        // once the event is handed to the event manager.
        getSimulator().getEventManager().fireServerEvent(tick, calculatePermissionKeySet(), source, target, eventType, packet.getArguments());

        return true;
    }

    @Override
    public boolean handlePacket(EventPacket packet) {

        // Uses the same control-object resolution and target and source lookup as the server-event
        // path; each failure logs a warning and returns false.
        UPObjectReference targetRef = packet.getTarget();
        if (Simulator.CONTROL_OBJECT_MARKER.equals(targetRef))
            targetRef = resolveControlObject();
        if (targetRef == null) {
            log.warn("Received packet with invalid target: " + packet.getTarget());
            return false;
        }

        UPObject target = TypeAccessHelper.getObject(targetRef, getSimulator(), false);
        if (target == null) {
            log.warn("Received packet with invalid target: " + targetRef);
            return false;
        }

        UPObject source;
        if (packet.getSource() != null) {

            source = TypeAccessHelper.getObject(packet.getSource(), getSimulator(), false);
            if (source == null) {
                log.warn("Received packet with invalid source: " + packet.getSource());
                return false;
            }
        } else {
            source = target;
        }

        final NetworkEventType eventType = packet.getEventType();
        if (eventType == null) {
            log.warn("Can't handle event packet " + packet + ": eventType is null / could not be parsed");
            return false;
        }

        int tick = packet.getTick();
        PermissionKeySet permissionKeySet = calculatePermissionKeySet();

        try {
            // getStartRunningEvent is a three-state Boolean. Null fires a one-shot serialized
            // event, true starts a running event and false stops one, both on the target's running
            // events.
            if (packet.getStartRunningEvent() != null) {

                // A start or stop flag is only accepted with a RunningEventType. Anything else is
                // logged as an error and returns false.
                if (!(eventType instanceof RunningEventType)) {
                    log.error("Received packet with startRunningEvent != null but no valid RunningEventType" + packet);
                    return false;
                }
                if (packet.getStartRunningEvent()) {
                    // The intersection cast is needed because the running-event API requires a
                    // type that is both a NetworkEventType and a RunningEventType.
                    TypeAccessHelper.getRunningEvents(target).startSerializedRunningEvent(tick, permissionKeySet, source, (NetworkEventType & RunningEventType) eventType, packet.getArguments());
                } else {
                    TypeAccessHelper.getRunningEvents(target).stopSerializedRunningEvent(tick, permissionKeySet, source, (NetworkEventType & RunningEventType) eventType);
                }
            } else {
                getSimulator().getEventManager().fireSerializedEvent(tick, permissionKeySet, source, target, eventType, packet.getArguments());
            }
        } catch (UserErrorException ex) {
            // User errors go to onUserError and the packet still counts as handled. Any other
            // exception propagates to the caller.
            onUserError(ex);
        }
        return true;
    }

    /**
     * Client or server specific implementation that calculates the PermissionKeySet instance to apply to the given event
     *
     * @return PermissionKeySet instance to apply to the given event
     */
    protected PermissionKeySet calculatePermissionKeySet() {
        // By default events run with the empty key set.
        return PermissionKeySet.EMPTY;
    }

    /**
     * Called if the network event triggered a UserErrorException.
     *
     * @param ex the UserErrorException
     */
    protected void onUserError(UserErrorException ex) {
        // do nothing here by default
    }

    @Override
    public boolean handlePacket(UpdateFieldPacket packet) {
        // get the data
        Map<UPAspectReference, SerializedDataMap> data = packet.getDataChecked().deserializeData(UPAspectReference.class, SerializedDataMap.class);

        // The outer map keys are aspect references. Each value maps a field index to a list
        // holding an operation string and a serialized value.
        for (Map.Entry<UPAspectReference, SerializedDataMap> entry : data.entrySet()) {
            UPAspect asp = TypeAccessHelper.getAspect(entry.getKey(), getSimulator(), false);
            if (asp == null)
                continue; // aspect not known here, e.g. if packets arrived out of order

            // determine the fields list and the expected (and expected in order) data
            Class[] fieldTypes = TypeAccessHelper.getFieldTypes(asp);

            // Uses the aspect's object as both context arguments, at the packet tick. The finally
            // block ensures leaveSource runs even if applying a field throws, which keeps context
            // entries balanced.
            getSimulator().getContext().enterSource(asp.getObject(), asp.getObject(), packet.getTick(), false);
            try {
                SerializedDataMap<Integer, SerializedDataList> fieldValues = entry.getValue();
                Map<Integer, SerializedDataList> fieldMap = fieldValues.deserializeDataChecked(Integer.class, SerializedDataList.class);

                for (Map.Entry<Integer, SerializedDataList> fieldEntry : fieldMap.entrySet()) {
                    Integer fieldIndex = fieldEntry.getKey();
                    // A bad index is logged and skipped; the remaining fields of the same aspect
                    // are still applied.
                    if (!isValidFieldIndex(fieldIndex, fieldTypes)) {
                        log.error("Invalid field index " + fieldIndex + " for aspect " + entry.getKey());
                        continue;
                    }
                    SerializedDataList value = fieldEntry.getValue();
                    Object[] fieldData = value.deserializeData(String.class, Object.class);
                    // Each entry needs at least two elements, the operation first and the value
                    // second. Shorter or null lists are logged and skipped.
                    if (fieldData == null || fieldData.length < 2) {
                        log.error("Invalid field data for field index " + fieldIndex + " of aspect " + entry.getKey());
                        continue;
                    }
                    String operation = (String) fieldData[0];
                    Class fieldType = fieldTypes[fieldIndex];

                    // always create the data before a potential '+' operation
                    Object deserializedValue = SerializerFactory.deserialize(fieldData[1], fieldType);

                    Object newValue;
                    // '+' adds the deserialized number to the current raw value and keeps the
                    // current value's type. For example, a current Integer 5 plus data 3.7 gives 5
                    // + 3 = 8, because intValue truncates. Any other operation text replaces the
                    // value.
                    if ("+".equalsIgnoreCase(operation)) {
                        // A null increment leaves the field untouched. If the current value is
                        // null, the increment is stored as is.
                        if (deserializedValue == null)
                            continue;

                        Object currentValue = TypeAccessHelper.getRawFieldData(asp, fieldIndex);
                        if (currentValue instanceof Integer) {
                            newValue = ((Integer) currentValue) + (((Number) deserializedValue).intValue());
                        } else if (currentValue instanceof Long) {
                            newValue = ((Long) currentValue) + (((Number) deserializedValue).longValue());
                        } else if (currentValue instanceof Float) {
                            newValue = ((Float) currentValue) + (((Number) deserializedValue).floatValue());
                        } else if (currentValue instanceof Double) {
                            newValue = ((Double) currentValue) + (((Number) deserializedValue).doubleValue());
                        } else if (currentValue != null) {
                            // A non-numeric current value cannot be added to, so the field is
                            // logged and left unchanged.
                            log.error("Unable to process '+' operation for currentValue " + currentValue + " and data " + deserializedValue);
                            continue;
                        } else {
                            newValue = deserializedValue;
                        }
                    } else {
                        newValue = deserializedValue;
                    }

                    // Writes the resulting value into the field at that index.
                    TypeAccessHelper.setFieldData(asp, fieldIndex, newValue);
                }
                // Called once per aspect after all of its fields, even if some were skipped. It is
                // not called for aspects that are unknown locally.
                TypeAccessHelper.callOnFieldsSetByPacket(asp);
            } finally {
                getSimulator().getContext().leaveSource();
            }
        }

        // add aspects to existing objects and apply their field data
        if (packet.getAddedAspectDataChecked() != null) {
            // The added-aspect data maps each aspect reference to field index and plain serialized
            // value, with no operation prefix.
            Map<UPAspectReference, SerializedDataMap> addedAspectMap = packet.getAddedAspectDataChecked().deserializeData(UPAspectReference.class, SerializedDataMap.class);

            for (Map.Entry<UPAspectReference, SerializedDataMap> entry : addedAspectMap.entrySet()) {
                UPAspectReference aspectRef = entry.getKey();

                UPObject object = TypeAccessHelper.getObject(aspectRef.getObjectReference(), getSimulator(), false);
                if (object == null)
                    continue; // object not known here, e.g. if packets arrived out of order

                getSimulator().getContext().enterSource(object, object, packet.getTick(), false);
                try {
                    // The aspect is added to the existing object inside the source context, before
                    // its fields are set.
                    UPAspect asp = object.addAspect(aspectRef.getAspectClass());

                    Class[] fieldTypes = TypeAccessHelper.getFieldTypes(asp);
                    Map<Integer, Object> fieldMap = entry.getValue().deserializeDataChecked(Integer.class, Object.class);
                    for (Map.Entry<Integer, Object> fieldEntry : fieldMap.entrySet()) {
                        Integer fieldIndex = fieldEntry.getKey(); // field index within the aspect
                        if (!isValidFieldIndex(fieldIndex, fieldTypes)) {
                            log.error("Invalid field index " + fieldIndex + " for aspect " + aspectRef);
                            continue;
                        }
                        Class fieldType = fieldTypes[fieldIndex];
                        // Values in this path always replace the field. There is no '+' operation
                        // here and no callOnFieldsSetByPacket call.
                        Object newValue = SerializerFactory.deserialize(fieldEntry.getValue(), fieldType);
                        TypeAccessHelper.setFieldData(asp, fieldIndex, newValue);
                    }
                } finally {
                    getSimulator().getContext().leaveSource();
                }
            }
        }

        // Returns true even when every aspect or object was unknown and skipped.
        return true;
    }

    private static boolean isValidFieldIndex(Integer fieldIndex, Class[] fieldTypes) {
        // With three field types, indexes 0, 1 and 2 pass, while null, -1 and 3 fail. A null
        // field-type array rejects every index.
        return fieldIndex != null && fieldTypes != null && fieldIndex >= 0 && fieldIndex < fieldTypes.length;
    }

    @Override
    public boolean handlePacket(RemoveObjectPacket packet) {
        // Removing an object not in the simulator returns false, so a repeated removal is rejected
        // instead of failing.
        if (!TypeAccessHelper.isObjectInSimulator(packet.getObjectReference(), getSimulator()))
            return false;

        UPObject object = TypeAccessHelper.getObject(packet.getObjectReference(), getSimulator());
        // Destroys the object together with its children, passing along the packet's destruction
        // cause.
        getSimulator().destroyObjectWithChildren(object, packet.getDestructionCause());

        return true;
    }

    /**
     * Resolves the control-object marker for both event handlers. A null result makes those
     * handlers log a warning and return false.
     */
    protected abstract UPObjectReference resolveControlObject();

}

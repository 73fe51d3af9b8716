/*
 * Converts a fixed set of packet, permission, sync and sprite-configuration classes into the
 * serialized forms SerializerFactory builds, and back again. initializeSerializer passes each of
 * those classes, together with this object, to SerializerFactory.registerSerializer. serialize and
 * deserialize then choose a branch from an if-else chain by exact Class comparison, so a subclass
 * of a listed type matches no branch and ends in IllegalArgumentException. SpriteConfiguration is
 * written as a SerializedDataMap keyed by field name. Every other type is written as a positional
 * SerializedDataList, and its slot order in serialize must equal the Class array order in
 * deserialize.
 */
package com.elvovel.networking.framework.serialization;

import com.elvovel.html5engine.shared.abstractFramework.SpriteTypeReference;
import com.elvovel.json.shared.serialization.SerializationWrapper;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializedDataMap;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.Permission;
import com.elvovel.networking.framework.PermissionKey;
import com.elvovel.networking.framework.PermissionSet;
import com.elvovel.networking.framework.aspects.SpriteConfiguration;
import com.elvovel.networking.framework.aspects.SpriteEffect;
import com.elvovel.networking.framework.communication.SyncData;
import com.elvovel.networking.framework.communication.packets.ActionDebuggerPacket;
import com.elvovel.networking.framework.communication.packets.AddObjectPacket;
import com.elvovel.networking.framework.communication.packets.ArchiveDataPacket;
import com.elvovel.networking.framework.communication.packets.ClientServerMultisyncDebuggerPacket;
import com.elvovel.networking.framework.communication.packets.ClientSideSimulatesObjectPacket;
import com.elvovel.networking.framework.communication.packets.CreateObjectPacket;
import com.elvovel.networking.framework.communication.packets.CurrencyPacket;
import com.elvovel.networking.framework.communication.packets.DebugInfoPacket;
import com.elvovel.networking.framework.communication.packets.DisconnectPacket;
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
import com.elvovel.networking.framework.communication.packets.SyncClientPacket;
import com.elvovel.networking.framework.communication.packets.TutorialPacket;
import com.elvovel.networking.framework.communication.packets.UpdateFieldPacket;
import com.elvovel.networking.framework.fieldTypes.TransportQueueEntry;
import com.elvovel.networking.framework.systems.impl.PhysicsProcessingEvent;
import com.elvovel.networking.framework.types.DestructionCause;
import com.elvovel.networking.framework.types.ErrorState;
import com.elvovel.networking.framework.types.NetworkEventType;
import com.elvovel.networking.framework.types.UPObjectReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Declares no fields, so the conversion methods read nothing but their arguments, and the one
 * instance registered for every class below serves them all alike.
 */
public class NetworkingFrameworkAutoSerializerGenerated implements NetworkingFrameworkAutoSerializer {

    /**
     * Pairs each handled class with this same object in SerializerFactory.registerSerializer. This
     * list and the branches of serialize and deserialize name the same classes, each checked
     * against the other. A class added here without matching branches reaches the final
     * IllegalArgumentException in either method. Value types read and written below, such as
     * UPObjectReference, NetworkEventType, DestructionCause, SpriteEffect and SpriteTypeReference,
     * are not registered here.
     */
    @Override
    public void initializeSerializer() {

        // SpriteConfiguration is the only registered type written as a key-value map rather than a
        // positional list; see its branches below.
        SerializerFactory.registerSerializer(SpriteConfiguration.class, this);
        SerializerFactory.registerSerializer(ActionDebuggerPacket.class, this);
        SerializerFactory.registerSerializer(AddObjectPacket.class, this);
        SerializerFactory.registerSerializer(ArchiveDataPacket.class, this);
        SerializerFactory.registerSerializer(ClientServerMultisyncDebuggerPacket.class, this);
        SerializerFactory.registerSerializer(ClientSideSimulatesObjectPacket.class, this);
        SerializerFactory.registerSerializer(CreateObjectPacket.class, this);
        SerializerFactory.registerSerializer(CurrencyPacket.class, this);
        SerializerFactory.registerSerializer(DebugInfoPacket.class, this);
        SerializerFactory.registerSerializer(DisconnectPacket.class, this);
        SerializerFactory.registerSerializer(EventPacket.class, this);
        SerializerFactory.registerSerializer(GameResultPacket.class, this);
        SerializerFactory.registerSerializer(LobbySyncPacket.class, this);
        SerializerFactory.registerSerializer(LobbyTimerPacket.class, this);
        SerializerFactory.registerSerializer(MissingObjectsPacket.class, this);
        SerializerFactory.registerSerializer(MultiPacket.class, this);
        SerializerFactory.registerSerializer(NewPlayerConnectedPacket.class, this);
        SerializerFactory.registerSerializer(PingPacket.class, this);
        SerializerFactory.registerSerializer(QuestPacket.class, this);
        SerializerFactory.registerSerializer(ReadyPacket.class, this);
        SerializerFactory.registerSerializer(RemoveObjectPacket.class, this);
        SerializerFactory.registerSerializer(ResyncPacket.class, this);
        SerializerFactory.registerSerializer(SceneCompletePacket.class, this);
        SerializerFactory.registerSerializer(SyncClientPacket.class, this);
        SerializerFactory.registerSerializer(TutorialPacket.class, this);
        SerializerFactory.registerSerializer(UpdateFieldPacket.class, this);
        // SyncData has its own branches in both methods. SyncClientPacket stores a SyncData in its
        // third slot, and deserialize requests that slot as SyncData.class.
        SerializerFactory.registerSerializer(SyncData.class, this);
        SerializerFactory.registerSerializer(TransportQueueEntry.class, this);
        // Permission has its own branches too. PermissionSet list elements are requested as
        // Permission.class when read back.
        SerializerFactory.registerSerializer(Permission.class, this);
        SerializerFactory.registerSerializer(PermissionKey.class, this);
        SerializerFactory.registerSerializer(PermissionSet.class, this);
        SerializerFactory.registerSerializer(PhysicsProcessingEvent.class, this);
        SerializerFactory.registerSerializer(ErrorState.class, this);

    }

    /**
     * Returns the serialized form of instance by comparing its runtime class exactly against each
     * handled type in turn. A match builds either a map of named fields or an array of values in a
     * fixed slot order, then wraps it through SerializerFactory. The first match returns, so
     * branch order only changes how many comparisons run. Slot values are passed on as they are,
     * except List values, which first become their own SerializedDataList. Any class without a
     * branch, subclasses included, falls through to the exception at the end.
     */
    @Override
    public Object serialize(Object instance) {
        // A null instance yields null rather than an exception, and deserialize also maps null to
        // null, so a null packet round-trips as null.
        if (instance == null) { return null; }
        // Comparison uses == on Class objects, not instanceof, so only an object whose class is
        // exactly SpriteConfiguration takes this branch.
        if (instance.getClass()==SpriteConfiguration.class) {
            {
                // LinkedHashMap keeps insertion order, so entries follow the order written below.
                // A field holding null is left out, not stored as a null entry. For example, a
                // configuration with only spriteType and scale set gives a two-entry map with keys
                // spriteType then scale. Deserialize then finds no entry for the other ten keys.
                Map<String,Object> dataMap = new LinkedHashMap<>();
                { Object tempData = ((SpriteConfiguration)instance).spriteType; if (tempData != null) dataMap.put("spriteType", tempData); }
                { Object tempData = ((SpriteConfiguration)instance).transparency; if (tempData != null) dataMap.put("transparency", tempData); }
                { Object tempData = ((SpriteConfiguration)instance).offsetX; if (tempData != null) dataMap.put("offsetX", tempData); }
                { Object tempData = ((SpriteConfiguration)instance).offsetY; if (tempData != null) dataMap.put("offsetY", tempData); }
                { Object tempData = ((SpriteConfiguration)instance).offsetZ; if (tempData != null) dataMap.put("offsetZ", tempData); }
                { Object tempData = ((SpriteConfiguration)instance).offsetXYRandomMax; if (tempData != null) dataMap.put("offsetXYRandomMax", tempData); }
                { Object tempData = ((SpriteConfiguration)instance).rotation; if (tempData != null) dataMap.put("rotation", tempData); }
                { Object tempData = ((SpriteConfiguration)instance).scale; if (tempData != null) dataMap.put("scale", tempData); }
                { Object tempData = ((SpriteConfiguration)instance).spriteLevel; if (tempData != null) dataMap.put("spriteLevel", tempData); }
                { Object tempData = ((SpriteConfiguration)instance).blendingMode; if (tempData != null) dataMap.put("blendingMode", tempData); }
                { Object tempData = ((SpriteConfiguration)instance).spriteEffect; if (tempData != null) dataMap.put("spriteEffect", tempData); }
                { Object tempData = ((SpriteConfiguration)instance).tint; if (tempData != null) dataMap.put("tint", tempData); }
                // The keys are field names and must match the strings deserialize looks up. If one
                // side is renamed alone, the value stored under the new key is never read back.
                return SerializerFactory.createSerializedDataMap(dataMap);
            }
        } else if (instance.getClass()==ActionDebuggerPacket.class) {
            {
                // Positional form: each slot index is a contract with the Class array in the
                // matching deserialize branch. Here tick, checksum and data map fill slots 0 to 2
                // and are read back as Integer, String and SerializedDataMap.
                Object[] data = new Object[3];
                data[0] = ((ActionDebuggerPacket)instance).getTick();
                data[1] = ((ActionDebuggerPacket)instance).getChecksum();
                data[2] = ((ActionDebuggerPacket)instance).getDataMap();
                 // A null getter result stays a null slot; unlike the SpriteConfiguration map,
                 // nothing is dropped, so array length and slot meaning do not shift.
                 return SerializerFactory.createSerializedDataList(data);
            }
        } else if (instance.getClass()==AddObjectPacket.class) {
            {
                // Seven slots: reference, creator uid, aspect data, event subscriptions, running
                // events, created tick and simulated-on-client flag. Deserialize reads them back
                // as UPObjectReference, String, two SerializedDataMaps, a SerializedDataList,
                // Integer and Boolean, in this order.
                Object[] data = new Object[7];
                data[0] = ((AddObjectPacket)instance).getReference();
                data[1] = ((AddObjectPacket)instance).getCreatorUid();
                data[2] = ((AddObjectPacket)instance).getAspectData();
                data[3] = ((AddObjectPacket)instance).getEventSubscriptions();
                data[4] = ((AddObjectPacket)instance).getRunningEvents();
                data[5] = ((AddObjectPacket)instance).getCreatedTick();
                data[6] = ((AddObjectPacket)instance).getSimulatedOnClient();
                 return SerializerFactory.createSerializedDataList(data);
            }
        } else if (instance.getClass()==ArchiveDataPacket.class) {
            {
                // A single slot holds the archive data, read back as a SerializedDataMap and
                // passed to setData.
                Object[] data = new Object[1];
                data[0] = ((ArchiveDataPacket)instance).getData();
                 return SerializerFactory.createSerializedDataList(data);
            }
        } else if (instance.getClass()==ClientServerMultisyncDebuggerPacket.class) {
            {
                // Tick, then objects; the objects value is read back as a SerializedDataMap.
                Object[] data = new Object[2];
                data[0] = ((ClientServerMultisyncDebuggerPacket)instance).getTick();
                data[1] = ((ClientServerMultisyncDebuggerPacket)instance).getObjects();
                 return SerializerFactory.createSerializedDataList(data);
            }
        } else if (instance.getClass()==ClientSideSimulatesObjectPacket.class) {
            {
                // Tick, order string, object reference, state. CreateObjectPacket, EventPacket,
                // RemoveObjectPacket and UpdateFieldPacket also keep tick in slot 0 and the order
                // string in slot 1.
                Object[] data = new Object[4];
                data[0] = ((ClientSideSimulatesObjectPacket)instance).getTick();
                data[1] = ((ClientSideSimulatesObjectPacket)instance).getOrderString();
                data[2] = ((ClientSideSimulatesObjectPacket)instance).getObjectReference();
                data[3] = ((ClientSideSimulatesObjectPacket)instance).getState();
                 return SerializerFactory.createSerializedDataList(data);
            }
        } else if (instance.getClass()==CreateObjectPacket.class) {
            {
                // This holds the same reference, creator uid, aspect data and client flag as
                // AddObjectPacket, with tick and order string in front. So the reference sits in
                // slot 2 here but slot 0 there, and indices cannot be copied from one branch to
                // the other.
                Object[] data = new Object[6];
                data[0] = ((CreateObjectPacket)instance).getTick();
                data[1] = ((CreateObjectPacket)instance).getOrderString();
                data[2] = ((CreateObjectPacket)instance).getReference();
                data[3] = ((CreateObjectPacket)instance).getCreatorUid();
                data[4] = ((CreateObjectPacket)instance).getAspectData();
                data[5] = ((CreateObjectPacket)instance).getSimulatedOnClient();
                 return SerializerFactory.createSerializedDataList(data);
            }
        } else if (instance.getClass()==CurrencyPacket.class) {
            {
                // CurrencyPacket is read through public fields rather than getters; all three
                // slots come back as String.
                Object[] data = new Object[3];
                data[0] = ((CurrencyPacket)instance).charID;
                data[1] = ((CurrencyPacket)instance).name;
                data[2] = ((CurrencyPacket)instance).image;
                 return SerializerFactory.createSerializedDataList(data);
            }
        } else if (instance.getClass()==DebugInfoPacket.class) {
            {
                // DebugInfo, NewPlayerConnected, Ping and Resync packets all use this one-slot
                // text layout, and this code writes no type marker into the array. Only the class
                // passed to deserialize decides which of them is rebuilt.
                Object[] data = new Object[1];
                data[0] = ((DebugInfoPacket)instance).getText();
                 return SerializerFactory.createSerializedDataList(data);
            }
        } else if (instance.getClass()==DisconnectPacket.class) {
            {
                // Text goes in slot 0 and the isTemporary flag in slot 1; deserialize hands slot 1
                // to setTemporary.
                Object[] data = new Object[2];
                data[0] = ((DisconnectPacket)instance).getText();
                data[1] = ((DisconnectPacket)instance).isTemporary();
                 return SerializerFactory.createSerializedDataList(data);
            }
        } else if (instance.getClass()==EventPacket.class) {
            {
                // Eight slots, the widest layout here. Source and target are both
                // UPObjectReference, so swapping slots 2 and 3 on one side only would raise no
                // error and would reverse source and target. Slot 6 is the Integer sync index and
                // slot 7 the start-running flag.
                Object[] data = new Object[8];
                data[0] = ((EventPacket)instance).getTick();
                data[1] = ((EventPacket)instance).getOrderString();
                data[2] = ((EventPacket)instance).getSource();
                data[3] = ((EventPacket)instance).getTarget();
                data[4] = ((EventPacket)instance).getEventType();
                data[5] = ((EventPacket)instance).getArguments();
                data[6] = ((EventPacket)instance).getSyncIndex();
                data[7] = ((EventPacket)instance).getStartRunningEvent();
                 return SerializerFactory.createSerializedDataList(data);
            }
        } else if (instance.getClass()==GameResultPacket.class) {
            {
                // Place goes in slot 0, then the two player lists. Each list becomes its own
                // SerializedDataList through toArray, and a null list leaves its slot null.
                // Example: place 2, alive [a, b] and eliminated null give [2, list of two strings,
                // null]. Deserialize then calls setPlayersAlive with a two-element list and never
                // calls setPlayersEliminated.
                Object[] data = new Object[3];
                data[0] = ((GameResultPacket)instance).getPlace();
                {
                    // The raw List type means element types are not checked here; deserialize
                    // later reads every element as String.
                    List list = ((GameResultPacket)instance).getPlayersAlive();
                    Object serializedList = null;
                    if (list != null) {
                        // toArray copies the current elements into a new array, so later edits to
                        // the packet's list do not change the array handed to the factory.
                        Object list2 = SerializerFactory.createSerializedDataList(list.toArray());
                        serializedList = list2;
                    }
                    // The slot is assigned on both paths, so it exists whether or not there was a
                    // list.
                    data[1] = serializedList;
                }
                {
                    List list = ((GameResultPacket)instance).getPlayersEliminated();
                    Object serializedList = null;
                    if (list != null) {
                        Object list2 = SerializerFactory.createSerializedDataList(list.toArray());
                        serializedList = list2;
                    }
                    data[2] = serializedList;
                }
                 return SerializerFactory.createSerializedDataList(data);
            }
        } else if (instance.getClass()==LobbySyncPacket.class) {
            {
                // Max players, then min players, then the player list. Both limits are Integer, so
                // swapping them on one side only would deserialize without error but invert the
                // limits.
                Object[] data = new Object[3];
                data[0] = ((LobbySyncPacket)instance).getMaxPlayers();
                data[1] = ((LobbySyncPacket)instance).getMinPlayers();
                {
                    // Converted like the GameResultPacket lists; deserialize reads each element
                    // back as String.
                    List list = ((LobbySyncPacket)instance).getPlayers();
                    Object serializedList = null;
                    if (list != null) {
                        Object list2 = SerializerFactory.createSerializedDataList(list.toArray());
                        serializedList = list2;
                    }
                    data[2] = serializedList;
                }
                 return SerializerFactory.createSerializedDataList(data);
            }
        } else if (instance.getClass()==LobbyTimerPacket.class) {
            {
                Object[] data = new Object[1];
                // Deserialize reads this slot as Long, not Integer.
                data[0] = ((LobbyTimerPacket)instance).getTime();
                 return SerializerFactory.createSerializedDataList(data);
            }
        } else if (instance.getClass()==MissingObjectsPacket.class) {
            {
                Object[] data = new Object[1];
                {
                    // missingObjects is a public field, and its elements are read back as
                    // UPObjectReference.
                    List list = ((MissingObjectsPacket)instance).missingObjects;
                    Object serializedList = null;
                    if (list != null) {
                        Object list2 = SerializerFactory.createSerializedDataList(list.toArray());
                        serializedList = list2;
                    }
                    data[0] = serializedList;
                }
                 return SerializerFactory.createSerializedDataList(data);
            }
        } else if (instance.getClass()==MultiPacket.class) {
            {
                Object[] data = new Object[1];
                // The data value goes into slot 0 as it is. It comes back as one
                // SerializedDataList given straight to setData, without the per-element step the
                // List fields get.
                data[0] = ((MultiPacket)instance).getData();
                 return SerializerFactory.createSerializedDataList(data);
            }
        } else if (instance.getClass()==NewPlayerConnectedPacket.class) {
            {
                Object[] data = new Object[1];
                data[0] = ((NewPlayerConnectedPacket)instance).getText();
                 return SerializerFactory.createSerializedDataList(data);
            }
        } else if (instance.getClass()==PingPacket.class) {
            {
                Object[] data = new Object[1];
                data[0] = ((PingPacket)instance).getText();
                 return SerializerFactory.createSerializedDataList(data);
            }
        } else if (instance.getClass()==QuestPacket.class) {
            {
                // Three lists, then actionType. wrappedQuests elements come back as
                // SerializationWrapper, ideas and skills as String, and actionType as the nested
                // QuestPacket.ActionType.
                Object[] data = new Object[4];
                {
                    List list = ((QuestPacket)instance).getWrappedQuests();
                    Object serializedList = null;
                    if (list != null) {
                        Object list2 = SerializerFactory.createSerializedDataList(list.toArray());
                        serializedList = list2;
                    }
                    data[0] = serializedList;
                }
                {
                    // ideas and skills are public fields read directly, while wrappedQuests goes
                    // through a getter.
                    List list = ((QuestPacket)instance).ideas;
                    Object serializedList = null;
                    if (list != null) {
                        Object list2 = SerializerFactory.createSerializedDataList(list.toArray());
                        serializedList = list2;
                    }
                    data[1] = serializedList;
                }
                {
                    List list = ((QuestPacket)instance).skills;
                    Object serializedList = null;
                    if (list != null) {
                        Object list2 = SerializerFactory.createSerializedDataList(list.toArray());
                        serializedList = list2;
                    }
                    data[2] = serializedList;
                }
                // actionType is stored as it is; as a single value, it gets no toArray step.
                data[3] = ((QuestPacket)instance).actionType;
                 return SerializerFactory.createSerializedDataList(data);
            }
        } else if (instance.getClass()==ReadyPacket.class) {
            {
                Object[] data = new Object[2];
                data[0] = ((ReadyPacket)instance).getText();
                // ReadyPacket uses a getter for text but reads the public syncIndex field
                // directly, and deserialize assigns that field the same way.
                data[1] = ((ReadyPacket)instance).syncIndex;
                 return SerializerFactory.createSerializedDataList(data);
            }
        } else if (instance.getClass()==RemoveObjectPacket.class) {
            {
                // Tick, order string, object reference, removeChildren flag and destruction cause;
                // slot 4 is read back as DestructionCause.
                Object[] data = new Object[5];
                data[0] = ((RemoveObjectPacket)instance).getTick();
                data[1] = ((RemoveObjectPacket)instance).getOrderString();
                data[2] = ((RemoveObjectPacket)instance).getObjectReference();
                data[3] = ((RemoveObjectPacket)instance).getRemoveChildren();
                data[4] = ((RemoveObjectPacket)instance).getDestructionCause();
                 return SerializerFactory.createSerializedDataList(data);
            }
        } else if (instance.getClass()==ResyncPacket.class) {
            {
                Object[] data = new Object[1];
                data[0] = ((ResyncPacket)instance).getText();
                 return SerializerFactory.createSerializedDataList(data);
            }
        } else if (instance.getClass()==SceneCompletePacket.class) {
            {
                Object[] data = new Object[5];
                // The universe tick in slot 0 is read back as Long, unlike the Integer tick of the
                // other packets here. Slot 3 carries timelined packets as a SerializedDataList and
                // slot 4 system events as a SerializedDataMap.
                data[0] = ((SceneCompletePacket)instance).getUniverseTick();
                data[1] = ((SceneCompletePacket)instance).getUser();
                data[2] = ((SceneCompletePacket)instance).getClientType();
                data[3] = ((SceneCompletePacket)instance).getTimelinedPackets();
                data[4] = ((SceneCompletePacket)instance).getSystemEvents();
                 return SerializerFactory.createSerializedDataList(data);
            }
        } else if (instance.getClass()==SyncClientPacket.class) {
            {
                Object[] data = new Object[3];
                // Start tick, end tick, then the SyncData object itself, which has its own branch
                // in both methods.
                data[0] = ((SyncClientPacket)instance).getStartTick();
                data[1] = ((SyncClientPacket)instance).getEndTick();
                data[2] = ((SyncClientPacket)instance).getData();
                 return SerializerFactory.createSerializedDataList(data);
            }
        } else if (instance.getClass()==TutorialPacket.class) {
            {
                Object[] data = new Object[1];
                // Only the public triggeredTutorial field is written.
                data[0] = ((TutorialPacket)instance).triggeredTutorial;
                 return SerializerFactory.createSerializedDataList(data);
            }
        } else if (instance.getClass()==UpdateFieldPacket.class) {
            {
                Object[] data = new Object[4];
                // Tick, order string, the field data map, and the added aspect data map in slot 3.
                data[0] = ((UpdateFieldPacket)instance).getTick();
                data[1] = ((UpdateFieldPacket)instance).getOrderString();
                data[2] = ((UpdateFieldPacket)instance).getData();
                data[3] = ((UpdateFieldPacket)instance).getAddedAspectData();
                 return SerializerFactory.createSerializedDataList(data);
            }
        } else if (instance.getClass()==SyncData.class) {
            {
                Object[] data = new Object[5];
                // SyncData is read through five public fields: three maps, then two lists, the
                // order deserialize expects.
                data[0] = ((SyncData)instance).addObjectDefaultValues;
                data[1] = ((SyncData)instance).destroyedObjectMapSerialized;
                data[2] = ((SyncData)instance).changeDataSerialized;
                data[3] = ((SyncData)instance).clientBubbleAddObjectPacketsSerialized;
                data[4] = ((SyncData)instance).clientBubbleDestroyedObjectsSerialized;
                 return SerializerFactory.createSerializedDataList(data);
            }
        } else if (instance.getClass()==TransportQueueEntry.class) {
            {
                Object[] data = new Object[3];
                // Object to transport, target, then amount. The first two are both
                // UPObjectReference, so only their order keeps them apart.
                data[0] = ((TransportQueueEntry)instance).getObjectToTransport();
                data[1] = ((TransportQueueEntry)instance).getTarget();
                data[2] = ((TransportQueueEntry)instance).getAmount();
                 return SerializerFactory.createSerializedDataList(data);
            }
        } else if (instance.getClass()==Permission.class) {
            {
                Object[] data = new Object[1];
                // Permission carries only its name.
                data[0] = ((Permission)instance).name;
                 return SerializerFactory.createSerializedDataList(data);
            }
        } else if (instance.getClass()==PermissionKey.class) {
            {
                Object[] data = new Object[2];
                // Type, then id, both strings; reversing them on one side would not fail but would
                // swap their meaning.
                data[0] = ((PermissionKey)instance).type;
                data[1] = ((PermissionKey)instance).id;
                 return SerializerFactory.createSerializedDataList(data);
            }
        } else if (instance.getClass()==PermissionSet.class) {
            {
                Object[] data = new Object[1];
                {
                    // The permissions list is converted like the other list fields, and
                    // deserialize reads each element as Permission, whose branch is also in this
                    // class.
                    List list = ((PermissionSet)instance).permissions;
                    Object serializedList = null;
                    if (list != null) {
                        Object list2 = SerializerFactory.createSerializedDataList(list.toArray());
                        serializedList = list2;
                    }
                    data[0] = serializedList;
                }
                 return SerializerFactory.createSerializedDataList(data);
            }
        } else if (instance.getClass()==PhysicsProcessingEvent.class) {
            {
                Object[] data = new Object[1];
                // Only the target reference is written; deserialize passes it to setTarget.
                data[0] = ((PhysicsProcessingEvent)instance).getTarget();
                 return SerializerFactory.createSerializedDataList(data);
            }
        } else if (instance.getClass()==ErrorState.class) {
            {
                Object[] data = new Object[3];
                // owner, message and stacktrace are public fields; owner comes back as
                // UPObjectReference, the other two as String.
                data[0] = ((ErrorState)instance).owner;
                data[1] = ((ErrorState)instance).message;
                data[2] = ((ErrorState)instance).stacktrace;
                 return SerializerFactory.createSerializedDataList(data);
            }
        }

        // Reached when no branch matched, either because the class is not handled here or because
        // it is a subclass of a handled one. The message names the runtime class.
        throw new IllegalArgumentException("Cannot find serializer for class " + instance.getClass());

    }

    /**
     * Rebuilds an object of clazz from its serialized form. After the null and already-converted
     * shortcuts, the branch is chosen by clazz itself, not by the runtime class of serialized. The
     * branch converts the input to a SerializedDataMap or SerializedDataList through
     * SerializerFactory, pulls out typed values, and fills a new instance from the no-argument
     * constructor. Each branch builds exactly the class it compared clazz against, which is what
     * makes the unchecked casts to A hold.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <A> A deserialize(Object serialized, Class<A> clazz) {

        // Null input returns null for any clazz, before any branch or type check.
        if (serialized == null) {
            return null;
        }

        // If serialized is already exactly of class clazz, the same object is returned with no
        // copy. For example, deserialize(pingPacket, PingPacket.class) returns pingPacket itself.
        // An object of a subclass of clazz does not take this shortcut.
        if (serialized.getClass() == clazz) {
            return (A) serialized;
        }

        // Keyed counterpart of the map written in serialize.
        if (clazz == SpriteConfiguration.class) {
            {
                // The raw input first becomes a SerializedDataMap through the factory, then its
                // entries are taken as String keys and Object values.
                SerializedDataMap map = SerializerFactory.deserialize(serialized, SerializedDataMap.class);
                Map<String,Object> dataMap = map.deserializeDataChecked(String.class, Object.class);

                // Fields are filled by key lookup. A key absent from the map makes get return
                // null, and that null is passed on to the factory for the field's class. Only
                // these twelve names are read, so extra keys are ignored. Seven fields are
                // requested as Float and three as String.
                SpriteConfiguration instance = new SpriteConfiguration();
                { SpriteTypeReference tempData = SerializerFactory.deserialize(dataMap.get("spriteType"), SpriteTypeReference.class); instance.spriteType = tempData; }
                { Float tempData = SerializerFactory.deserialize(dataMap.get("transparency"), Float.class); instance.transparency = tempData; }
                { Float tempData = SerializerFactory.deserialize(dataMap.get("offsetX"), Float.class); instance.offsetX = tempData; }
                { Float tempData = SerializerFactory.deserialize(dataMap.get("offsetY"), Float.class); instance.offsetY = tempData; }
                { Float tempData = SerializerFactory.deserialize(dataMap.get("offsetZ"), Float.class); instance.offsetZ = tempData; }
                { Float tempData = SerializerFactory.deserialize(dataMap.get("offsetXYRandomMax"), Float.class); instance.offsetXYRandomMax = tempData; }
                { Float tempData = SerializerFactory.deserialize(dataMap.get("rotation"), Float.class); instance.rotation = tempData; }
                { Float tempData = SerializerFactory.deserialize(dataMap.get("scale"), Float.class); instance.scale = tempData; }
                { String tempData = SerializerFactory.deserialize(dataMap.get("spriteLevel"), String.class); instance.spriteLevel = tempData; }
                { String tempData = SerializerFactory.deserialize(dataMap.get("blendingMode"), String.class); instance.blendingMode = tempData; }
                { SpriteEffect tempData = SerializerFactory.deserialize(dataMap.get("spriteEffect"), SpriteEffect.class); instance.spriteEffect = tempData; }
                { String tempData = SerializerFactory.deserialize(dataMap.get("tint"), String.class); instance.tint = tempData; }
                return (A) instance;
            }
        } else if (clazz == ActionDebuggerPacket.class) {
            {
                // Each positional branch follows the same steps. It converts the input to a
                // SerializedDataList and builds a Class array whose entry i names the class
                // serialize wrote in slot i. It then calls deserializeData and casts each slot
                // before handing it to a setter or field. A cast must agree with its Class entry,
                // or it can throw ClassCastException.
                SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
                Class[] classes = new Class[3];
                classes[0] = Integer.class;
                classes[1] = String.class;
                classes[2] = SerializedDataMap.class;
                // The array has three entries, one for each slot the ActionDebuggerPacket
                // serialize branch writes.
                Object[] data = dataList.deserializeData(classes);

                // A fresh instance is filled with setters called in slot order.
                ActionDebuggerPacket instance = new ActionDebuggerPacket();
                Integer tick = (Integer) data[0];
                instance.setTick(tick);
                String checksum = (String) data[1];
                instance.setChecksum(checksum);
                SerializedDataMap dataMap = (SerializedDataMap) data[2];
                instance.setDataMap(dataMap);
                return (A) instance;
            }
        } else if (clazz == AddObjectPacket.class) {
            {
                // These classes mirror the seven slots of the AddObjectPacket serialize branch,
                // index for index.
                SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
                Class[] classes = new Class[7];
                classes[0] = UPObjectReference.class;
                classes[1] = String.class;
                classes[2] = SerializedDataMap.class;
                classes[3] = SerializedDataMap.class;
                classes[4] = SerializedDataList.class;
                classes[5] = Integer.class;
                classes[6] = Boolean.class;
                Object[] data = dataList.deserializeData(classes);

                AddObjectPacket instance = new AddObjectPacket();
                UPObjectReference reference = (UPObjectReference) data[0];
                instance.setReference(reference);
                String creatorUid = (String) data[1];
                instance.setCreatorUid(creatorUid);
                SerializedDataMap aspectData = (SerializedDataMap) data[2];
                instance.setAspectData(aspectData);
                SerializedDataMap eventSubscriptions = (SerializedDataMap) data[3];
                instance.setEventSubscriptions(eventSubscriptions);
                SerializedDataList runningEvents = (SerializedDataList) data[4];
                instance.setRunningEvents(runningEvents);
                Integer createdTick = (Integer) data[5];
                instance.setCreatedTick(createdTick);
                Boolean simulatedOnClient = (Boolean) data[6];
                instance.setSimulatedOnClient(simulatedOnClient);
                return (A) instance;
            }
        } else if (clazz == ArchiveDataPacket.class) {
            {
                // The ArchiveDataPacket single slot is requested as a map and handed to setData.
                SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
                Class[] classes = new Class[1];
                classes[0] = SerializedDataMap.class;
                Object[] data = dataList.deserializeData(classes);

                ArchiveDataPacket instance = new ArchiveDataPacket();
                SerializedDataMap dataMap = (SerializedDataMap) data[0];
                instance.setData(dataMap);
                return (A) instance;
            }
        } else if (clazz == ClientServerMultisyncDebuggerPacket.class) {
            {
                SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
                Class[] classes = new Class[2];
                classes[0] = Integer.class;
                classes[1] = SerializedDataMap.class;
                Object[] data = dataList.deserializeData(classes);

                ClientServerMultisyncDebuggerPacket instance = new ClientServerMultisyncDebuggerPacket();
                Integer tick = (Integer) data[0];
                instance.setTick(tick);
                SerializedDataMap objects = (SerializedDataMap) data[1];
                instance.setObjects(objects);
                return (A) instance;
            }
        } else if (clazz == ClientSideSimulatesObjectPacket.class) {
            {
                // Tick, order string, object reference and a Boolean state, matching the four
                // slots written in serialize.
                SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
                Class[] classes = new Class[4];
                classes[0] = Integer.class;
                classes[1] = String.class;
                classes[2] = UPObjectReference.class;
                classes[3] = Boolean.class;
                Object[] data = dataList.deserializeData(classes);

                ClientSideSimulatesObjectPacket instance = new ClientSideSimulatesObjectPacket();
                Integer tick = (Integer) data[0];
                instance.setTick(tick);
                String orderString = (String) data[1];
                instance.setOrderString(orderString);
                UPObjectReference objectReference = (UPObjectReference) data[2];
                instance.setObjectReference(objectReference);
                Boolean state = (Boolean) data[3];
                instance.setState(state);
                return (A) instance;
            }
        } else if (clazz == CreateObjectPacket.class) {
            {
                // Six entries in the CreateObjectPacket order; the reference sits in slot 2 here,
                // not slot 0 as in AddObjectPacket.
                SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
                Class[] classes = new Class[6];
                classes[0] = Integer.class;
                classes[1] = String.class;
                classes[2] = UPObjectReference.class;
                classes[3] = String.class;
                classes[4] = SerializedDataMap.class;
                classes[5] = Boolean.class;
                Object[] data = dataList.deserializeData(classes);

                CreateObjectPacket instance = new CreateObjectPacket();
                Integer tick = (Integer) data[0];
                instance.setTick(tick);
                String orderString = (String) data[1];
                instance.setOrderString(orderString);
                UPObjectReference reference = (UPObjectReference) data[2];
                instance.setReference(reference);
                String creatorUid = (String) data[3];
                instance.setCreatorUid(creatorUid);
                SerializedDataMap aspectData = (SerializedDataMap) data[4];
                instance.setAspectData(aspectData);
                Boolean simulatedOnClient = (Boolean) data[5];
                instance.setSimulatedOnClient(simulatedOnClient);
                return (A) instance;
            }
        } else if (clazz == CurrencyPacket.class) {
            {
                // CurrencyPacket fields are assigned directly, matching the public-field reads in
                // serialize.
                SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
                Class[] classes = new Class[3];
                classes[0] = String.class;
                classes[1] = String.class;
                classes[2] = String.class;
                Object[] data = dataList.deserializeData(classes);

                CurrencyPacket instance = new CurrencyPacket();
                String charID = (String) data[0];
                instance.charID = charID;
                String name = (String) data[1];
                instance.name = name;
                String image = (String) data[2];
                instance.image = image;
                return (A) instance;
            }
        } else if (clazz == DebugInfoPacket.class) {
            {
                SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
                Class[] classes = new Class[1];
                classes[0] = String.class;
                Object[] data = dataList.deserializeData(classes);

                DebugInfoPacket instance = new DebugInfoPacket();
                String text = (String) data[0];
                instance.setText(text);
                return (A) instance;
            }
        } else if (clazz == DisconnectPacket.class) {
            {
                // Slot 1 is a boxed Boolean and is handed to setTemporary.
                SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
                Class[] classes = new Class[2];
                classes[0] = String.class;
                classes[1] = Boolean.class;
                Object[] data = dataList.deserializeData(classes);

                DisconnectPacket instance = new DisconnectPacket();
                String text = (String) data[0];
                instance.setText(text);
                Boolean temporary = (Boolean) data[1];
                instance.setTemporary(temporary);
                return (A) instance;
            }
        } else if (clazz == EventPacket.class) {
            {
                SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
                // Slots 2 and 3 both expect UPObjectReference, slot 4 NetworkEventType and slot 5
                // a SerializedDataList of arguments, all matching the order in serialize.
                Class[] classes = new Class[8];
                classes[0] = Integer.class;
                classes[1] = String.class;
                classes[2] = UPObjectReference.class;
                classes[3] = UPObjectReference.class;
                classes[4] = NetworkEventType.class;
                classes[5] = SerializedDataList.class;
                classes[6] = Integer.class;
                classes[7] = Boolean.class;
                Object[] data = dataList.deserializeData(classes);

                EventPacket instance = new EventPacket();
                Integer tick = (Integer) data[0];
                instance.setTick(tick);
                String orderString = (String) data[1];
                instance.setOrderString(orderString);
                UPObjectReference source = (UPObjectReference) data[2];
                instance.setSource(source);
                UPObjectReference target = (UPObjectReference) data[3];
                instance.setTarget(target);
                NetworkEventType eventType = (NetworkEventType) data[4];
                instance.setEventType(eventType);
                SerializedDataList arguments = (SerializedDataList) data[5];
                instance.setArguments(arguments);
                Integer syncIndex = (Integer) data[6];
                instance.setSyncIndex(syncIndex);
                Boolean startRunningEvent = (Boolean) data[7];
                instance.setStartRunningEvent(startRunningEvent);
                return (A) instance;
            }
        } else if (clazz == GameResultPacket.class) {
            {
                // Both player lists come back as SerializedDataList and are expanded element by
                // element below.
                SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
                Class[] classes = new Class[3];
                classes[0] = Integer.class;
                classes[1] = SerializedDataList.class;
                classes[2] = SerializedDataList.class;
                Object[] data = dataList.deserializeData(classes);

                GameResultPacket instance = new GameResultPacket();
                Integer place = (Integer) data[0];
                instance.setPlace(place);
                SerializedDataList serializedAlive = (SerializedDataList) data[1];
                // Only a non-null list reaches the setter. When serialize wrote null,
                // setPlayersAlive is never called and the instance keeps whatever its constructor
                // set.
                if (serializedAlive != null) {
                    List list = new ArrayList<>();
                    // deserializeConsistentData reads every element as String. The result is
                    // copied into a new ArrayList, so the packet gets a resizable list rather than
                    // the fixed-size Arrays.asList view.
                    Object[] listData = serializedAlive.deserializeConsistentData(String.class);
                    list.addAll(Arrays.asList(listData));
                    instance.setPlayersAlive(list);
                }
                SerializedDataList serializedEliminated = (SerializedDataList) data[2];
                if (serializedEliminated != null) {
                    List list = new ArrayList<>();
                    Object[] listData = serializedEliminated.deserializeConsistentData(String.class);
                    list.addAll(Arrays.asList(listData));
                    instance.setPlayersEliminated(list);
                }
                return (A) instance;
            }
        } else if (clazz == LobbySyncPacket.class) {
            {
                // Two Integer limits, max first, then the player list, matching serialize.
                SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
                Class[] classes = new Class[3];
                classes[0] = Integer.class;
                classes[1] = Integer.class;
                classes[2] = SerializedDataList.class;
                Object[] data = dataList.deserializeData(classes);

                LobbySyncPacket instance = new LobbySyncPacket();
                Integer maxPlayers = (Integer) data[0];
                instance.setMaxPlayers(maxPlayers);
                Integer minPlayers = (Integer) data[1];
                instance.setMinPlayers(minPlayers);
                SerializedDataList serializedPlayers = (SerializedDataList) data[2];
                if (serializedPlayers != null) {
                    List list = new ArrayList<>();
                    Object[] listData = serializedPlayers.deserializeConsistentData(String.class);
                    list.addAll(Arrays.asList(listData));
                    instance.setPlayers(list);
                }
                return (A) instance;
            }
        } else if (clazz == LobbyTimerPacket.class) {
            {
                SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
                Class[] classes = new Class[1];
                // Long here pairs with the time value written in slot 0.
                classes[0] = Long.class;
                Object[] data = dataList.deserializeData(classes);

                LobbyTimerPacket instance = new LobbyTimerPacket();
                Long time = (Long) data[0];
                instance.setTime(time);
                return (A) instance;
            }
        } else if (clazz == MissingObjectsPacket.class) {
            {
                SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
                Class[] classes = new Class[1];
                classes[0] = SerializedDataList.class;
                Object[] data = dataList.deserializeData(classes);

                // missingObjects keeps its constructed value when slot 0 is null; otherwise it
                // gets a new ArrayList of UPObjectReference values.
                MissingObjectsPacket instance = new MissingObjectsPacket();
                SerializedDataList serializedList = (SerializedDataList) data[0];
                if (serializedList != null) {
                    List list = new ArrayList<>();
                    Object[] listData = serializedList.deserializeConsistentData(UPObjectReference.class);
                    list.addAll(Arrays.asList(listData));
                    instance.missingObjects = list;
                }
                return (A) instance;
            }
        } else if (clazz == MultiPacket.class) {
            {
                // The single slot comes back as a SerializedDataList and goes straight to setData,
                // without element conversion.
                SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
                Class[] classes = new Class[1];
                classes[0] = SerializedDataList.class;
                Object[] data = dataList.deserializeData(classes);

                MultiPacket instance = new MultiPacket();
                SerializedDataList items = (SerializedDataList) data[0];
                instance.setData(items);
                return (A) instance;
            }
        } else if (clazz == NewPlayerConnectedPacket.class) {
            {
                SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
                Class[] classes = new Class[1];
                classes[0] = String.class;
                Object[] data = dataList.deserializeData(classes);

                NewPlayerConnectedPacket instance = new NewPlayerConnectedPacket();
                String text = (String) data[0];
                instance.setText(text);
                return (A) instance;
            }
        } else if (clazz == PingPacket.class) {
            {
                SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
                Class[] classes = new Class[1];
                classes[0] = String.class;
                Object[] data = dataList.deserializeData(classes);

                PingPacket instance = new PingPacket();
                String text = (String) data[0];
                instance.setText(text);
                return (A) instance;
            }
        } else if (clazz == QuestPacket.class) {
            {
                SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
                Class[] classes = new Class[4];
                classes[0] = SerializedDataList.class;
                classes[1] = SerializedDataList.class;
                classes[2] = SerializedDataList.class;
                // actionType is requested as the nested QuestPacket.ActionType class.
                classes[3] = QuestPacket.ActionType.class;
                Object[] data = dataList.deserializeData(classes);

                QuestPacket instance = new QuestPacket();
                SerializedDataList serializedWrappedQuests = (SerializedDataList) data[0];
                if (serializedWrappedQuests != null) {
                    List list = new ArrayList<>();
                    // Wrapped quests come back as SerializationWrapper elements; ideas and skills
                    // below come back as String. Each list is set only when its slot was not null.
                    Object[] listData = serializedWrappedQuests.deserializeConsistentData(SerializationWrapper.class);
                    list.addAll(Arrays.asList(listData));
                    instance.setWrappedQuests(list);
                }
                SerializedDataList serializedIdeas = (SerializedDataList) data[1];
                if (serializedIdeas != null) {
                    List list = new ArrayList<>();
                    Object[] listData = serializedIdeas.deserializeConsistentData(String.class);
                    list.addAll(Arrays.asList(listData));
                    instance.ideas = list;
                }
                SerializedDataList serializedSkills = (SerializedDataList) data[2];
                if (serializedSkills != null) {
                    List list = new ArrayList<>();
                    Object[] listData = serializedSkills.deserializeConsistentData(String.class);
                    list.addAll(Arrays.asList(listData));
                    instance.skills = list;
                }
                QuestPacket.ActionType actionType = (QuestPacket.ActionType) data[3];
                instance.actionType = actionType;
                return (A) instance;
            }
        } else if (clazz == ReadyPacket.class) {
            {
                SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
                Class[] classes = new Class[2];
                classes[0] = String.class;
                // Slot 1 is the Integer syncIndex, which is assigned to the public field.
                classes[1] = Integer.class;
                Object[] data = dataList.deserializeData(classes);

                ReadyPacket instance = new ReadyPacket();
                String text = (String) data[0];
                instance.setText(text);
                Integer syncIndex = (Integer) data[1];
                instance.syncIndex = syncIndex;
                return (A) instance;
            }
        } else if (clazz == RemoveObjectPacket.class) {
            {
                SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
                Class[] classes = new Class[5];
                classes[0] = Integer.class;
                classes[1] = String.class;
                classes[2] = UPObjectReference.class;
                classes[3] = Boolean.class;
                // DestructionCause in slot 4 matches getDestructionCause in serialize.
                classes[4] = DestructionCause.class;
                Object[] data = dataList.deserializeData(classes);

                RemoveObjectPacket instance = new RemoveObjectPacket();
                Integer tick = (Integer) data[0];
                instance.setTick(tick);
                String orderString = (String) data[1];
                instance.setOrderString(orderString);
                UPObjectReference objectReference = (UPObjectReference) data[2];
                instance.setObjectReference(objectReference);
                Boolean removeChildren = (Boolean) data[3];
                instance.setRemoveChildren(removeChildren);
                DestructionCause destructionCause = (DestructionCause) data[4];
                instance.setDestructionCause(destructionCause);
                return (A) instance;
            }
        } else if (clazz == ResyncPacket.class) {
            {
                SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
                Class[] classes = new Class[1];
                classes[0] = String.class;
                Object[] data = dataList.deserializeData(classes);

                ResyncPacket instance = new ResyncPacket();
                String text = (String) data[0];
                instance.setText(text);
                return (A) instance;
            }
        } else if (clazz == SceneCompletePacket.class) {
            {
                SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
                Class[] classes = new Class[5];
                // Long for the universe tick, then the user reference, client type string,
                // timelined packets list and system events map.
                classes[0] = Long.class;
                classes[1] = UPObjectReference.class;
                classes[2] = String.class;
                classes[3] = SerializedDataList.class;
                classes[4] = SerializedDataMap.class;
                Object[] data = dataList.deserializeData(classes);

                SceneCompletePacket instance = new SceneCompletePacket();
                Long universeTick = (Long) data[0];
                instance.setUniverseTick(universeTick);
                UPObjectReference user = (UPObjectReference) data[1];
                instance.setUser(user);
                String clientType = (String) data[2];
                instance.setClientType(clientType);
                SerializedDataList timelinedPackets = (SerializedDataList) data[3];
                instance.setTimelinedPackets(timelinedPackets);
                SerializedDataMap systemEvents = (SerializedDataMap) data[4];
                instance.setSystemEvents(systemEvents);
                return (A) instance;
            }
        } else if (clazz == SyncClientPacket.class) {
            {
                SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
                Class[] classes = new Class[3];
                classes[0] = Integer.class;
                classes[1] = Integer.class;
                // Slot 2 is requested as SyncData itself, not as a generic list or map; the
                // SyncData branch further down lists the five slots that value is written with.
                classes[2] = SyncData.class;
                Object[] data = dataList.deserializeData(classes);

                SyncClientPacket instance = new SyncClientPacket();
                Integer startTick = (Integer) data[0];
                instance.setStartTick(startTick);
                Integer endTick = (Integer) data[1];
                instance.setEndTick(endTick);
                SyncData syncData = (SyncData) data[2];
                instance.setData(syncData);
                return (A) instance;
            }
        } else if (clazz == TutorialPacket.class) {
            {
                SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
                Class[] classes = new Class[1];
                classes[0] = String.class;
                Object[] data = dataList.deserializeData(classes);

                TutorialPacket instance = new TutorialPacket();
                String triggeredTutorial = (String) data[0];
                instance.triggeredTutorial = triggeredTutorial;
                return (A) instance;
            }
        } else if (clazz == UpdateFieldPacket.class) {
            {
                SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
                Class[] classes = new Class[4];
                // Tick, order string, then two maps: field data, and added aspect data.
                classes[0] = Integer.class;
                classes[1] = String.class;
                classes[2] = SerializedDataMap.class;
                classes[3] = SerializedDataMap.class;
                Object[] data = dataList.deserializeData(classes);

                UpdateFieldPacket instance = new UpdateFieldPacket();
                Integer tick = (Integer) data[0];
                instance.setTick(tick);
                String orderString = (String) data[1];
                instance.setOrderString(orderString);
                SerializedDataMap dataMap = (SerializedDataMap) data[2];
                instance.setData(dataMap);
                SerializedDataMap addedAspectData = (SerializedDataMap) data[3];
                instance.setAddedAspectData(addedAspectData);
                return (A) instance;
            }
        } else if (clazz == SyncData.class) {
            {
                SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
                Class[] classes = new Class[5];
                // Three maps, then two lists, the same split serialize uses for the five public
                // fields.
                classes[0] = SerializedDataMap.class;
                classes[1] = SerializedDataMap.class;
                classes[2] = SerializedDataMap.class;
                classes[3] = SerializedDataList.class;
                classes[4] = SerializedDataList.class;
                Object[] data = dataList.deserializeData(classes);

                SyncData instance = new SyncData();
                SerializedDataMap addObjectDefaultValues = (SerializedDataMap) data[0];
                instance.addObjectDefaultValues = addObjectDefaultValues;
                SerializedDataMap destroyedObjectMapSerialized = (SerializedDataMap) data[1];
                instance.destroyedObjectMapSerialized = destroyedObjectMapSerialized;
                SerializedDataMap changeDataSerialized = (SerializedDataMap) data[2];
                instance.changeDataSerialized = changeDataSerialized;
                SerializedDataList clientBubbleAddObjectPacketsSerialized = (SerializedDataList) data[3];
                instance.clientBubbleAddObjectPacketsSerialized = clientBubbleAddObjectPacketsSerialized;
                SerializedDataList clientBubbleDestroyedObjectsSerialized = (SerializedDataList) data[4];
                instance.clientBubbleDestroyedObjectsSerialized = clientBubbleDestroyedObjectsSerialized;
                return (A) instance;
            }
        } else if (clazz == TransportQueueEntry.class) {
            {
                SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
                Class[] classes = new Class[3];
                // Both references share the UPObjectReference class, so only slot position keeps
                // object and target apart.
                classes[0] = UPObjectReference.class;
                classes[1] = UPObjectReference.class;
                classes[2] = Integer.class;
                Object[] data = dataList.deserializeData(classes);

                TransportQueueEntry instance = new TransportQueueEntry();
                UPObjectReference objectToTransport = (UPObjectReference) data[0];
                instance.setObjectToTransport(objectToTransport);
                UPObjectReference target = (UPObjectReference) data[1];
                instance.setTarget(target);
                Integer amount = (Integer) data[2];
                instance.setAmount(amount);
                return (A) instance;
            }
        } else if (clazz == Permission.class) {
            {
                SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
                Class[] classes = new Class[1];
                // A single String slot for the name.
                classes[0] = String.class;
                Object[] data = dataList.deserializeData(classes);

                Permission instance = new Permission();
                String name = (String) data[0];
                instance.name = name;
                return (A) instance;
            }
        } else if (clazz == PermissionKey.class) {
            {
                SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
                // Type, then id, both String.
                Class[] classes = new Class[2];
                classes[0] = String.class;
                classes[1] = String.class;
                Object[] data = dataList.deserializeData(classes);

                PermissionKey instance = new PermissionKey();
                String type = (String) data[0];
                instance.type = type;
                String id = (String) data[1];
                instance.id = id;
                return (A) instance;
            }
        } else if (clazz == PermissionSet.class) {
            {
                SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
                Class[] classes = new Class[1];
                classes[0] = SerializedDataList.class;
                Object[] data = dataList.deserializeData(classes);

                PermissionSet instance = new PermissionSet();
                SerializedDataList serializedList = (SerializedDataList) data[0];
                if (serializedList != null) {
                    List list = new ArrayList<>();
                    // Each element is read back as Permission, which this class also handles.
                    Object[] listData = serializedList.deserializeConsistentData(Permission.class);
                    list.addAll(Arrays.asList(listData));
                    instance.permissions = list;
                }
                return (A) instance;
            }
        } else if (clazz == PhysicsProcessingEvent.class) {
            {
                SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
                Class[] classes = new Class[1];
                // The target reference only.
                classes[0] = UPObjectReference.class;
                Object[] data = dataList.deserializeData(classes);

                PhysicsProcessingEvent instance = new PhysicsProcessingEvent();
                UPObjectReference target = (UPObjectReference) data[0];
                instance.setTarget(target);
                return (A) instance;
            }
        } else if (clazz == ErrorState.class) {
            {
                SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
                Class[] classes = new Class[3];
                // owner as UPObjectReference, then message and stacktrace as String.
                classes[0] = UPObjectReference.class;
                classes[1] = String.class;
                classes[2] = String.class;
                Object[] data = dataList.deserializeData(classes);

                ErrorState instance = new ErrorState();
                UPObjectReference owner = (UPObjectReference) data[0];
                instance.owner = owner;
                String message = (String) data[1];
                instance.message = message;
                String stacktrace = (String) data[2];
                instance.stacktrace = stacktrace;
                return (A) instance;
            }
        }
        // Reached when clazz matches no branch and serialized was not already of that class. The
        // message names clazz, not the runtime class of serialized.
        throw new IllegalArgumentException("Cannot find deserializer for class " + clazz);

    }

}

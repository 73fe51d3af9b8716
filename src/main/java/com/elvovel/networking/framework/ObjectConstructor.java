/*
 * Builds simulation objects from ObjectConstruct descriptions, either as UPObject instances
 * through UPObjectConstructor or as CreateObjectPacket messages through PacketConstructor, both
 * bound to one Simulator. The creator-object path fills in a missing uid and reports every object
 * made during construction to the simulator's change recorder. The creator-uid path instead
 * requires a uid and records nothing.
 */
package com.elvovel.networking.framework;

import com.elvovel.common.shared.util.Strings;
import com.elvovel.networking.framework.communication.packets.CreateObjectPacket;
import com.elvovel.networking.framework.constructors.PacketConstructor;
import com.elvovel.networking.framework.constructors.UPObjectConstructor;
import com.elvovel.networking.framework.constructs.ObjectConstruct;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;

import java.util.ArrayList;
import java.util.List;

public class ObjectConstructor {

    private final Simulator simulator;
    private final UPObjectConstructor upObjectConstructor;
    private final PacketConstructor packetConstructor;

    public ObjectConstructor(Simulator simulator) {

        this.simulator = simulator;
        upObjectConstructor = new UPObjectConstructor(simulator);
        packetConstructor = new PacketConstructor(simulator);
    }

    /**
     * Rejects a null creator or construct with IllegalArgumentException before generating a uid or
     * building anything.
     */
    public UPObject constructObjectInSimulation(int tick, UPObject creator, ObjectConstruct construct) {

        if(creator == null)
            throw new IllegalArgumentException("Creator can't be null");

        if(construct == null)
            throw new IllegalArgumentException("Object construct can't be null");

        String uid = construct.getUid();

        // An empty uid is replaced by one the simulator generates from the tick and creator. Only
        // the local variable changes; the construct's own uid is left as it was.
        if (Strings.isEmpty(uid)) {
            uid = simulator.generateNewUid(tick, creator);
        }

        // Collects every object made during construction, and the loop below reports each one to
        // the change recorder, not just the returned object.
        List<UPObject> createdObjects = new ArrayList<>();
        UPObject newObject = upObjectConstructor.constructObject(uid, creator.getUid(), construct, tick, createdObjects);

        for (UPObject object : createdObjects) {
            simulator.getChangeRecorder().onObjectConstructed(object.getReference());
        }

        return newObject;
    }

    /**
     * Differs from the overload above: an empty uid throws instead of being generated, creatorUid
     * is not checked, and the created-objects list is discarded without notifying the change
     * recorder.
     */
    public UPObject constructObjectInSimulation(int tick, String creatorUid, ObjectConstruct construct) {

        if(construct == null)
            throw new IllegalArgumentException("Object construct can't be null");

        if(Strings.isEmpty(construct.getUid()))
            throw new IllegalArgumentException("Object construct can't have null uid");

        String uid = construct.getUid();

        List<UPObject> createdObjects = new ArrayList<>();
        return upObjectConstructor.constructObject(uid, creatorUid, construct, tick, createdObjects);
    }

    /**
     * Uses the uid argument as given, without reading construct.getUid(). Created packets go into
     * packetList, and only the main packet's reference is returned.
     */
    public UPObjectReference constructObjectAsPacket(int tick, String creatorUid, ObjectConstruct construct, String uid, List<? super CreateObjectPacket> packetList) {
        CreateObjectPacket mainPacket = packetConstructor.constructObject(uid, creatorUid, construct, tick, packetList);
        return mainPacket.getReference();
    }
}

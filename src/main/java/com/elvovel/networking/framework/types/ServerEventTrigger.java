/*
 * Schedules a server event against an object one tick ahead of the simulator's current tick. The
 * typed triggerEvent overloads tie the argument count and types to the event type's generic
 * parameters at compile time, then all pass into doTriggerEvent. That method builds a local
 * ServerEventPacket whose target and source are both the given object and hands it to the
 * simulator's timelined packet queue. Objects not present in this simulator are skipped without
 * any error.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.communication.PacketHandler;
import com.elvovel.networking.framework.communication.packets.ServerEventPacket;

public class ServerEventTrigger {

    // Shared empty argument array for zero-argument events
    private final Object[] zeroArgs = new Object[0];

    protected final Simulator simulator;
    protected final PacketHandler packetHandler;

    public ServerEventTrigger(Simulator simulator, PacketHandler packetHandler) {
        this.simulator = simulator;
        this.packetHandler = packetHandler;
    }

    public void triggerEvent(UPObjectReference target, ServerEventType0Args eventType) {
        doTriggerEvent(target, eventType, zeroArgs);
    }

    public <A1> void triggerEvent(UPObjectReference target, ServerEventType1Args<A1> eventType, A1 arg1) {
        doTriggerEvent(target, eventType, arg1);
    }

    public <A1, A2> void triggerEvent(UPObjectReference target, ServerEventType2Args<A1, A2> eventType, A1 arg1, A2 arg2) {
        doTriggerEvent(target, eventType, arg1, arg2);
    }

    public <A1, A2, A3> void triggerEvent(UPObjectReference target, ServerEventType3Args<A1, A2, A3> eventType, A1 arg1, A2 arg2, A3 arg3) {
        doTriggerEvent(target, eventType, arg1, arg2, arg3);
    }

    private void doTriggerEvent(UPObjectReference target, ServerEventType eventType, Object... args) {
        // Events always land on the next tick, never the current one; for example, at tick 41 the
        // packet is stamped 42.
        int targetTick = simulator.getCurrentTick() + 1;

        // Skip targets that aren't present in this simulator
        if (!target.isObjectInSimulator(simulator))
            return;

        ServerEventPacket packet = new ServerEventPacket();
        packet.setEventType(eventType);
        packet.setArguments(args);
        packet.setTarget(target);
        packet.setSource(target);
        packet.setLocal(true);
        packet.setTick(targetTick);
        packet.setPacketHandler(packetHandler);
        packet.setOrderString(target.getUid() + UPUtils.createRandom8CharString());

        simulator.addTimelinedPacket(packet);
    }
}

/*
 * Checks dispatch of a packet to its handler. An anonymous AbstractPacketHandler overrides only
 * the ServerEventPacket overload and records each packet it receives, and the packet is given that
 * handler. processNow must return the overload's true and deliver that same packet exactly once.
 * The test passes null for the simulator and control object.
 */
package com.elvovel.networking.framework.communication;

import com.elvovel.networking.framework.communication.packets.ServerEventPacket;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPObjectReference;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A packet taken off the timeline reaches the handler overload for its type.
 */
public class PacketHandlerHelperTest {

    @Test
    public void serverEventPacketReachesItsOverload() {
        List<Packet> handled = new ArrayList<>();
        AbstractPacketHandler handler = new AbstractPacketHandler() {
            @Override
            protected Simulator getSimulator() {
                return null;
            }

            @Override
            protected UPObjectReference resolveControlObject() {
                return null;
            }

            @Override
            public boolean handlePacket(ServerEventPacket packet) {
                handled.add(packet);
                return true;
            }
        };
        ServerEventPacket packet = new ServerEventPacket();
        packet.setPacketHandler(handler);

        // As the simulator processes a timelined packet on its tick
        assertTrue(packet.processNow());
        // Equality with a one-element list proves a single call, carrying this packet.
        assertEquals(Collections.singletonList(packet), handled);
    }
}

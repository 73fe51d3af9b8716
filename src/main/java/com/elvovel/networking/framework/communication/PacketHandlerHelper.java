/*
 * Turns a general Packet into a call on the matching typed method of a PacketHandler, so code that
 * receives packets of unknown type can route them with one call. A timelined packet is first
 * offered to handleTimelinedPacket, and only if that declines is it dispatched by type through a
 * chain of instanceof checks. The result of whichever handler method runs is returned unchanged,
 * and a packet matching none of the listed types yields false.
 */
package com.elvovel.networking.framework.communication;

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

public class PacketHandlerHelper {

    /**
     * The single handler every dispatch goes to, fixed at construction.
     */
    private final PacketHandler packetHandler;

    /**
     * The handler is stored as given; a null here only surfaces when a packet is first dispatched.
     */
    public PacketHandlerHelper(PacketHandler packetHandler) {
        this.packetHandler = packetHandler;
    }

    public PacketHandler getPacketHandler() {
        return packetHandler;
    }

    /**
     * skipTimelineCheck lets a caller force plain type dispatch and bypass handleTimelinedPacket.
     * For example, with the flag false a packet implementing TimelinedPacket goes to
     * handleTimelinedPacket first; if that returns false, or if the flag is true, it continues
     * down the type checks below.
     */
    protected boolean handlePacket(Packet packet, boolean skipTimelineCheck) {
        if (!skipTimelineCheck && packet instanceof TimelinedPacket) {
            boolean handled = getPacketHandler().handleTimelinedPacket((TimelinedPacket) packet);
            // A false result does not drop the packet: it still falls through to the typed
            // dispatch below.
            if (handled)
                return true;
        }
        
        // Checks run top to bottom and the first match returns, so if one packet class extends
        // another, whichever is listed first receives it; adding a packet type means adding both a
        // check here and an overload in PacketHandler.
        if (packet instanceof PingPacket)
            return getPacketHandler().handlePacket((PingPacket) packet);
        if (packet instanceof ReadyPacket)
            return getPacketHandler().handlePacket((ReadyPacket) packet);

        if (packet instanceof AddObjectPacket)
            return getPacketHandler().handlePacket((AddObjectPacket) packet);
        if (packet instanceof SyncClientPacket)
            return getPacketHandler().handlePacket((SyncClientPacket) packet);
        if (packet instanceof UpdateFieldPacket)
            return getPacketHandler().handlePacket((UpdateFieldPacket) packet);
        if (packet instanceof ClientSideSimulatesObjectPacket)
            return getPacketHandler().handlePacket((ClientSideSimulatesObjectPacket) packet);
        if (packet instanceof RemoveObjectPacket)
            return getPacketHandler().handlePacket((RemoveObjectPacket) packet);
        if (packet instanceof NewPlayerConnectedPacket)
            return getPacketHandler().handlePacket((NewPlayerConnectedPacket) packet);
        if (packet instanceof SceneCompletePacket)
            return getPacketHandler().handlePacket((SceneCompletePacket) packet);
        if (packet instanceof EventPacket)
            return getPacketHandler().handlePacket((EventPacket) packet);
        if (packet instanceof ServerEventPacket)
            return getPacketHandler().handlePacket((ServerEventPacket) packet);
        if (packet instanceof DebugInfoPacket)
            return getPacketHandler().handlePacket((DebugInfoPacket) packet);
        if (packet instanceof ClientServerMultisyncDebuggerPacket)
            return getPacketHandler().handlePacket((ClientServerMultisyncDebuggerPacket) packet);
        if (packet instanceof ResyncPacket)
            return getPacketHandler().handlePacket((ResyncPacket) packet);
        if (packet instanceof ActionDebuggerPacket)
            return getPacketHandler().handlePacket((ActionDebuggerPacket) packet);
        if (packet instanceof ArchiveDataPacket)
            return getPacketHandler().handlePacket((ArchiveDataPacket) packet);
        if (packet instanceof CreateObjectPacket)
            return getPacketHandler().handlePacket((CreateObjectPacket) packet);
        // A MultiPacket is dispatched as a whole; any unpacking of its inner packets is left to
        // the handler's MultiPacket overload.
        if (packet instanceof MultiPacket)
            return getPacketHandler().handlePacket((MultiPacket) packet);
        if (packet instanceof QuestPacket)
            return getPacketHandler().handlePacket((QuestPacket) packet);
        if (packet instanceof MissingObjectsPacket)
            return getPacketHandler().handlePacket((MissingObjectsPacket) packet);
        if (packet instanceof LobbySyncPacket)
            return getPacketHandler().handlePacket((LobbySyncPacket) packet);
        if (packet instanceof GameResultPacket)
            return getPacketHandler().handlePacket((GameResultPacket) packet);
        if (packet instanceof LobbyTimerPacket)
            return getPacketHandler().handlePacket((LobbyTimerPacket) packet);
        if (packet instanceof TimelinedLambdaPacket) {
            return getPacketHandler().handlePacket((TimelinedLambdaPacket)packet);
        }
        // Packet types without a check above are reported as not handled rather than raising an
        // error.
        return false;
    }

}

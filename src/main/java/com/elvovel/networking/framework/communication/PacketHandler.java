/*
 * Declares the callbacks that receive packets: one handlePacket overload per concrete packet type,
 * plus entry points for new, immediate and timelined packets. PacketSystem.handlePacket attaches
 * the handler to each incoming packet and passes it to handleNewPacket, while PacketHandlerHelper
 * turns a general Packet into a call to the matching overload. PacketHandlerHelper passes each
 * boolean result back to its own caller unchanged as the handled result.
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

/**
 * Overloads are chosen at compile time, so a caller holding only a Packet must cast first, which
 * is what PacketHandlerHelper.handlePacket does for each type.
 */
public interface PacketHandler {

    /**
     * Entry for every packet received through PacketSystem.handlePacket; the packet's handler is
     * already set to this handler when it arrives here.
     */
    boolean handleNewPacket(Packet packet);

    boolean handlePacket(ActionDebuggerPacket packet);

    boolean handlePacket(AddObjectPacket packet);

    boolean handlePacket(ArchiveDataPacket packet);

    boolean handlePacket(ClientServerMultisyncDebuggerPacket packet);

    boolean handlePacket(ClientSideSimulatesObjectPacket packet);

    boolean handlePacket(CreateObjectPacket packet);

    boolean handlePacket(DebugInfoPacket packet);

    boolean handlePacket(EventPacket packet);

    boolean handlePacket(GameResultPacket packet);

    boolean handlePacket(LobbySyncPacket packet);

    boolean handlePacket(LobbyTimerPacket packet);

    boolean handlePacket(MissingObjectsPacket packet);

    /**
     * Receives the wrapper built by PacketSystem.sendAsMultiPacket, whose data holds each inner
     * packet already serialized by PacketParser.
     */
    boolean handlePacket(MultiPacket packet);

    boolean handlePacket(NewPlayerConnectedPacket packet);

    boolean handlePacket(PingPacket packet);

    boolean handlePacket(QuestPacket packet);

    boolean handlePacket(ReadyPacket packet);

    boolean handlePacket(RemoveObjectPacket packet);

    boolean handlePacket(ResyncPacket packet);

    boolean handlePacket(SceneCompletePacket sceneCompletePacket);

    boolean handlePacket(ServerEventPacket serverEventPacket);

    boolean handlePacket(SyncClientPacket packet);

    boolean handlePacket(TimelinedLambdaPacket packet);

    boolean handlePacket(UpdateFieldPacket packet);

    boolean handlePacketNow(Packet packet);

    /**
     * PacketHandlerHelper calls this before type dispatch for timelined packets unless told to
     * skip it; true ends handling there, false lets the packet reach its own handlePacket
     * overload.
     */
    boolean handleTimelinedPacket(TimelinedPacket packet);

}

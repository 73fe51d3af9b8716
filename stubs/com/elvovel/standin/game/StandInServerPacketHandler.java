package com.elvovel.standin.game;

import com.elvovel.networking.framework.communication.Packet;
import com.elvovel.networking.framework.communication.PacketHandlerHelper;
import com.elvovel.networking.framework.communication.packets.CurrencyPacket;
import com.elvovel.networking.framework.communication.packets.ReadyPacket;
import com.elvovel.networking.framework.communication.packets.TutorialPacket;
import com.elvovel.networking.server.ServerPacketHandler;
import com.elvovel.voidspace.shared.communication.VoidspacePacketHandler;
import com.elvovel.voidspace.shared.communication.VoidspacePacketHandlerHelper;
import com.elvovel.voidspace.shared.communication.packets.AdminCommandPacket;
import com.elvovel.voidspace.shared.communication.packets.AnimationSetsPacket;
import com.elvovel.voidspace.shared.communication.packets.ChatPacket;
import com.elvovel.voidspace.shared.communication.packets.CommandCancelPacket;
import com.elvovel.voidspace.shared.communication.packets.CommandRequestPacket;
import com.elvovel.voidspace.shared.communication.packets.CommandResponsePacket;
import com.elvovel.voidspace.shared.communication.packets.ConfigPacket;
import com.elvovel.voidspace.shared.communication.packets.DeathPacket;
import com.elvovel.voidspace.shared.communication.packets.DirectNotificationPacket;
import com.elvovel.voidspace.shared.communication.packets.EffectPacket;
import com.elvovel.voidspace.shared.communication.packets.FOWCellPacket;
import com.elvovel.voidspace.shared.communication.packets.HeartbeatRequestPacket;
import com.elvovel.voidspace.shared.communication.packets.HeartbeatResponsePacket;
import com.elvovel.voidspace.shared.communication.packets.InventionResultPacket;
import com.elvovel.voidspace.shared.communication.packets.InventionStartPacket;
import com.elvovel.voidspace.shared.communication.packets.ItemCustomizationResultPacket;
import com.elvovel.voidspace.shared.communication.packets.ItemCustomizationStartPacket;
import com.elvovel.voidspace.shared.communication.packets.MessagePacket;
import com.elvovel.voidspace.shared.communication.packets.NotificationUpdateTriggerPacket;
import com.elvovel.voidspace.shared.communication.packets.PlannedBuildingsPacket;
import com.elvovel.voidspace.shared.communication.packets.RecordingPacket;
import com.elvovel.voidspace.shared.communication.packets.TimelinedRecordingPacket;
import com.elvovel.voidspace.shared.communication.packets.TutorialTriggerPacket;

/**
 * Stand-in game server (not the game's real server): the framework's ServerPacketHandler with the
 * game's packets a client sends. Ready starts the client's scene, heartbeats are answered, chat
 * goes out through the event socket, command requests and admin commands to the stand-in's command answers; the
 * packets only a server sends are refused.
 */
class StandInServerPacketHandler extends ServerPacketHandler implements VoidspacePacketHandler {

    private final StandInClientConnection connection;
    private final StandInGameServer.Join join;

    StandInServerPacketHandler(StandInClientConnection connection, StandInGameServer.Join join) {
        super(connection);
        this.connection = connection;
        this.join = join;
    }

    @Override
    protected PacketHandlerHelper createHelper() {
        return new VoidspacePacketHandlerHelper(this);
    }

    /** Heartbeats are timelined but come from the client, so they are not discarded with the other timelined packets. */
    @Override
    protected boolean discardIncomingPacket(Packet packet) {
        if (packet instanceof HeartbeatRequestPacket)
            return discardPacketForPacketFilters(packet);
        return super.discardIncomingPacket(packet);
    }

    @Override
    public boolean handlePacket(ReadyPacket packet) {
        connection.startScene();
        return true;
    }

    @Override
    public boolean handlePacket(HeartbeatRequestPacket packet) {
        HeartbeatResponsePacket response = new HeartbeatResponsePacket();
        response.clientUniverseTick = packet.clientUniverseTick;
        response.serverUniverseTick = getSimulator().getUniverseTick();
        connection.getPacketSystem().sendPacket(response);
        return true;
    }

    @Override
    public boolean handlePacket(ChatPacket packet) {
        join.server.getEvents().chat(connection.characterName(), packet.getDestUserName(), packet.getMessage());
        return true;
    }

    @Override
    public boolean handlePacket(CommandRequestPacket packet) {
        CommandResponsePacket response = new CommandResponsePacket();
        response.id = packet.id;
        response.response = join.server.getCommands().answer(connection, packet.request);
        connection.getPacketSystem().sendPacket(response);
        return true;
    }

    @Override
    public boolean handlePacket(AdminCommandPacket packet) {
        connection.getPacketSystem().sendPacket(join.server.getCommands().answer(packet));
        return true;
    }

    @Override
    public boolean handlePacket(CommandCancelPacket packet) {
        // commands are answered at once, so there is nothing left to cancel
        return true;
    }

    @Override
    public boolean handlePacket(RecordingPacket packet) {
        return true;
    }

    // Sent by servers only

    @Override
    public boolean handlePacket(CurrencyPacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(TutorialPacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(AnimationSetsPacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(CommandResponsePacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(ConfigPacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(DeathPacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(DirectNotificationPacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(EffectPacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(FOWCellPacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(HeartbeatResponsePacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(InventionResultPacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(InventionStartPacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(ItemCustomizationResultPacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(ItemCustomizationStartPacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(MessagePacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(NotificationUpdateTriggerPacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(PlannedBuildingsPacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(TimelinedRecordingPacket packet) {
        return false;
    }

    @Override
    public boolean handlePacket(TutorialTriggerPacket packet) {
        return false;
    }
}

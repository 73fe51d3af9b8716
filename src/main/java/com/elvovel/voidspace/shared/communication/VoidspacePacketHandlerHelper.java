/*
 * Routes a generic Packet to the typed overload of a VoidspacePacketHandler. handlePacket first
 * lets the framework base class try the packet, passing skipTimelineCheck through. Only if that
 * returns false does it test the packet against each Voidspace packet type in turn with
 * instanceof, cast it, and return the handler's result. The handler given to the constructor is
 * handed to the base class and recovered with a cast in getPacketHandler. A packet matching no
 * branch yields false.
 */
package com.elvovel.voidspace.shared.communication;

import com.elvovel.networking.framework.communication.Packet;
import com.elvovel.networking.framework.communication.PacketHandlerHelper;
import com.elvovel.networking.framework.communication.packets.CurrencyPacket;
import com.elvovel.networking.framework.communication.packets.TutorialPacket;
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
 * This class exists to make it easy (and less repetitive) for anyone needing an instance of a VoidspacePacketHandler
 * to implement and use the class.
 */
public class VoidspacePacketHandlerHelper extends PacketHandlerHelper {

    /**
     * Requiring a VoidspacePacketHandler here, rather than the base PacketHandler type, is what
     * the cast in getPacketHandler relies on.
     */
    public VoidspacePacketHandlerHelper(VoidspacePacketHandler packetHandler) {
        super(packetHandler);
    }


    @Override
    public VoidspacePacketHandler getPacketHandler() {
        // The narrowed return type lets each branch below call the typed overloads directly
        // without casting the handler.
        return (VoidspacePacketHandler) super.getPacketHandler();
    }


    @Override
    public boolean handlePacket(Packet packet, boolean skipTimelineCheck) {
        // The base class gets the first chance; if it reports the packet handled, none of the
        // branches below run, so a type the base handles never reaches the Voidspace handler.
        // skipTimelineCheck affects only this call, not the branches below.
        boolean handled = super.handlePacket(packet,skipTimelineCheck);
        if ( handled ) return true;

        // The first matching instanceof wins: a packet that is an instance of two listed types,
        // through subclassing, would go only to the earlier branch. The cast is what makes the
        // compiler select the typed overload instead of a generic one.
        if ( packet instanceof ChatPacket ) {
            return getPacketHandler().handlePacket((ChatPacket) packet);
        }
        if ( packet instanceof AdminCommandPacket ) {
            return getPacketHandler().handlePacket((AdminCommandPacket) packet);
        }
        if ( packet instanceof ConfigPacket ) {
            return getPacketHandler().handlePacket((ConfigPacket) packet);
        }
        if ( packet instanceof RecordingPacket ) {
            return getPacketHandler().handlePacket((RecordingPacket) packet);
        }
        if ( packet instanceof TimelinedRecordingPacket ) {
            return getPacketHandler().handlePacket((TimelinedRecordingPacket) packet);
        }
        if ( packet instanceof CommandRequestPacket ) {
            return getPacketHandler().handlePacket((CommandRequestPacket) packet);
        }
        if ( packet instanceof CommandResponsePacket ) {
            return getPacketHandler().handlePacket((CommandResponsePacket) packet);
        }
        if ( packet instanceof CommandCancelPacket ) {
            return getPacketHandler().handlePacket((CommandCancelPacket) packet);
        }
        if ( packet instanceof EffectPacket ) {
            return getPacketHandler().handlePacket((EffectPacket) packet);
        }
        if ( packet instanceof MessagePacket ) {
            return getPacketHandler().handlePacket((MessagePacket) packet);
        }
        if ( packet instanceof FOWCellPacket ) {
            return getPacketHandler().handlePacket((FOWCellPacket) packet);
        }
        if ( packet instanceof DeathPacket ) {
            return getPacketHandler().handlePacket((DeathPacket) packet);
        }
        // CurrencyPacket and TutorialPacket are framework types, dispatched here only when the
        // base handlePacket above returned false for them.
        if ( packet instanceof CurrencyPacket ) {
            return getPacketHandler().handlePacket((CurrencyPacket) packet);
        }
        if ( packet instanceof TutorialPacket ) {
            return getPacketHandler().handlePacket((TutorialPacket) packet);
        }
        if ( packet instanceof TutorialTriggerPacket ) {
            return getPacketHandler().handlePacket((TutorialTriggerPacket) packet);
        }
        if ( packet instanceof AnimationSetsPacket ) {
            return getPacketHandler().handlePacket((AnimationSetsPacket) packet);
        }
        if ( packet instanceof InventionStartPacket ) {
            return getPacketHandler().handlePacket((InventionStartPacket) packet);
        }
        if ( packet instanceof InventionResultPacket ) {
            return getPacketHandler().handlePacket((InventionResultPacket) packet);
        }
        if ( packet instanceof PlannedBuildingsPacket ) {
            return getPacketHandler().handlePacket((PlannedBuildingsPacket) packet);
        }
        if ( packet instanceof ItemCustomizationStartPacket ) {
            return getPacketHandler().handlePacket((ItemCustomizationStartPacket) packet);
        }
        if ( packet instanceof ItemCustomizationResultPacket ) {
            return getPacketHandler().handlePacket((ItemCustomizationResultPacket) packet);
        }
        if ( packet instanceof NotificationUpdateTriggerPacket ) {
            return getPacketHandler().handlePacket((NotificationUpdateTriggerPacket) packet);
        }
        if ( packet instanceof DirectNotificationPacket ) {
            return getPacketHandler().handlePacket((DirectNotificationPacket) packet);
        }
        // Heartbeat packets come last, so each one is tested against every earlier type before
        // reaching its branch.
        if ( packet instanceof HeartbeatRequestPacket ) {
            return getPacketHandler().handlePacket((HeartbeatRequestPacket) packet);
        }
        if ( packet instanceof HeartbeatResponsePacket ) {
            return getPacketHandler().handlePacket((HeartbeatResponsePacket) packet);
        }

        // Reached when the base class did not handle the packet and it matches none of the listed
        // types, telling the caller it went unhandled.
        return false;
    }
}

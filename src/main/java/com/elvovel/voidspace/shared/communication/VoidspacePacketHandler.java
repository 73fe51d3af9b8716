/*
 * Declares one boolean handlePacket overload for each packet type, covering two framework types
 * (CurrencyPacket, TutorialPacket) and the Voidspace packets, so an implementer must supply a
 * handler for every one. VoidspacePacketHandlerHelper receives a plain Packet, casts it to its
 * concrete type and calls the matching overload here, returning that overload's boolean as whether
 * the packet was handled. Java picks an overload from the static type at compile time, so code
 * holding only a Packet reference has to go through the helper. Adding a packet type means adding
 * an overload here and a matching instanceof branch in the helper.
 */
package com.elvovel.voidspace.shared.communication;

import com.elvovel.networking.framework.communication.PacketHandler;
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
 * This interface enforces implementation of all the handleX methods for all Voidspace packets.
 */
public interface VoidspacePacketHandler extends PacketHandler {

    // Core packets
    boolean handlePacket(CurrencyPacket packet);
    /**
     * These two framework types are reached from the helper only after the framework's own
     * handlePacket has returned false for the packet.
     */
    boolean handlePacket(TutorialPacket packet);

    // Voidspace packets

    boolean handlePacket(AdminCommandPacket packet);
    /**
     * The helper tests these types in its own order, not this alphabetical one; order here has no
     * effect on dispatch.
     */
    boolean handlePacket(AnimationSetsPacket packet);
    boolean handlePacket(ChatPacket packet);
    boolean handlePacket(CommandCancelPacket packet);
    boolean handlePacket(CommandRequestPacket packet);
    /**
     * The returned boolean travels back unchanged through the helper's handlePacket to its caller.
     */
    boolean handlePacket(CommandResponsePacket packet);
    boolean handlePacket(ConfigPacket packet);
    boolean handlePacket(DeathPacket packet);
    boolean handlePacket(DirectNotificationPacket packet);
    boolean handlePacket(EffectPacket packet);
    boolean handlePacket(FOWCellPacket packet);
    boolean handlePacket(HeartbeatRequestPacket packet);
    boolean handlePacket(HeartbeatResponsePacket packet);
    boolean handlePacket(InventionResultPacket packet);
    boolean handlePacket(InventionStartPacket packet);
    boolean handlePacket(ItemCustomizationResultPacket packet);
    boolean handlePacket(ItemCustomizationStartPacket packet);
    boolean handlePacket(MessagePacket packet);
    boolean handlePacket(NotificationUpdateTriggerPacket packet);
    boolean handlePacket(PlannedBuildingsPacket packet);
    boolean handlePacket(RecordingPacket packet);
    boolean handlePacket(TimelinedRecordingPacket packet);
    /**
     * Without a matching branch in the helper, an overload added here would never be called.
     */
    boolean handlePacket(TutorialTriggerPacket packet);
}

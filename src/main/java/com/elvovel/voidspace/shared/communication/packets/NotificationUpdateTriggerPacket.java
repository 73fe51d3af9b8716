/*
 * Packet class with no fields of its own beyond those inherited from AbstractPacket.
 */
package com.elvovel.voidspace.shared.communication.packets;

import com.elvovel.networking.framework.communication.packets.AbstractPacket;

public class NotificationUpdateTriggerPacket extends AbstractPacket { }

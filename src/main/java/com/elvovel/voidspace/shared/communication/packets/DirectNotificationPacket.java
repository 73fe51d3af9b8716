/*
 * Packet wrapping a single Notification object as its only payload, adding no behavior to
 * AbstractPacket.
 */
package com.elvovel.voidspace.shared.communication.packets;

import com.elvovel.database.framework.shared.Notification;
import com.elvovel.networking.framework.communication.packets.AbstractPacket;

public class DirectNotificationPacket extends AbstractPacket {

    public Notification notification;

}

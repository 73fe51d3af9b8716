/*
 * Subclass of TextPacket that adds no fields, so it differs only by its type.
 */
package com.elvovel.voidspace.shared.communication.packets;

import com.elvovel.networking.framework.communication.packets.TextPacket;

public class TutorialTriggerPacket extends TextPacket {

}

/*
 * Packet whose only payload is one public job id string, with no behavior.
 */
package com.elvovel.voidspace.shared.communication.packets;

import com.elvovel.networking.framework.communication.packets.AbstractPacket;

public class CommandCancelPacket extends AbstractPacket {

    public String jobId;

}

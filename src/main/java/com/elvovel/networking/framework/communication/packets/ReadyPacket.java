/*
 * Text packet marked as an initialization packet, adding a public int sync index that defaults to
 * 0.
 */
package com.elvovel.networking.framework.communication.packets;

import com.elvovel.networking.framework.communication.InitializationPacket;

public class ReadyPacket extends TextPacket implements InitializationPacket {
    public int syncIndex;

}

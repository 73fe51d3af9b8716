/*
 * Text packet tagged with the DebugPacket interface; it adds no fields or methods.
 */
package com.elvovel.networking.framework.communication.packets;

import com.elvovel.networking.framework.communication.DebugPacket;

public class DebugInfoPacket extends TextPacket implements DebugPacket {
}

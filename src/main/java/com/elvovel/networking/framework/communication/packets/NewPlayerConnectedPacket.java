/*
 * Text packet subclass that adds no fields or methods.
 */
package com.elvovel.networking.framework.communication.packets;

public class NewPlayerConnectedPacket extends TextPacket {

}

package com.elvovel.networking.framework.communication.packets;

public class ResyncPacket extends TextPacket {

}

/*
 * Packet with one public string field, triggeredTutorial, and no logic of its own.
 */
package com.elvovel.networking.framework.communication.packets;

import com.elvovel.networking.framework.communication.Packet;

public class TutorialPacket extends AbstractPacket implements Packet {

    public String triggeredTutorial;

}

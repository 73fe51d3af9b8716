/*
 * Plain packet with three public string fields and no behaviour of its own.
 */
package com.elvovel.networking.framework.communication.packets;

public class CurrencyPacket extends AbstractPacket {
	public String charID;
	public String name;
	public String image;
}

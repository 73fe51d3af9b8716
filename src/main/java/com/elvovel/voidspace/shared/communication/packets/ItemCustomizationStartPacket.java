/*
 * Packet carrying a UPObjectReference and a Long token id through private fields with plain
 * getters and setters.
 */
package com.elvovel.voidspace.shared.communication.packets;

import com.elvovel.networking.framework.communication.Packet;
import com.elvovel.networking.framework.communication.packets.AbstractPacket;
import com.elvovel.networking.framework.types.UPObjectReference;

public class ItemCustomizationStartPacket extends AbstractPacket implements Packet {

	private UPObjectReference objectRef;
	/**
	 * Boxed Long, so the token id stays null until setTokenId is called rather than defaulting to
	 * zero.
	 */
	private Long tokenId;

	public UPObjectReference getObjectRef() {
		return objectRef;
	}

	public void setObjectRef(UPObjectReference objectRef) {
		this.objectRef = objectRef;
	}
	
	public Long getTokenId() {
		return tokenId;
	}

	public void setTokenId(Long tokenId) {
		this.tokenId = tokenId;
	}

}

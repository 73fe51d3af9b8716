/*
 * Packet carrying an FOWCell with its super-cell X and Y coordinates as longs, a character id, and
 * one of three FOWStatus values.
 */
package com.elvovel.voidspace.shared.communication.packets;

import com.elvovel.database.framework.shared.FOWCell;
import com.elvovel.networking.framework.communication.packets.AbstractPacket;

public class FOWCellPacket extends AbstractPacket {

	public enum FOWStatus {
		ENTERED, LEFT, LOADED
	}

	public String charId;

	public FOWCell fowCell;
	public long superCellX;
	public long superCellY;
	public FOWStatus status;

}

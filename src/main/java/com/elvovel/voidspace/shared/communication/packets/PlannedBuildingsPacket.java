/*
 * Packet carrying a list of PlannedBuildingData entries in one public field; the list is null
 * until assigned.
 */
package com.elvovel.voidspace.shared.communication.packets;

import com.elvovel.networking.framework.communication.packets.AbstractPacket;
import com.elvovel.voidspace.shared.services.building.PlannedBuildingData;

import java.util.List;

public class PlannedBuildingsPacket extends AbstractPacket {

	public List<PlannedBuildingData> plannedBuildings;

}

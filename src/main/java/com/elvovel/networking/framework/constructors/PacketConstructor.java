/*
 * Builds CreateObjectPacket results from object constructs by wrapping each object in a
 * ConstructedCreateObjectPacket and taking universe ticks from the given simulator; all tree
 * walking and linking comes from Constructor.
 */
package com.elvovel.networking.framework.constructors;

import com.elvovel.networking.framework.communication.packets.CreateObjectPacket;
import com.elvovel.networking.framework.constructs.ObjectConstruct;
import com.elvovel.networking.framework.types.Simulator;

public class PacketConstructor extends Constructor<CreateObjectPacket> {
	private final Simulator simulator;

	public PacketConstructor(Simulator simulator) {
		this.simulator = simulator;
	}

	@Override
	protected long getUniverseTick(int tick) {
		return simulator.getUniverseTick(tick);
	}

	@Override
	protected ConstructedCreateObjectPacket createObject(String uid, ObjectConstruct construct, String creatorUid,
			int tick) {
		return new ConstructedCreateObjectPacket(uid, construct, creatorUid, tick);
	}
}

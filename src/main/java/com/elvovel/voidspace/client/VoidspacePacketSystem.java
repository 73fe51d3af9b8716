/*
 * Routes outgoing packets either to the socket connection or, in single player mode, to a local
 * handler. In single player mode the only packet that has any effect is the ReadyPacket, which is
 * forwarded to the game client's single player handler; send also refuses to write to the socket.
 */
package com.elvovel.voidspace.client;

import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.networking.framework.communication.Packet;
import com.elvovel.networking.framework.communication.PacketSystem;
import com.elvovel.networking.framework.communication.packets.ReadyPacket;

import java.io.IOException;

@SuppressWarnings("rawtypes")
class VoidspacePacketSystem extends PacketSystem{

	/**
	 * Both fields are fixed at construction, so the mode cannot change for the lifetime of this
	 * packet system.
	 */
	final VoidspaceClientConnection connection;
	final boolean singlePlayerMode;

	VoidspacePacketSystem(VoidspaceClientPacketHandler ph, VoidspaceClientConnection connection, boolean singlePlayerMode){
		super(ph);
		this.connection = connection;
		this.singlePlayerMode = singlePlayerMode;
	}

	@Override
	public void sendPacket(Packet p){
		if(singlePlayerMode){
			// In single player mode only the ready packet is handled locally; everything else is dropped
			if(p instanceof ReadyPacket){
				// The handler passed to the constructor is typed VoidspaceClientPacketHandler, so
				// this cast matches what the superclass stored.
				VoidspaceClientPacketHandler cl = (VoidspaceClientPacketHandler)packetHandler;
				GameClient gc = cl.getGameClient();
				gc.getSinglePlayerHandler().onReady();
			}
		}else{
			super.sendPacket(p);
		}
	}

	@Override
	protected void send(SerializedDataList message){
		// Second guard: even if serialization reaches this method in single player mode, nothing
		// is written to the socket.
		if(singlePlayerMode) return;
		try{
			// Every socket message produced here starts with the letter p followed by the
			// serialized packet data.
			connection.sendSocketMessage("p" + message.getSerializedData());
		}catch(IOException ex){
			// send cannot declare IOException, so a socket failure is rethrown unchecked and
			// propagates to whoever sent the packet.
			throw new IllegalStateException(ex);
		}
	}
}

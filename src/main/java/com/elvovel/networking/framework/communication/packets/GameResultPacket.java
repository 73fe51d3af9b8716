/*
 * Packet reporting a place and two lists of player identifiers, one for eliminated players and one
 * for those still alive.
 */
package com.elvovel.networking.framework.communication.packets;

import com.elvovel.networking.framework.communication.Packet;

import java.util.List;

public class GameResultPacket extends AbstractPacket implements Packet {
	private int place;
	private List<String> playersEliminated;
	private List<String> playersAlive;
	
	public int getPlace() {
		return place;
	}

	public void setPlace(int place) {
		this.place = place;
	}
	
	/**
	 * Returns the stored list itself, so a caller's changes to it show in the packet.
	 */
	public List<String> getPlayersAlive(){
		return this.playersAlive;
	}
	
	public void setPlayersAlive(List<String> playersAlive) {
		this.playersAlive = playersAlive;
	}
	
	public List<String> getPlayersEliminated(){
		return this.playersEliminated;
	}
	
	public void setPlayersEliminated(List<String> playersEliminated) {
		this.playersEliminated = playersEliminated;
	}
}

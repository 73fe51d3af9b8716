/*
 * Packets carrying an Integer tick and ordering data, comparable to one another; PacketParser
 * shifts ticks through adjustTick.
 */
package com.elvovel.networking.framework.communication;

public interface TimelinedPacket extends Packet, Comparable<TimelinedPacket> {

    int getBaseOrderNumber();

    Integer getTick();

    void adjustTick(int tickAdjustment);

    void setTick(Integer tick);

    void addProcessing();

    int getNumberOfProcessings();

    String getOrderString();

}

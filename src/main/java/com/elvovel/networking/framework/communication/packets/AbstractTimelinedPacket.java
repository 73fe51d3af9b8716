/*
 * Base for packets placed on a timeline. Each carries a tick, a count of successful processings,
 * and a sort key made of a per-subclass base order number plus an order string. processNow counts
 * a processing only when the handler reports the packet as handled.
 */
package com.elvovel.networking.framework.communication.packets;

import com.elvovel.networking.framework.communication.TimelinedPacket;

public abstract class AbstractTimelinedPacket extends AbstractPacket implements TimelinedPacket {
    private String orderString;

    protected int processings;//number of times the packet has been processed
    protected Integer tick;

    @Override
    public Integer getTick() {
        return tick;
    }

    @Override
    public abstract int getBaseOrderNumber();

    public String getOrderString() {
        return orderString;
    }

    @Override
    public void setTick(Integer tick) {
        this.tick = tick;
    }

    @Override
    public void adjustTick(int tickShift) {
        // tick is an Integer, so shifting a packet whose tick was never set throws
        // NullPointerException on unboxing.
        tick = tick + tickShift;
    }

    @Override
    public void addProcessing() {
        processings++;
    }

    @Override
    public int getNumberOfProcessings() {
        return processings;
    }

    @Override
    public boolean processNow() {
        boolean handled = super.processNow();

        if (handled)
            addProcessing();
        return handled;
    }

    public void setOrderString(String orderString) {
        this.orderString = orderString;
    }

    @Override
    public int compareTo(TimelinedPacket o) {
        if (!(o instanceof AbstractTimelinedPacket))
            throw new IllegalArgumentException();

        // Packets sort by base order number first. For example, a CreateObjectPacket (0) comes
        // before an UpdateFieldPacket (50), which comes before an EventPacket (900).
        int baseNumberComparison = this.getBaseOrderNumber() - o.getBaseOrderNumber();
        if (baseNumberComparison != 0)
            return baseNumberComparison;

        // Ties fall to String.compareTo on the order strings; if this packet's order string is
        // null, a NullPointerException is thrown.
        return this.getOrderString().compareTo(o.getOrderString());
    }

}

/*
 * Initialization packet carrying a lobby timer value, built through two static factory methods.
 */
package com.elvovel.networking.framework.communication.packets;

import com.elvovel.networking.framework.communication.InitializationPacket;
import com.elvovel.networking.framework.communication.Packet;

public class LobbyTimerPacket extends AbstractPacket implements Packet, InitializationPacket {
    /**
     * newDisableTimerPacket stores this sentinel in time in place of a remaining duration, so the
     * one field carries both cases.
     */
    public static final long MANUAL_TIMER_CLEAR = -947234L;

    private long time;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public static LobbyTimerPacket newDisableTimerPacket() {
        LobbyTimerPacket packet = new LobbyTimerPacket();
        packet.setTime(MANUAL_TIMER_CLEAR);
        return packet;
    }

    /**
     * Stores timeLeft unchanged; a value equal to MANUAL_TIMER_CLEAR cannot be told apart from a
     * disable packet.
     */
    public static LobbyTimerPacket newTimerPacket(long timeLeft) {
        LobbyTimerPacket packet = new LobbyTimerPacket();
        packet.setTime(timeLeft);
        return packet;
    }

}

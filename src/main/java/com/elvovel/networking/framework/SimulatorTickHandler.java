package com.elvovel.networking.framework;

import com.elvovel.networking.framework.communication.TimelinedPacket;

/**
 * This is a handler for simulator lifecycle events.
 */
public interface SimulatorTickHandler {
    /**
     * Each lifecycle callback receives the tick number it targets.
     */
    void onBeforeTick(int targetTickNumber);

    void onAfterTick(int targetTickNumber);

    void onReprocessing(int targetTickNumber);

    void onPacket(TimelinedPacket packet);
}

/*
 * Checks that merging change records with addData keeps all their fired system events. Two records
 * are merged into an empty one; each holds one HitEvent on the same ship, fired at processing
 * index 0 and 1. The result must hold two fired events, so events with the same target are not
 * collapsed into one.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.networking.framework.systems.events.SystemEvent;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Change records of several ticks folded into one, as the server does before a sync.
 */
public class ObjectChangeDataTest {

    private static final UPObjectReference SHIP = new UPObjectReference("Ship");

    static class HitEvent extends SystemEvent<HitEvent> {
    }

    /**
     * Builds a record for SHIP with one HitEvent fired at the given processing index.
     */
    private static ObjectChangeData firedOnce(int processingEventIndex) {
        HitEvent event = new HitEvent();
        event.setTarget(SHIP);
        ObjectChangeData data = new ObjectChangeData(SHIP);
        data.addFiredSystemEvent(event, processingEventIndex);
        return data;
    }

    @Test
    public void mergingKeepsTheFiredEventsOfEveryRecord() {
        ObjectChangeData merged = new ObjectChangeData(SHIP);
        merged.addData(firedOnce(0));
        merged.addData(firedOnce(1));

        assertEquals(2, merged.firedSystemEvents.size());
    }
}

/*
 * Pairs an object construct with a tick for a test; the construct is checked for null when the
 * entry is built, the tick is not checked.
 */
package com.elvovel.networking.testing;

import com.elvovel.common.shared.util.Dev;
import com.elvovel.networking.framework.constructs.ObjectConstruct;

public class ObjectPacketTestEntry {

    final int actualTick;
    final ObjectConstruct objectConstruct;

    public ObjectPacketTestEntry(int actualTick, ObjectConstruct objectConstruct) {
        this.actualTick = actualTick;
        this.objectConstruct = Dev.checkNotNull(objectConstruct);
    }
}

/*
 * Receives each tick's per-object changes, and a notice when reprocessing restarts.
 */
package com.elvovel.networking.framework.types;

import java.util.Map;

public interface FieldChangeListener {
    void handleTickChanged(int tick, Map<UPObjectReference, ObjectChangeData> tickChanges);
    void onReprocessing(int restoredTick);
}

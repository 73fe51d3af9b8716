/*
 * Tracks whether an object has changed since its last snapshot with a CLEAN/DIRTY field that
 * starts CLEAN. A MarkDirty network event sets it to DIRTY, and nothing in this class sets it back
 * to CLEAN.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.types.NetworkEventType0Args;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler0Args;
import com.elvovel.networking.framework.types.UPAspect;

public final class SnapshotMarkerAspect extends UPAspect<SnapshotMarkerAspect> {

    public static final NetworkEventType0Args EVENTTYPE_MarkDirty = new NetworkEventType0Args();

    public final SimpleField<SnapshotStatus> FIELD_SnapshotStatus = new SimpleField<>(this, SnapshotStatus.class, SnapshotStatus.CLEAN);

    private final StaticEventHandler0Args HANDLER_MarkDirty = new StaticEventHandler0Args(this) {
        @Override
        public void call() {
            // setIfDifferent skips the write when the field is already DIRTY, so MarkDirty events
            // after the first change nothing.
            FIELD_SnapshotStatus.setIfDifferent(SnapshotStatus.DIRTY);
        }
    };


    public SnapshotMarkerAspect(Simulator simulator) {
        super(simulator);
    }

    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();

        subscribeStatic(EVENTTYPE_MarkDirty, HANDLER_MarkDirty);
    }

    public enum SnapshotStatus {
        CLEAN,
        DIRTY
    }
}

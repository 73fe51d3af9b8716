/*
 * Aspect that keeps a list of target objects and fires EVENTTYPE_SectorGridChanged at each one
 * whenever its own sector grid changes. register and unregister maintain the target list, and
 * getSectorGridBuckets places the aspect in the "ALERT_RECEIVER" bucket.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.types.UPList;
import com.elvovel.networking.framework.aspects.SectorGridAwareBaseAspect;
import com.elvovel.networking.framework.types.ListField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler0Args;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;

public class WatcherAspect extends SectorGridAwareBaseAspect<WatcherAspect> {
    private final ListField<UPObjectReference> FIELD_Targets = new ListField<>(this, UPObjectReference.class);
    /**
     * Reads the current target list when the event arrives and fires one event per target.
     */
    private final StaticEventHandler0Args HANDLER_SectorGridChanged = new StaticEventHandler0Args(this) {
        @Override
        public void call() {
            for (UPObjectReference target : FIELD_Targets.get()) {
                fireEvent(target, UPPhysicalCoreAspect.EVENTTYPE_SectorGridChanged);
            }
        }
    };

    public WatcherAspect(Simulator simulator) {
        super(simulator);
    }

    @Override
    public String[] getSectorGridBuckets() {
        return new String[] { "ALERT_RECEIVER" };
    }

    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();

        subscribeStatic(UPPhysicalCoreAspect.EVENTTYPE_SectorGridChanged, HANDLER_SectorGridChanged);
    }

    public void register(UPObjectReference target) {
        // This object is never added to its own list, so the handler never fires the event back
        // onto itself. Duplicates are ignored, so each target gets one event per change.
        if (getObjectReference().equals(target)) {
            return;
        }

        UPList<UPObjectReference> list = FIELD_Targets.get();

        if (list.contains(target)) {
            return;
        }

        list.add(target);
        // The mutated list is written back through the field so the change is stored.
        FIELD_Targets.set(list);
    }

    public void unregister(UPObjectReference target) {
        UPList<UPObjectReference> list = FIELD_Targets.get();
        // Removing a target that is not in the list leaves it unchanged, but the list is still
        // written back.
        list.remove(target);

        FIELD_Targets.set(list);
    }
}

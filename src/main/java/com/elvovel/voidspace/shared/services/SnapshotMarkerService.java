package com.elvovel.voidspace.shared.services;

import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.shared.aspects.SnapshotMarkerAspect;

/**
 * Marks the top-level parent of an aspect's object as dirty so that parent is snapshotted. Only
 * runs off the client.
 */
public class SnapshotMarkerService extends Service {

    public SnapshotMarkerService(Simulator simulator) {
        super(simulator);
    }

    public void markForSnapshot(UPAspect<?> aspect) {
        // Clients never fire the mark, so marking happens only on the non-client side.
        if (UPUtils.isClient()) return;

        var localObj = aspect.getObject();
        var tags = TypeAccessHelper.getTags(localObj);
        if (tags.contains("snapshot")) return; // if this is a snapshot object already, no need to mark the parent object

        // Find the top-level parent for this object; If it's already tagged, do nothing; Otherwise mark it
        UPObjectReference topParentRef = localObj.getCoreAspect().getTopParentObject();
        UPObject topParent = TypeAccessHelper.getObject(topParentRef, simulator, false);
        // If the top parent can't be resolved, nothing is marked.
        if (topParent == null) return;
        var parentTags = TypeAccessHelper.getTags(topParent);
        if (parentTags.contains("snapshot")) return;

        // Only parents that carry SnapshotMarkerAspect receive the MarkDirty event; other parents
        // are skipped silently.
        if (!topParent.hasAspect(SnapshotMarkerAspect.class)) {
            return;
        }

        fireEvent(topParentRef, SnapshotMarkerAspect.EVENTTYPE_MarkDirty);
    }
}

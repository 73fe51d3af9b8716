/*
 * A batch of changes for one game at one tick: the updated game objects and the uids of destroyed
 * generated and new objects, tagged with an aspect definition hash.
 */
package com.elvovel.database.framework.shared;

import com.elvovel.vsdata.shared.objects.UPGameObject;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class SnapshotWriteData {
    public long gameId;
    public long tick;
    public String aspectDefinitionHash;
    public List<UPGameObject> updatedGameObjects;
    public List<String> destroyedGeneratedUids;
    public List<String> destroyedNewUids;

    /**
     * Unlike isEmpty, this reads all three list sizes directly, so it needs every list to be
     * non-null.
     */
    public String reportCounts() {
        return
                "updated=" + updatedGameObjects.size()
                        + ", destroyedNew=" + destroyedNewUids.size()
                        + ", and destroyedGenerated=" + destroyedGeneratedUids.size();
    }

    /**
     * A null list counts as empty; the batch is empty only when none of the three lists holds an
     * element.
     */
    public boolean isEmpty() {
        if (updatedGameObjects != null && !updatedGameObjects.isEmpty())
            return false;

        if (destroyedGeneratedUids != null && !destroyedGeneratedUids.isEmpty())
            return false;

        if (destroyedNewUids != null && !destroyedNewUids.isEmpty())
            return false;

        return true;
    }
}

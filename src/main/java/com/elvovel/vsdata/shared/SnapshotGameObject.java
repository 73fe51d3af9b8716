package com.elvovel.vsdata.shared;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.gefcommon.shared.elements.GameObject;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializedDataMap;

import java.util.Set;

/**
 * A game object as stored in a snapshot of the simulation: besides its aspects it carries its
 * running events and event subscriptions (ticks relative to the universe start), when and by whom
 * it was created, whether it is destroyed, its location and its tags.
 */
public interface SnapshotGameObject<K> extends GameObject<K> {
    SerializedDataList getRunningEvents();

    SerializedDataMap<String, SerializedDataList> getEventSubscriptions();

    Long getCreationTick();

    String getCreatorUid();

    boolean isDestroyed();

    UPVector getActualLocation();

    Set<String> getTags();
}

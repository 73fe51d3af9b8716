package com.elvovel.networking.framework.types;

import com.elvovel.html5engine.shared.ActionIconData;

import java.util.Collection;

/**
 * One icon is chosen for the whole collection of targets, not one per target.
 */
public interface TargetIconMapper {

    /**
     * Run the mapper and return an {@link ActionIconData}
     *
     * @param simulator The simulator to run on
     * @param watcherCollection TargetWatcherCollection to run against
     * @param targets UPObject targets to map against
     */
    ActionIconData getIconForTargets(Simulator simulator, TargetWatcherCollection watcherCollection, Collection<UPObjectReference> targets);
}

package com.elvovel.voidspace.client.inputs;

import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.TargetWatcherCollection;
import com.elvovel.networking.framework.types.UPObjectReference;

import java.util.Collection;

/**
 * Maps target references to an icon given as a String, from the raw simulator and watcher
 * collection rather than a resolution context.
 */
public interface LiteTargetIconMapper {
    String getIconForTargets(Simulator simulator, TargetWatcherCollection watchers, Collection<UPObjectReference> targets);
}

package com.elvovel.voidspace.client.inputs;

import com.elvovel.html5engine.shared.ActionIconData;
import com.elvovel.networking.framework.types.UPObjectReference;

import java.util.Collection;

/**
 * Icon mapper that resolves the action icon for the given targets through a target resolution context.
 */
public interface AdvancedIconMapper {
    /**
     * Lookups made through the context register hooks and monitors with the caller's watcher
     * collection.
     */
    ActionIconData getIconForTargets(TargetResolutionContext executionContext, Collection<UPObjectReference> targets);
}

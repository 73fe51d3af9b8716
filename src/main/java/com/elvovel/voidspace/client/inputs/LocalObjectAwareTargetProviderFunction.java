package com.elvovel.voidspace.client.inputs;

import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;

import java.util.Collection;

/**
 * Like TargetProviderFunction, but also receives the pre-selection already resolved to a UPObject.
 * Returning null marks the command as not executable.
 */
public interface LocalObjectAwareTargetProviderFunction {

    /**
     * Logic for target selection.
     *
     * @param executionContext Provides access to objects that we might want to select
     * @param preSelection     The pre-selected UPObject provided as reference.
     * @return A collection with objects that can be acted upon, or NULL, if this command can't be executed.
     */
    Collection<UPObjectReference> resolve(TargetResolutionContext executionContext, UPObject preSelection);

}

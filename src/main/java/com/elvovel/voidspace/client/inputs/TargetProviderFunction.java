package com.elvovel.voidspace.client.inputs;

import com.elvovel.networking.framework.types.UPObjectReference;

import java.util.Collection;

/**
 * Only reads made through the context's overridden accessors register watchers. Reads made through
 * its simulator register nothing.
 */
public interface TargetProviderFunction {

    /**
     * Logic for target selection.
     *
     * @param executionContext Provides access to objects that we might want to select
     * @return A collection with objects that can be acted upon, or NULL, if this command can't be executed.
     */
    Collection<UPObjectReference> resolve(TargetResolutionContext executionContext);

}

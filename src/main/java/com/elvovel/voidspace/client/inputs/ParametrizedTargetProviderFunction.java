package com.elvovel.voidspace.client.inputs;

import com.elvovel.networking.framework.types.UPObjectReference;

import java.util.Collection;

/**
 * Target provider that receives one typed argument in addition to the resolution context.
 */
public interface ParametrizedTargetProviderFunction<A> {

    /**
     * Logic for target selection.
     *
     * @return A collection with objects that can be acted upon, or NULL, if this command can't be executed.
     */
    Collection<UPObjectReference> resolve(TargetResolutionContext executionContext, A arg1);

}

package com.elvovel.networking.framework.constructs;

import java.util.Set;

/**
 * Blueprint for one object: an identity used by references, an optional uid and its aspects.
 */
public interface ObjectConstruct
{
    /**
     * Direct links point at objects through this reference, not through the uid.
     */
    public ObjectConstructReference getReference();

    public Set<AspectConstruct<?>> getAspects();

    /**
     * This method should return a simple digit sequence unique to within the current construction block.
     * Other uid's can reference individual objects in the block to create relationships between objects.
     * It only matters that a uid be unique within the current context block, not the global context.
     */
    public String getUid();
}

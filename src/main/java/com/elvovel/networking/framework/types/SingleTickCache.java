package com.elvovel.networking.framework.types;

/** A cache that exists only for the duration of a single simulator tick */
public class SingleTickCache<T> extends Cache<T> {

    public SingleTickCache(UPAspect aspect) {
        super(aspect);
    }

    @Override
    public boolean isSet() {
        // Set only if written during the object's current tick. A later tick makes it stale
        // without any clearing, and a null lastChangeTick means it was never written.
        return this.lastChangeTick != null && this.lastChangeTick.intValue() == aspect.getSimulator().getContext().getTick(aspect.object);
    }
}

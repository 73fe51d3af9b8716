/*
 * Records the tick of the last change, read from the simulator context for the aspect's object,
 * and treats the cache as set only while that tick is not after the current tick.
 */
package com.elvovel.networking.framework.types;

public abstract class CacheBase implements ClearableCache {

    protected Integer lastChangeTick;
    protected final UPAspect<?> aspect;
    protected final int index;

    protected CacheBase(UPAspect<?> aspect) {
        this.aspect = aspect;
        this.index = aspect.register(this);
    }

    @Override
    public void clear() {
        lastChangeTick = null;
    }

    protected void onChange() {
        lastChangeTick = aspect.getSimulator().getContext().getTick(aspect.object);
    }

    /**
     * A stored tick later than the current one, such as 12 against a current tick of 10, makes the
     * cache read as unset.
     */
    public boolean isSet() {
        return lastChangeTick != null &&
            lastChangeTick <= aspect.getSimulator().getContext().getTick(aspect.object);
    }
}

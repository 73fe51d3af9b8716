package com.elvovel.networking.framework.types;

/**
 * A cache registered with its aspect, which can be cleared.
 */
public interface ClearableCache {

    /**
     * Called to drop the cached value; CacheBase resets its change tick here.
     */
    void clear();

}

package com.elvovel.networking.framework.utils;

import com.elvovel.common.shared.callable.ReturningCallable0Args;

/**
 * Generic tick-based cache
 */
public class TickCache<T> {

    private int tick;
    private T value;
    private boolean set = false;

    /**
     * @return Returns the cached value, first generating it with the generator iff the cache isn't
     * up to the provided tick.
     */
    public T get(int tick, ReturningCallable0Args<T> generator) {
        // Regenerates when the tick differs or nothing is cached. The set flag keeps a cleared
        // cache from treating tick 0 as a hit.
        if (this.tick != tick || !this.set) {
            // Generate the value
            this.value = generator.call();
            this.tick = tick;
            this.set = true;
        }
        return this.value;
    }

    /**
     * Will return null if not set.
     */
    public T get(int tick) {
        if (this.tick != tick || !this.set) {
            // A stale value is discarded here, so later calls with the old tick also get null.
            this.set = false;
            this.value = null;
        }
        return this.value;
    }

    public void set(int tick, T value) {
        this.tick = tick;
        this.value = value;
        this.set = true;
    }

    public void clear() {
        // set is false, so tick 0 here never counts as cached.
        this.tick = 0;
        this.value = null;
        this.set = false;
    }


}

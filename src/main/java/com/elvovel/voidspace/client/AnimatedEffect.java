package com.elvovel.voidspace.client;

/**
 * Effects are meant to be reset through clear() and reused, not reallocated.
 */
public interface AnimatedEffect {
/** Initializes the effect's state.  Expected to re-use existing resources without allocating new ones */
    public void clear();

    public boolean isFinished();
}

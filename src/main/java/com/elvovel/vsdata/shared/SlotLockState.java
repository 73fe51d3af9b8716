package com.elvovel.vsdata.shared;

/**
 * OPEN slots accept items, LOCKED slots are shown but closed, INVISIBLE slots are neither shown
 * nor usable. Each state says whether an item may be connected to, or disconnected from, the slot.
 */
public enum SlotLockState {
    OPEN(true, true),
    LOCKED(false, false),
    INVISIBLE(false, false);

    public final boolean allowConnect;
    public final boolean allowDisconnect;

    SlotLockState(boolean allowConnect, boolean allowDisconnect) {
        this.allowConnect = allowConnect;
        this.allowDisconnect = allowDisconnect;
    }
}

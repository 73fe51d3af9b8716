package com.elvovel.vsdata.shared;

/**
 * OPEN slots accept items, LOCKED slots are shown but closed, INVISIBLE slots are neither shown
 * nor usable.
 */
public enum SlotLockState {
    OPEN,
    LOCKED,
    INVISIBLE
}

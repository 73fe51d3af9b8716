package com.elvovel.voidspace.shared.aspects;

/**
 * ActiveInventionGraphics treats only IDLE specially. Any other state keeps it on the per-frame
 * graphics hook, refreshing the invention UI after each change.
 */
public enum ActiveInventionState {

    /**
     * ActiveInvention is 'offline' when no invention working
     */
    IDLE,

    /**
     * ActiveInvention is 'online' when invention is working
     */
    WORKING,

    /**
     * ActiveInvention is 'paused' when invention requires at least one subselection
     */
    REQUIRE_SELECTION,

    /**
     * ActiveInvention is paused with a 'blocking' error from which the invention CANNOT produce the requested item
     */
    ERROR,

    /**
     * The invention is waiting to be finalized
     */
    WAIT_FOR_COMPLETION,

    /**
     * ActiveInvention is 'paused' when invention is active and the character is too far away
     */
    ACTIVE_WAITING_FOR_CHARACTER,

    /**
     * ActiveInvention is 'paused' when invention is sleeping and the character is too far away
     */
    SLEEP_WAITING_FOR_CHARACTER,

    /**
     * ActiveInvention is 'paused' when invention has a temporary error that waits for correction
     */
    TEMP_ERROR_WAITING_FOR_CORRECTION
}

package com.elvovel.gamecomponents.client.windows;

/**
 * Placement rule for a control relative to its window and the previous control.
 */
public enum Position {
    /**
     * Position control anywhere inside window.
     */
    WINDOW,
    /**
     * Position control on a new line.
     */
    NEW_LINE,
    /**
     * Position control right after previous control.
     */
    SAME_LINE
}

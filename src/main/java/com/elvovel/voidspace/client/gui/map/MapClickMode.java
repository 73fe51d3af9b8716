package com.elvovel.voidspace.client.gui.map;

/**
 * Modes that map click actions can dispatch to
 */
public enum MapClickMode
{
    /**
     * DEFAULT is the mode that MapControls.resetClickMode restores.
     */
    DEFAULT, WAYPOINT, MARKER;
}

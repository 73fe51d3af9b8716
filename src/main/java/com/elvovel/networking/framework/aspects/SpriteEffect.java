/*
 * Visual effect applied to a sprite; SpriteAspect defaults to NORMAL.
 */
package com.elvovel.networking.framework.aspects;

public enum SpriteEffect {

    NORMAL,
    INFECTED,
    BUILDING_MARKER,
    INVENTION_OBJECT;
}

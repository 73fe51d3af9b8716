/*
 * The focus-type values OBJECTS_CREATE, FOCUS_MODIFY, FOCUS_REPLACE and DESIGN_ONLY.
 */
package com.elvovel.database.framework.server.commands.simple;

public enum InventionFocusType {
    OBJECTS_CREATE,
    FOCUS_MODIFY,
    FOCUS_REPLACE,
    DESIGN_ONLY
}

/*
 * Declares the game's permission constants on top of the framework's Permissions, each identified
 * by a string key.
 */
package com.elvovel.voidspace.shared;

import com.elvovel.networking.framework.Permission;
import com.elvovel.networking.framework.Permissions;

public class VoidspacePermissions extends Permissions {

    /* Shared permissions */
    public static final Permission CONTROL = new Permission("ENTER_CONTROL");
    public static final Permission ENTER_CABIN = new Permission("ENTER_CABIN");
    public static final Permission SHOW_EQUIPMENT = new Permission("SHOW_EQUIP");
    public static final Permission ACCESS_EQUIPMENT = new Permission("ACCESS_EQUIP");

}

/*
 * Declares fixed permission sets built from VoidspacePermissions constants, each one nested inside
 * the next. CABIN_ONLY grants cabin entry. CABIN_INVENTORY adds inventory access. CABIN_EQUIP adds
 * showing and accessing equipment. CONTROL_SHIP adds control. FULL_ACCESS adds re-keying on top of
 * that. The sets are static and final, so every user shares the same instances.
 */
package com.elvovel.voidspace.shared;

import com.elvovel.networking.framework.PermissionSet;

public class PermissionSets  {

    /**
     * This is the only set that contains RE_KEY, so it alone allows re-keying.
     */
    public static final PermissionSet FULL_ACCESS = new PermissionSet(
            VoidspacePermissions.CONTROL,
            VoidspacePermissions.ENTER_CABIN,
            VoidspacePermissions.ACCESS_INVENTORY,
            VoidspacePermissions.ACCESS_INVENTORY,
            VoidspacePermissions.SHOW_EQUIPMENT,
            VoidspacePermissions.ACCESS_EQUIPMENT,
            VoidspacePermissions.RE_KEY
    );

    public static final PermissionSet CABIN_ONLY = new PermissionSet(
            VoidspacePermissions.ENTER_CABIN
    );

    public static final PermissionSet CABIN_INVENTORY = new PermissionSet(
            VoidspacePermissions.ENTER_CABIN,
            VoidspacePermissions.ACCESS_INVENTORY,
            VoidspacePermissions.ACCESS_INVENTORY
    );

    public static final PermissionSet CABIN_EQUIP = new PermissionSet (
            VoidspacePermissions.ENTER_CABIN,
            VoidspacePermissions.ACCESS_INVENTORY,
            VoidspacePermissions.ACCESS_INVENTORY,
            VoidspacePermissions.SHOW_EQUIPMENT,
            VoidspacePermissions.ACCESS_EQUIPMENT
    );

    /**
     * This set holds the same permissions as FULL_ACCESS except RE_KEY, so a holder can control
     * the ship but not re-key it.
     */
    public static final PermissionSet CONTROL_SHIP = new PermissionSet(
            VoidspacePermissions.CONTROL,
            VoidspacePermissions.ENTER_CABIN,
            VoidspacePermissions.ACCESS_INVENTORY,
            VoidspacePermissions.ACCESS_INVENTORY,
            VoidspacePermissions.SHOW_EQUIPMENT,
            VoidspacePermissions.ACCESS_EQUIPMENT
    );

}

/*
 * Holds a list of Permission values and checks membership with contains, so a match depends on
 * Permission equality.
 */
package com.elvovel.networking.framework;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class PermissionSet {

    public List<Permission> permissions;

    public PermissionSet() {}

    public PermissionSet(List<Permission> permissions) {
        this.permissions = permissions;
    }

    public PermissionSet(Permission... permissions) {
        // Removes duplicates through a HashSet, so the order of the given permissions is not kept.
        this.permissions = new ArrayList<>(new HashSet<>(Arrays.asList(permissions)));
    }

    public boolean matches(Permission permission) {
        // A null list matches nothing.
        return permissions != null && permissions.contains(permission);
    }

}

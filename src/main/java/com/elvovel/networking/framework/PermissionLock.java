/*
 * Decides whether a given PermissionKeySet opens it.
 */
package com.elvovel.networking.framework;

public interface PermissionLock {
    boolean matches(PermissionKeySet permissionKeySet);
}

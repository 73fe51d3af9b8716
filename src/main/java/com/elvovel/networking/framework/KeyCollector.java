/*
 * Receives PermissionKey registrations under a name, one call per key.
 */
package com.elvovel.networking.framework;

public interface KeyCollector {

    void registerKey(String name, PermissionKey key);

}

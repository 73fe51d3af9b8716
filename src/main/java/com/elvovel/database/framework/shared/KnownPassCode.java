/*
 * Read-only view of a known pass code: a key id and a name.
 */
package com.elvovel.database.framework.shared;

public interface KnownPassCode {
    String getKeyId();
    String getName();
}

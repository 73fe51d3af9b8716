/*
 * The three modes an order definition can be in.
 */
package com.elvovel.database.framework;

public enum OrderDefMode {
    LIVE,
    TEST,
    INACTIVE,
}

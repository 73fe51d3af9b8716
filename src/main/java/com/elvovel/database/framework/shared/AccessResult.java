package com.elvovel.database.framework.shared;

/**
 * User demo status and access result.
 */
public enum AccessResult {
    /**
     * hasAccess is true for GRANTED and DEMO only.
     */
    GRANTED(true),
    DENIED(false),
    DEMO(true),
    DEMO_EXPIRED(false);


    public final boolean hasAccess;

    AccessResult(boolean hasAccess) {
        this.hasAccess = hasAccess;
    }
}

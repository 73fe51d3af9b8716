/*
 * Lists the four states an order token can be in: NEW, APPLIED, TRANSFERRED or VOIDED.
 */
package com.elvovel.database.framework.shared;

public enum OrderTokenStatus {
    NEW,
    APPLIED,
    TRANSFERRED,
    VOIDED
}

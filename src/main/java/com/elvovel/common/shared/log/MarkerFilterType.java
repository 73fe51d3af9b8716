/*
 * Names the three results a marker filter can give.
 */
package com.elvovel.common.shared.log;

public enum MarkerFilterType {
    ACCEPT, DENY, CONTINUE
}

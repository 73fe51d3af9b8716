/*
 * Match outcomes, including a match that falls short on quantity.
 */
package com.elvovel.gefcommon.shared.elements;

public enum MatchType {
    MATCH, NO_MATCH, MATCH_INSUFFICIENT_QUANTITY
}

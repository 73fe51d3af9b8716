package com.elvovel.vsdata.shared;

/**
 * Filters an organisation listing by the asking user's membership: none (all organisations),
 * pending applications, memberships, or organisations the user administers.
 */
public enum OrgQueryMembershipType {
    NONE,
    PENDING,
    MEMBER,
    ADMIN
}

package com.elvovel.vsdata.shared;

/**
 * Searches organisations by name text, filtered by the asking user's membership.
 */
public class OrgListQuery {
    public String query;
    public OrgQueryMembershipType membershipType;

    public OrgListQuery() {
    }

    public OrgListQuery(String query, OrgQueryMembershipType membershipType) {
        this.query = query;
        this.membershipType = membershipType;
    }
}

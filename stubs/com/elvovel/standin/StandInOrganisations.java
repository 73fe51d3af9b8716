package com.elvovel.standin;

import com.elvovel.vsdata.shared.OrgListData;
import com.elvovel.vsdata.shared.OrgListQuery;

/**
 * Stand-in servers (not the game's real API server): what the stand-in game server asks of the
 * stand-in API server's in-memory organisations. Both stand-ins run in one JVM, started together;
 * the API stand-in implements this, the game stand-in reads it.
 */
public interface StandInOrganisations {

    /** The organisations the query finds, as the account sees them: what OrganizationList answers the account. */
    OrgListData list(OrgListQuery query, long accountId);
}

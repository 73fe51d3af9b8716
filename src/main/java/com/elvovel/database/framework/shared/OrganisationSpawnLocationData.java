/*
 * Plain holder that pairs a location name with an organisation's name and id.
 */
package com.elvovel.database.framework.shared;

public class OrganisationSpawnLocationData {
    public String locationName;
    public String organisationName;
    public Long   organisationId;
}

package com.elvovel.vsdata.shared;

/**
 * A review of an organisation. id keeps whatever key type the store gave it.
 */
public class OrganizationReviewData {
    public Object id;
    public String name;
    public String review;
    public Float rating;
}

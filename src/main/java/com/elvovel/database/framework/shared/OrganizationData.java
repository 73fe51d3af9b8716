/*
 * Mutable data holder for one organisation together with the current user's relation to it: public
 * profile fields, donation counters, the member, application and ban-list data, and per-user flags
 * for membership, admin and moderator. Every field is public and also has a getter. The full
 * constructor copies each argument into the field of the same name. The no-arg constructor leaves
 * references null, booleans false and numbers zero, so a caller that uses it must set fields
 * directly afterwards.
 */
package com.elvovel.database.framework.shared;

import com.elvovel.vsdata.shared.OrgMemberData;

public class OrganizationData {


    /**
     * State of the current user's relation to this organisation, as held in userMembershipState.
     */
    public enum MembershipState {
        ACTIVE, BANNED, PENDING
    };

    public String    name;
    public long      userCount;
    public String    clanTag;
    public boolean   inviteOnly;
    public String    shortDescription;
    public String    longDescription;
    public String    website;
    public boolean   listed;
    public String    bannerImage;
    public String    flagImage;
    public String    swDonationTags;
    /**
     * The two donation counters are stored exactly as given; nothing in this class ties
     * unusedDonationAmount to totalDonationAmount.
     */
    public long      totalDonationAmount;
    public long      unusedDonationAmount;

    //implicit context for this org and current user
    public OrgMemberData orgMemberData;
    /**
     * Application data and the ban list share the OrgMemberData type with the member data, so
     * which one a value represents depends only on the field or constructor argument it is passed
     * through.
     */
    public OrgMemberData orgApplicationData;
    public OrgMemberData orgBanList;

    /**
     * These flags and userMembershipState are set independently, and no code here keeps them
     * consistent with one another.
     */
    public boolean hasMembership;
    public boolean isAdmin;
    public boolean isMod;
    public MembershipState userMembershipState;

    public long orgID;


    /**
     * Parameter order does not follow field order: orgMemberData comes before hasMembership and
     * isAdmin, and orgID, orgApplicationData, userMembershipState, orgBanList and isMod come last.
     * Several booleans and longs sit side by side, so swapped arguments still compile, and callers
     * must match this signature position by position.
     */
    public OrganizationData(String name, long userCount, String clanTag, boolean inviteOnly,
                            String shortDescription, String longDescription, String website, boolean listed,
                            String bannerImage, String flagImage, String swDonationTags, long totalDonationAmount,
                            long unusedDonationAmount, OrgMemberData orgMemberData, boolean hasMembership,
                            boolean isAdmin, long orgID, OrgMemberData orgApplicationData,
                            MembershipState userMembershipState, OrgMemberData orgBanList, boolean isMod) {
        this.name = name;
        this.userCount = userCount;
        this.clanTag = clanTag;
        this.inviteOnly = inviteOnly;
        this.shortDescription = shortDescription;
        this.longDescription = longDescription;
        this.website = website;
        this.listed = listed;
        this.bannerImage = bannerImage;
        this.flagImage = flagImage;
        this.swDonationTags = swDonationTags;
        this.totalDonationAmount = totalDonationAmount;
        this.unusedDonationAmount = unusedDonationAmount;
        this.orgMemberData = orgMemberData;
        this.orgApplicationData = orgApplicationData;
        this.orgBanList = orgBanList;
        this.hasMembership = hasMembership;
        this.isAdmin = isAdmin;
        this.isMod = isMod;
        this.userMembershipState = userMembershipState;
        this.orgID = orgID;
    }

    public OrganizationData(){

    }

    public String getName() {
        return name;
    }

    public long getUserCount() {
        return userCount;
    }

    public String getClanTag() {
        return clanTag;
    }

    /**
     * The boolean getters use a get prefix, except isAdmin and isMod, whose accessor names match
     * their fields.
     */
    public boolean getInviteOnly() {
        return inviteOnly;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public String getWebsite() {
        return website;
    }

    public boolean getListed() {
        return listed;
    }

    public String getBannerImage() {
        return bannerImage;
    }

    public String getFlagImage() {
        return flagImage;
    }

    public String getSwDonationTags() {
        return swDonationTags;
    }

    public long getTotalDonationAmount() {
        return totalDonationAmount;
    }

    public long getUnusedDonationAmount() {
        return unusedDonationAmount;
    }

    public OrgMemberData getOrgMemberData() {
        return orgMemberData;
    }

    public boolean getHasMembership() {
        return hasMembership;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public long getOrgID() {
        return orgID;
    }

    public OrgMemberData getOrgApplicationData() {
        return orgApplicationData;
    }

    public MembershipState getUserMembershipState() {
        return userMembershipState;
    }

    public OrgMemberData getOrgBanList() {
        return orgBanList;
    }

    public boolean isMod() {
        return isMod;
    }
}

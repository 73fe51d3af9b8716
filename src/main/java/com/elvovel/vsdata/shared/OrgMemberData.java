/*
 * Builds an ordered listing of one organisation's members. Each added item is numbered with its
 * position, and add returns the listing for chaining.
 */
package com.elvovel.vsdata.shared;

import java.util.ArrayList;
import java.util.List;

/**
 * The members (or applicants, or banned users) of one organisation.
 */
public class OrgMemberData {
    public List<OrgMemberDataItem> items = new ArrayList<>();

    public static OrgMemberData createNew() {
        return new OrgMemberData();
    }

    public int size() {
        return items.size();
    }

    public OrgMemberDataItem get(int index) {
        return items.get(index);
    }

    /**
     * Sets the index before appending, so indexes run 0, 1, 2 in the order of adds. Items put
     * straight into items keep whatever index they had.
     */
    public OrgMemberData add(OrgMemberDataItem item) {
        item.index = items.size();
        items.add(item);
        return this;
    }

    public static class OrgMemberDataItem {
        public Integer index;
        public String name;
        public Long memberID;
        public Boolean isAdmin;
        public Boolean isMod;
        public String position;
        public String joinDate;
    }
}

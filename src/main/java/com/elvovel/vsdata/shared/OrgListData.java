/*
 * Builds an ordered listing of organisations. Each added item gets its position as its index, and
 * add returns the listing, so calls can be chained.
 */
package com.elvovel.vsdata.shared;

import java.util.ArrayList;
import java.util.List;

/**
 * A listing of organisations, each with the asking user's membership in it.
 */
public class OrgListData {
    public List<OrgListDataItem> items = new ArrayList<>();

    public static OrgListData createNew() {
        return new OrgListData();
    }

    public int size() {
        return items.size();
    }

    public OrgListDataItem get(int index) {
        return items.get(index);
    }

    /**
     * add overwrites any index the item already had. Items added only through add have an index
     * equal to their list position; for example, the third item added gets index 2. Items put
     * straight into items do not get their index set.
     */
    public OrgListData add(OrgListDataItem item) {
        item.index = items.size();
        items.add(item);
        return this;
    }

    public static class OrgListDataItem {
        public Integer index;
        public String name;
        public Long orgID;
        public String tag;
        public Boolean member;
        public Boolean admin;

        public String getName() {
            return name;
        }

        public Long getOrgID() {
            return orgID;
        }

        public String getTag() {
            return tag;
        }

        public Boolean isAdmin() {
            return admin;
        }
    }
}

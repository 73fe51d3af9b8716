package com.elvovel.database.framework.shared;

import java.util.ArrayList;
import java.util.List;

/**
 * The idea category tree. Only items flagged as parent categories have children.
 */
public class IdeaCategoryData {
    public List<IdeaCategoryDataItem> children = new ArrayList<>();

    public static class IdeaCategoryDataItem {
        public Integer index;
        public Long id;
        public String name;
        public Boolean isParentCategory;
        public String description;
        public List<IdeaCategoryDataItem> children = new ArrayList<>();
    }
}

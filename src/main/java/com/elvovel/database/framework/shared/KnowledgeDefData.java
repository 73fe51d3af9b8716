package com.elvovel.database.framework.shared;

import java.util.ArrayList;
import java.util.List;

/**
 * The tree of knowledge definitions, each leaf with the most experience it can reach. Only items
 * flagged as parent categories have children.
 */
public class KnowledgeDefData {
    public List<KnowledgeDefDataItem> children = new ArrayList<>();

    public static class KnowledgeDefDataItem {
        public Integer index;
        public String name;
        public Boolean isParentCategory;
        public String description;
        public Double maxExperience;
        public List<KnowledgeDefDataItem> children = new ArrayList<>();
    }
}

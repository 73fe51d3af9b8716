/*
 * Final, field-backed Knowledge value with a name, experience and parent key.
 */
package com.elvovel.database.framework.shared;

import com.elvovel.gefcommon.shared.elements.Knowledge;

public final class KnowledgeData implements Knowledge {
    public String name;
    public double experience;
    public String parentKey;

    /**
     * Labels experience as exp in the text form.
     */
    @Override
    public String toString() {
        return "KnowledgeData{" +
                "name='" + name + '\'' +
                ", exp=" + experience +
                ", parentKey=" + parentKey +
                '}';
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public double getExperience() {
        return experience;
    }

    @Override
    public String getParentKey() {
        return parentKey;
    }

    /**
     * Returns a KnowledgeData argument itself. Any other implementation is copied field by field
     * into a new instance.
     */
    public static KnowledgeData fromKnowledge(Knowledge knowledge) {
        if (knowledge instanceof KnowledgeData)
            return (KnowledgeData) knowledge;

        KnowledgeData kd = new KnowledgeData();
        kd.name = knowledge.getName();
        kd.experience = knowledge.getExperience();
        kd.parentKey = knowledge.getParentKey();
        return kd;
    }
}

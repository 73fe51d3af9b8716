/*
 * Adapts a rarity property from a construct item skill to the shared upgrade-configuration
 * interface, so each getter reads the matching value from the wrapped property on every call and
 * stores no copies of its own.
 */
package com.elvovel.gef.elements.impl;

import com.elvovel.gef.db.defaultimpl.ConstructItemSkillEntity;
import com.elvovel.gefcommon.shared.elements.UserFieldUpgradeConfiguration;

public class GEFUserFieldUpgradeConfiguration implements UserFieldUpgradeConfiguration {
    /**
     * Set once in the constructor and never reassigned; a null property makes every getter throw.
     */
    private final ConstructItemSkillEntity.RarityProperty property;

    public GEFUserFieldUpgradeConfiguration(ConstructItemSkillEntity.RarityProperty property) {
        this.property = property;
    }

    @Override
    public String getFieldName() {
        return property.getFullFieldName();
    }

    @Override
    public String getName() {
        return property.getHumanReadableName();
    }

    @Override
    public Double getRarityValue() {
        return property.getRarityValue();
    }

    @Override
    public String getRarity() {
        return property.getRarity();
    }
}

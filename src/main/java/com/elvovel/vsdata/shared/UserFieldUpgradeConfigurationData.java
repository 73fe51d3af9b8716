package com.elvovel.vsdata.shared;

import com.elvovel.gefcommon.shared.elements.UserFieldUpgradeConfiguration;

/**
 * Wire copy of a UserFieldUpgradeConfiguration: a field a skill upgrade can improve, at the given
 * rarity.
 */
public class UserFieldUpgradeConfigurationData implements UserFieldUpgradeConfiguration {
    public String fieldName;
    public String name;
    public Double rarityValue;
    public String rarity;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getRarity() {
        return rarity;
    }

    @Override
    public Double getRarityValue() {
        return rarityValue;
    }

    @Override
    public String getFieldName() {
        return fieldName;
    }
}

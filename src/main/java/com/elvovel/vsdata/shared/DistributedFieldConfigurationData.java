/*
 * Holds the settings of one field that points can be distributed into, as public fields that can
 * be set and read directly. The DistributedFieldConfiguration getters expose those fields
 * read-only. Each getter returns its field unchanged, so a field left unset reads back as null.
 */
package com.elvovel.vsdata.shared;

import com.elvovel.gefcommon.shared.elements.DistributedFieldConfiguration;

/**
 * Wire copy of a DistributedFieldConfiguration: one field that distribution points go into.
 */
public class DistributedFieldConfigurationData implements DistributedFieldConfiguration {
    public String fieldName;
    public String displayName;
    public String description;
    public String icon;
    /**
     * getMaxPoints returns this value as stored. Nothing here checks it against the base or
     * multiplier ranges, and nothing checks that any min is at most its max.
     */
    public Double maxPoints;
    public Double baseMinValue;
    public Double baseMaxValue;
    public Double multiplierMinValue;
    public Double multiplierMaxValue;

    @Override
    public String getFieldName() {
        return fieldName;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public Double getBaseMinValue() {
        return baseMinValue;
    }

    @Override
    public Double getBaseMaxValue() {
        return baseMaxValue;
    }

    @Override
    public Double getMultiplierMinValue() {
        return multiplierMinValue;
    }

    @Override
    public Double getMultiplierMaxValue() {
        return multiplierMaxValue;
    }

    @Override
    public Double getMaxPoints() {
        return maxPoints;
    }
}

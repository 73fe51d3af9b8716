/*
 * Holds a named point distribution and its per-field settings as public fields.
 * getFieldConfigurations returns the list as stored, null included.
 */
package com.elvovel.vsdata.shared;

import com.elvovel.gefcommon.shared.elements.UserFieldDistributionConfiguration;

import java.util.Collections;
import java.util.List;

/**
 * Wire copy of a UserFieldDistributionConfiguration: totalPoints to spread over the fields.
 */
public class UserFieldDistributionConfigurationData implements UserFieldDistributionConfiguration {
    public String name;
    public Double totalPoints;
    public List<DistributedFieldConfigurationData> fieldConfigurations;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Double getTotalPoints() {
        return totalPoints;
    }

    @Override
    public List<DistributedFieldConfigurationData> getFieldConfigurations() {
        return fieldConfigurations;
    }

    /**
     * When the field is set, this returns the stored list itself, so edits made through the result
     * change this object. Otherwise it returns the immutable Collections.emptyList(), so callers
     * must check for null before adding.
     */
    public List<DistributedFieldConfigurationData> getFieldConfigurationsSafe() {
        return fieldConfigurations == null ? Collections.emptyList() : fieldConfigurations;
    }
}

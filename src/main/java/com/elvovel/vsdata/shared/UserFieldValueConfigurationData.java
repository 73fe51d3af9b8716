/*
 * Holds the settings for one value the player types in, as public fields that are filled directly
 * and returned unchanged by the getters of the UserFieldValueConfiguration interface.
 */
package com.elvovel.vsdata.shared;

import com.elvovel.gefcommon.shared.elements.UserFieldValueConfiguration;
import com.elvovel.gefcommon.shared.elements.UserFieldValueConfigurationType;

/**
 * Wire copy of a UserFieldValueConfiguration: a value the player types in for targetFieldName.
 */
public class UserFieldValueConfigurationData implements UserFieldValueConfiguration {
    public String description;
    public UserFieldValueConfigurationType type;
    public String typeConfiguration;
    public String targetFieldName;
    /**
     * minLength and maxLength are boxed, so either bound can be null and is passed through as null
     * by its getter rather than turned into a default.
     */
    public Integer minLength;
    public Integer maxLength;
    /**
     * Boxed as well, so isRequired can return null; a caller that unboxes it to boolean without a
     * null check gets a NullPointerException.
     */
    public Boolean required;
    public String formattingErrorMessage;

    @Override
    public String getTargetFieldName() {
        return targetFieldName;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public UserFieldValueConfigurationType getType() {
        return type;
    }

    @Override
    public String getTypeConfiguration() {
        return typeConfiguration;
    }

    @Override
    public Integer getMinLength() {
        return minLength;
    }

    @Override
    public Integer getMaxLength() {
        return maxLength;
    }

    @Override
    public String getFormattingErrorMessage() {
        return formattingErrorMessage;
    }

    @Override
    public Boolean isRequired() {
        return required;
    }
}

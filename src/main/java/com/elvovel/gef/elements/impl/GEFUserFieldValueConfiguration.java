/*
 * Turns one embedded datastore entity into a read-only user field value configuration by reading
 * its named properties once, in the constructor, into final fields. The getters only return those
 * fields. Any property that is absent yields null rather than a default, so callers must handle
 * null for every value, including the required flag and both length limits.
 */
package com.elvovel.gef.elements.impl;

import com.google.appengine.api.datastore.EmbeddedEntity;
import com.elvovel.gefcommon.shared.elements.UserFieldValueConfiguration;
import com.elvovel.gefcommon.shared.elements.UserFieldValueConfigurationType;

public class GEFUserFieldValueConfiguration implements UserFieldValueConfiguration {
    final String description;
    final UserFieldValueConfigurationType type;
    final String typeConfiguration;
    final String targetFieldName;
    final Integer minLength;
    final Integer maxLength;
    final Boolean isRequired;
    final String formattingErrorMessage;

    public GEFUserFieldValueConfiguration(EmbeddedEntity entity) {
        description = (String) entity.getProperty("description");
        // The stored type name is upper-cased before the enum lookup, so "text" and "TEXT" resolve
        // to the same constant; a name with no matching constant makes valueOf throw and the whole
        // object fails to build.
        String typeStr = (String) entity.getProperty("type");
        if (typeStr != null)
            type = UserFieldValueConfigurationType.valueOf(typeStr.toUpperCase());
        else
            type = null;
        typeConfiguration = (String) entity.getProperty("typeConfiguration");
        targetFieldName = (String) entity.getProperty("targetFieldName");
        // Read as Number rather than Integer because the datastore hands back whole numbers as
        // Long; intValue then narrows it, so a stored value above Integer.MAX_VALUE wraps instead
        // of failing.
        Number minLengthStr = (Number) entity.getProperty("minLength");
        if (minLengthStr != null)
            minLength = minLengthStr.intValue();
        else
            minLength = null;
        Number maxLengthStr = (Number) entity.getProperty("maxLength");
        if (maxLengthStr != null)
            maxLength = maxLengthStr.intValue();
        else
            maxLength = null;
        // Left as a nullable Boolean, so a missing flag stays null and is not treated as false.
        isRequired = (Boolean) entity.getProperty("isRequired");
        formattingErrorMessage = (String) entity.getProperty("formattingErrorMessage");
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
    public String getTargetFieldName() {
        return targetFieldName;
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
    public Boolean isRequired() {
        return isRequired;
    }

    @Override
    public String getFormattingErrorMessage() {
        return formattingErrorMessage;
    }
}

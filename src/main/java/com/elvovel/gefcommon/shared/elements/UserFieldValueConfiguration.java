/*
 * Input rules for a target field: a type with extra configuration, length bounds, an error message
 * and a Boolean required flag.
 */
package com.elvovel.gefcommon.shared.elements;

public interface UserFieldValueConfiguration {
    String getTargetFieldName();

    String getDescription();

    UserFieldValueConfigurationType getType();

    String getTypeConfiguration();

    Integer getMinLength();

    Integer getMaxLength();

    String getFormattingErrorMessage();

    Boolean isRequired();
}

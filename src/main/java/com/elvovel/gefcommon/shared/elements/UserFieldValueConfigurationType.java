/*
 * Value types for user fields; STRING is the only one.
 */
package com.elvovel.gefcommon.shared.elements;

public enum UserFieldValueConfigurationType {

    STRING;
}

/*
 * Lists six kinds of value a configuration property can hold.
 */
package com.elvovel.common.shared.config;

public enum ConfigPropertyType {
    STRING,
    URL,
    INTEGER,
    DOUBLE,
    FLOAT,
    BOOLEAN
}

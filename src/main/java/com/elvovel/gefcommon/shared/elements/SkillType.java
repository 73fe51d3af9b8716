/*
 * Any type exposing name(), so enums can implement it directly.
 */
package com.elvovel.gefcommon.shared.elements;

public interface SkillType {
    String name();
}

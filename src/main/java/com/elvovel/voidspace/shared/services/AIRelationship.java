/*
 * Defines the ways one AI-controlled party can relate to another.
 */
package com.elvovel.voidspace.shared.services;

public enum AIRelationship {
    FRIENDLY, ENEMY, NEUTRAL, NONE
}

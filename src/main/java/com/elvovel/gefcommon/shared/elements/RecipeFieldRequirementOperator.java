/*
 * Comparison operators for field requirements, ranging from equality and ordering to containment.
 */
package com.elvovel.gefcommon.shared.elements;

public enum RecipeFieldRequirementOperator {

    EQ, NE, GT, LT, GE, LE, CONTAINS
}

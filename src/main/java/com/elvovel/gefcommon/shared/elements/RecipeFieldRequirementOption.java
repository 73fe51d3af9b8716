/*
 * One test made of an aspect and a field, an operator and an untyped value.
 */
package com.elvovel.gefcommon.shared.elements;

public interface RecipeFieldRequirementOption {

    String getAspect();

    String getField();

    RecipeFieldRequirementOperator getOperator();

    Object getValue();

}

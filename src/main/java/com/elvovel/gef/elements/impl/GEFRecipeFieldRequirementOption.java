/*
 * Converts one parsed field filter entry into a recipe field condition made of an optional aspect,
 * a field name, an operator and a string value. All conversion happens in the constructor, and the
 * result is read through getters only.
 */
package com.elvovel.gef.elements.impl;

import com.elvovel.gef.framework.FieldTypeFieldFilterCollection;
import com.elvovel.gefcommon.shared.elements.RecipeFieldRequirementOperator;
import com.elvovel.gefcommon.shared.elements.RecipeFieldRequirementOption;

public class GEFRecipeFieldRequirementOption implements RecipeFieldRequirementOption {

    final String aspect;
    final String fieldName;
    final RecipeFieldRequirementOperator operator;
    final String value;

    public GEFRecipeFieldRequirementOption(FieldTypeFieldFilterCollection.FieldFilterCollectionEntry data) {
        // A name such as "Weapon:damage" splits into aspect "Weapon" and field "damage". Only the
        // first two parts are kept, so "a:b:c" gives aspect "a" and field "b", and ":x" gives an
        // empty aspect with field "x".
        if (data.fieldName.contains(":")) {
            String[] parts = data.fieldName.split(":");
            aspect = parts[0];
            fieldName = parts[1];
        } else {
            aspect = null;
            fieldName = data.fieldName;
        }

        // Each filter operator maps to exactly one recipe operator. Any other value, including
        // null, raises IllegalArgumentException.
        if (data.operator == FieldTypeFieldFilterCollection.Operator.EQUALS) {
            operator = RecipeFieldRequirementOperator.EQ;
        } else if (data.operator == FieldTypeFieldFilterCollection.Operator.NOT_EQUALS) {
            operator = RecipeFieldRequirementOperator.NE;
        } else if (data.operator == FieldTypeFieldFilterCollection.Operator.CONTAINS) {
            operator = RecipeFieldRequirementOperator.CONTAINS;
        } else if (data.operator == FieldTypeFieldFilterCollection.Operator.GREATER_THAN_EQUAL_TO) {
            operator = RecipeFieldRequirementOperator.GE;
        } else if (data.operator == FieldTypeFieldFilterCollection.Operator.LESS_THAN_EQUAL_TO) {
            operator = RecipeFieldRequirementOperator.LE;
        } else if (data.operator == FieldTypeFieldFilterCollection.Operator.GREATER_THAN) {
            operator = RecipeFieldRequirementOperator.GT;
        } else if (data.operator == FieldTypeFieldFilterCollection.Operator.LESS_THAN) {
            operator = RecipeFieldRequirementOperator.LT;
        } else {
            throw new IllegalArgumentException("Unhandled operator type: " + data.operator);
        }

        // A missing value, an empty string and the literal text "null" all become a null value.
        if (data.value == null || data.value.equals("null") || data.value.equals("")) {
            value = null;
        } else {
            value = data.value;
        }
    }

    @Override
    public String getAspect() {
        return aspect;
    }

    @Override
    public String getField() {
        return fieldName;
    }

    @Override
    public RecipeFieldRequirementOperator getOperator() {
        return operator;
    }

    @Override
    public Object getValue() {
        return value;
    }
}

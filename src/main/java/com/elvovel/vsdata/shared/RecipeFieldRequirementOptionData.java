package com.elvovel.vsdata.shared;

import com.elvovel.gefcommon.shared.elements.RecipeFieldRequirementOperator;
import com.elvovel.gefcommon.shared.elements.RecipeFieldRequirementOption;
import com.elvovel.json.shared.serialization.SerializationWrapper;

/**
 * Wire copy of a RecipeFieldRequirementOption. The compared value may be of any class, so it is
 * kept in a SerializationWrapper that carries its class name.
 */
public class RecipeFieldRequirementOptionData implements RecipeFieldRequirementOption {
    public String aspect;
    public String field;
    public RecipeFieldRequirementOperator operator;
    public SerializationWrapper internalValue;

    @Override
    public String getAspect() {
        return aspect;
    }

    @Override
    public String getField() {
        return field;
    }

    @Override
    public RecipeFieldRequirementOperator getOperator() {
        return operator;
    }

    @Override
    public Object getValue() {
        return internalValue == null ? null : internalValue.getValue();
    }

    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        internalValue = new SerializationWrapper(value);
    }
}

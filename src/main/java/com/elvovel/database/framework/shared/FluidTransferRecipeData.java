/*
 * Concrete, field-backed form of a fluid transfer recipe. It maps source fluid types to ratios and
 * names a target type and whether the recipe can reverse.
 */
package com.elvovel.database.framework.shared;

import com.elvovel.gefcommon.shared.elements.FluidTransferRecipe;

import java.util.HashMap;
import java.util.Map;

public class FluidTransferRecipeData implements FluidTransferRecipe {

    public Map<String, Float> sourceTypeRatios;
    public String targetType;
    /**
     * A recipe cannot reverse unless this is set.
     */
    public boolean canReverse = false;

    @Override
    public Map<String, Float> getSourceTypeRatios() {
        return sourceTypeRatios;
    }

    @Override
    public String getTargetType() {
        return targetType;
    }

    @Override
    public boolean canReverse() {
        return canReverse;
    }

    /**
     * Returns the argument itself when it is already this class. Otherwise it makes a new instance
     * and copies the ratio map into a fresh HashMap. A null ratio map makes that copy throw
     * NullPointerException.
     */
    public static FluidTransferRecipeData fromFluidTransferRecipe(FluidTransferRecipe ftr) {
        if (ftr instanceof FluidTransferRecipeData)
            return (FluidTransferRecipeData) ftr;

        FluidTransferRecipeData data = new FluidTransferRecipeData();
        data.sourceTypeRatios = new HashMap<>(ftr.getSourceTypeRatios());
        data.targetType = ftr.getTargetType();
        data.canReverse = ftr.canReverse();
        return data;
    }
}

/*
 * Catalogue of fluid types by name and of transfer recipes by numeric id.
 */
package com.elvovel.database.framework.shared;

import java.util.Collections;
import java.util.Map;

public class FluidTransferRecipes {
    public Map<String, FluidTypeData> fluidTypes;
    public Map<Long, FluidTransferRecipeData> recipeMap;

    /**
     * Both getters return an empty immutable map instead of null.
     */
    public Map<Long, FluidTransferRecipeData> getRecipes() {
        if (recipeMap == null)
            return Collections.emptyMap();
        return recipeMap;
    }

    public Map<String, FluidTypeData> getFluidTypes() {
        if (fluidTypes == null)
            return Collections.emptyMap();
        return fluidTypes;
    }
}

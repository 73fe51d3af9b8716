/*
 * Reply carrying the recipe data for one of the recipe requests.
 */
package com.elvovel.voidspace.shared.commands;

import com.elvovel.vsdata.shared.RecipeData;

public class ClientCommandRecipeResponse implements ClientCommandResponse {
    public RecipeData recipeData;
}

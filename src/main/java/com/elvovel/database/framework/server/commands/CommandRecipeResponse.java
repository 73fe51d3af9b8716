/*
 * Response holding one RecipeData from a recipe lookup.
 */
package com.elvovel.database.framework.server.commands;

import com.elvovel.vsdata.shared.RecipeData;

public class CommandRecipeResponse {
    public RecipeData recipeData;
}

/*
 * Input to CMD_StartInvention. InventionCompletionRequest repeats all four of these fields and
 * adds process variables.
 */
package com.elvovel.database.framework.server.commands.simple;

import com.elvovel.vsdata.shared.InventionAction;
import com.elvovel.vsdata.shared.RecipeConstructionData;

public class InventionStartRequest {
    public Long recipeId;
    public RecipeConstructionData constructionData;
    public String ownerPublicId;
    public InventionAction action;
}

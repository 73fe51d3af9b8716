/*
 * Input to CMD_CompleteInvention, made of the recipe id, its construction data, the owner's public
 * id, the action, and process variables keyed by String, with each value held in a
 * SerializationWrapper.
 */
package com.elvovel.database.framework.server.commands.simple;

import com.elvovel.json.shared.serialization.SerializationWrapper;
import com.elvovel.vsdata.shared.InventionAction;
import com.elvovel.vsdata.shared.RecipeConstructionData;

import java.util.Map;

public class InventionCompletionRequest {
    public Long recipeId;
    public RecipeConstructionData constructionData;
    public Map<String, SerializationWrapper<Object>> processVariables;
    public String ownerPublicId;
    public InventionAction action;
}

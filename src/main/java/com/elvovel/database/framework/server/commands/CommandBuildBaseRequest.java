/*
 * Common request shape for the build commands: a recipe id, construction data, process variables
 * and a repetition count. Each subclass supplies its type string, and the generic parameter fixes
 * the response type to CommandBuildSuccessResponse.
 */
package com.elvovel.database.framework.server.commands;

import com.elvovel.json.shared.serialization.SerializationWrapper;
import com.elvovel.vsdata.shared.RecipeConstructionData;
import com.elvovel.vsdata.shared.RecipeData;
import com.elvovel.vsdata.shared.VoidspaceSkillType;

import java.util.Map;

public abstract class CommandBuildBaseRequest extends CommandUserBaseRequest<CommandBuildSuccessResponse> implements RepeatableCommandRequest {
    public Long recipeId;
    public RecipeConstructionData constructionData;
    public Map<String, SerializationWrapper<Object>> processVariables;
    /**
     * Marked transient, so Java serialization skips this field and the one below.
     */
    public transient RecipeData cachedRecipe;
    public transient VoidspaceSkillType skillType;

    public int numRepetitions;

    public abstract String getType();

    @Override
    public int getNumRepetitions() {
        return numRepetitions;
    }
}

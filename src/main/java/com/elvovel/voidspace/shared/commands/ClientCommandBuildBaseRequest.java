/*
 * Shared payload for build requests answered with ClientCommandBuildSuccessResponse: construction
 * data, recipe id, skill type and a repetition count that defaults to 1. getType reports "build".
 */
package com.elvovel.voidspace.shared.commands;

import com.elvovel.vsdata.shared.RecipeConstructionData;
import com.elvovel.vsdata.shared.VoidspaceSkillType;

public abstract class ClientCommandBuildBaseRequest implements ClientCommandRequest<ClientCommandBuildSuccessResponse> {
    public RecipeConstructionData constructionData;
    public Long recipeId;
    public VoidspaceSkillType skillType;
    public int numRepetitions = 1;

    @Override
    public String getType() {
        return "build";
    }
}

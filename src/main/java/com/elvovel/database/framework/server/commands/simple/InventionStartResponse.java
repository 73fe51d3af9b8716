/*
 * Output of CMD_StartInvention, made of the recipe data, the name, the skill id, the point rate
 * and total, and the sprite keys.
 */
package com.elvovel.database.framework.server.commands.simple;

import com.elvovel.vsdata.shared.RecipeData;

public class InventionStartResponse {
    public RecipeData recipeData;
    public String name;
    public Long skillId;
    public float pointRate;
    public float totalPoints;
    public String iconSpriteTypeKey;
    public String spriteTypeKey;
    /**
     * Defaults to 1 rather than 0 when it is not assigned.
     */
    public float spriteTypeScale = 1;
}

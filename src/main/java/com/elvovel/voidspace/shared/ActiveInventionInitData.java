/*
 * Mutable public-field holder for the data an active invention starts with: recipe, construction
 * data, action, owner, sprites and progress settings.
 */
package com.elvovel.voidspace.shared;

import com.elvovel.networking.framework.aspects.SpriteEffect;
import com.elvovel.vsdata.shared.InventionAction;
import com.elvovel.vsdata.shared.RecipeConstructionData;
import com.elvovel.vsdata.shared.RecipeData;

public class ActiveInventionInitData {
    public String name;
    public RecipeData recipe;
    public Long inventionId;
    public RecipeConstructionData constructionData;
    public InventionAction inventionAction;
    public String ownerPublicId;
    public String spriteTypeKey;
    public String iconSpriteTypeKey;
    /**
     * Scale, point rate, required points and iterations default to 1, the effect to NORMAL and
     * snapping to on, so fields left unset still hold usable values.
     */
    public float spriteScale = 1f;
    public String rarity;
    public float initialPointRate = 1f;
    public SpriteEffect spriteEffect = SpriteEffect.NORMAL;
    public boolean structureSnap = true;
    public float totalPointsRequired = 1f;
    public int totalIterations = 1;
}

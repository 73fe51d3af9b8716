/*
 * Immutable recipe value holder. A null description becomes an empty string, while the other
 * strings are kept exactly as given, so the icon key may still be null. Because equals and
 * hashCode are not overridden, recipes compare by identity as map keys, so removal needs the same
 * instance that was added.
 */
package com.elvovel.voidspace.shared.services.building;

import com.elvovel.common.shared.util.Strings;

public class BuildingRecipeImpl implements BuildingRecipe {

    private final long id;
    private final String name;
    private final String description;
    private final String iconSpriteType;
    private final String fullSizeSpriteType;
    private final float scale;
    private final boolean requiresSnap;

    public BuildingRecipeImpl(long id, String name, String description, String iconSpriteType, String fullSizeSpriteType, float scale, boolean requiresSnap) {
        this.id = id;
        this.name = name;
        // Lets the list item's description label always receive a non-null string.
        this.description = Strings.nullToEmpty(description);
        this.iconSpriteType = iconSpriteType;
        this.fullSizeSpriteType = fullSizeSpriteType;
        this.scale = scale;
        this.requiresSnap = requiresSnap;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getIconSpriteType() {
        return iconSpriteType;
    }

    @Override
    public String getFullSizeSpriteType() {
        return fullSizeSpriteType;
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public boolean requiresSnap() {
        return requiresSnap;
    }

    @Override
    public String toString() {
        // Shows only the name; the id and sprite keys are left out.
        return "BuildingRecipeImpl{" + name + '}';
    }
}

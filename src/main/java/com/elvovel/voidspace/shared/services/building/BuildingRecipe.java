/*
 * Read-only description of something buildable: identity, text, sprite keys, scale and snapping.
 */
package com.elvovel.voidspace.shared.services.building;

public interface BuildingRecipe {
    long getId();
    String getName();
    String getDescription();
    String getIconSpriteType();
    String getFullSizeSpriteType();
    float getScale();
    boolean requiresSnap();
}

/*
 * Lists the resource kinds, each carrying a display name, a class that groups kinds, an icon
 * sprite key and an in-world sprite key, all set once through the constructor and exposed as
 * public final fields.
 */
package com.elvovel.voidspace.shared.constructs;

public enum ResourceType {
    /**
     * Kinds can share a class, as IRON_ORE and IRON_SCRAPS both use "Iron". The sprite keys mix
     * bare names and paths.
     */
    IRON_ORE("Iron Ore" , "Iron"    , "iron-ore-icon"               , "iron-ore-sprite2" ),
    COPPER_ORE("Copper Ore", "Copper", "icons/copper-ore-icon1.png" , "images/icons/copper-ore-icon1.png"),
    IRON_SCRAPS("Iron Scraps", "Iron", "icons/Iron_scraps", "iron-ore-sprite2"),
    GLASS_FRAGMENTS("Glass Fragments", "Glass", "icons/glass-shards1", "icons/glass-shards1"),
    HYDROGEN("Hydrogen", "Hydrogen", "hydrogen-icon", "hydrogen-icon"),
    PLASTIC_SCRAPS("Plastic Scraps", "Plastic", "icons/plastic-fragment1", "icons/plastic-fragment1");


    ResourceType(String resourceName, String resourceClass, String iconSpriteType, String spriteType) {
        this.resourceName = resourceName;
        this.resourceClass = resourceClass;
        this.iconSpriteType = iconSpriteType;
        this.spriteType = spriteType;
    }

    public final String resourceName;
    public final String resourceClass;
    public final String iconSpriteType;
    public final String spriteType;
}

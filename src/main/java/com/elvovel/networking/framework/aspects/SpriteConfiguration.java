/*
 * Plain mutable description of one additional sprite, stored by index in SpriteAspect's
 * additional-sprites map, where a null field means unset. SpriteAspect copies each entry, fills in
 * its random offset and rotation, and stores the copy.
 */
package com.elvovel.networking.framework.aspects;

import com.elvovel.html5engine.shared.abstractFramework.SpriteTypeReference;

public class SpriteConfiguration {
    public SpriteTypeReference spriteType;
    public Float transparency;
    public Float offsetX;
    public Float offsetY;
    public Float offsetZ;
    /**
     * Maximum radius of a random XY offset; cleared once rolled into offsetX and offsetY.
     */
    public Float offsetXYRandomMax;
    public Float rotation;
    public Float scale;
    public String spriteLevel;
    public String blendingMode;
    public SpriteEffect spriteEffect;
    public String tint;

    public SpriteConfiguration() {
    }

    /**
     * Field-by-field copy; the sprite reference object is shared, not cloned.
     */
    public SpriteConfiguration(SpriteConfiguration config) {
        this.spriteType = config.spriteType;
        this.transparency = config.transparency;
        this.offsetX = config.offsetX;
        this.offsetY = config.offsetY;
        this.offsetZ = config.offsetZ;
        this.offsetXYRandomMax = config.offsetXYRandomMax;
        this.rotation = config.rotation;
        this.scale = config.scale;
        this.spriteLevel = config.spriteLevel;
        this.blendingMode = config.blendingMode;
        this.spriteEffect = config.spriteEffect;
        this.tint = config.tint;
    }

    @Override
    public String toString() {
        return "SpriteConfiguration{" +
                "spriteType=" + spriteType +
                ", transparency=" + transparency +
                ", offsetX=" + offsetX +
                ", offsetY=" + offsetY +
                ", offsetZ=" + offsetZ +
                ", offsetXYRandomMax=" + offsetXYRandomMax +
                ", rotation=" + rotation +
                ", scale=" + scale +
                ", spriteLevel=" + spriteLevel +
                ", blendingMode='" + blendingMode + '\'' +
                ", spriteEffect=" + spriteEffect +
                ", tint='" + tint + '\'' +
                '}';
    }

    /**
     * SpriteAspect logs and skips an entry without a sprite type.
     */
    public boolean isValid() {
        return spriteType != null;
    }

    /**
     * True once random values are resolved: no pending random radius and a fixed rotation.
     */
    public boolean isConfigured() {
        if (offsetXYRandomMax != null)
            return false;
        if (rotation == null)
            return false;
        return true;
    }
}

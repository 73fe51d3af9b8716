package com.elvovel.html5engine.shared;

/**
 * Where and how a sprite is placed: its pivot (x, y), the origin inside the sprite that sits on
 * the pivot, rotation in degrees and scale.
 */
public class Transformation {

    public final float x;
    public final float y;
    public final float originX;
    public final float originY;
    public final float rotation;
    public final float scaleX;
    public final float scaleY;

    public Transformation(float x, float y, float originX, float originY, float rotation, float scaleX, float scaleY) {
        this.x = x;
        this.y = y;
        this.originX = originX;
        this.originY = originY;
        this.rotation = rotation;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }
}

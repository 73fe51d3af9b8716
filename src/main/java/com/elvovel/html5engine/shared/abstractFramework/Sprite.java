/*
 * A container drawn from a settable sprite type, with float area adjustments.
 */
package com.elvovel.html5engine.shared.abstractFramework;

public interface Sprite extends Container {
	
	public void setSpriteType(SpriteType spriteType);
    public SpriteType getSpriteType();
    public void setAreaAdjustments(float x, float y, float width, float height);

}

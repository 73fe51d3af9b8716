/*
 * Carries the data for a positioned animated sprite effect (scale, rotation, sprite type, blending
 * mode and light power), with a no-argument constructor so serialization can rebuild it.
 */
package com.elvovel.voidspace.shared.services.effects;

import com.elvovel.html5engine.client.framework.BlendingMode;

/**
 * Serialized class which gives an explosion spritetype.
 */
public class DamageEffect extends AbstractEffect {
	// Default Constructor (for serialization)
	public DamageEffect() {	}
	
	// Construction
	public DamageEffect(final float x, final float y, final float scale, final float rotation, final String animatedSpriteType, final BlendingMode blendingMode, final float lightPower) {
		this.x = x;
		this.y = y;
		this.scale = scale;
		this.rotation = rotation;
		this.animatedSpriteType = animatedSpriteType;
		this.lightPower = lightPower;
		
		// The blending mode is kept as its string form rather than the enum, and stays null when
		// none is given.
		if (blendingMode != null) {
			this.blendingMode = blendingMode.toString();
		}
	}
	
	// Properties
	
	public float scale = 1;
	public float rotation = 0;
	public String blendingMode = null;
	public String animatedSpriteType = null;
	public float lightPower;

}

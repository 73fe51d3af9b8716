package com.elvovel.voidspace.shared.services.effects;

import com.elvovel.networking.framework.types.UPObjectReference;

public class FireballEffect extends AbstractEffect {
	// Default Constructor (for serialization)
	public FireballEffect() { }
	
	// Construction methods
	public FireballEffect(final float x, final float y, final float scale, final float duration, final float burningDensity, final UPObjectReference attachedEmitter) {
		this.x = x;
		this.y = y;
		this.scale = scale;
		this.attachedEmitter = attachedEmitter;
		this.duration = duration;
		// Values are stored exactly as passed, with no range check. For reference, 4 is described
		// above as very dense.
		this.burningDensity = burningDensity;
	}
	
	// Properties
	
	/**
	 * Scale is used to represent how big the explosion is. Mostly used to pass down information to both particle emitters
	 * as well as light emitters.
	 */
	public float scale = 1;
	/**
	 * Stored as given; the constructor does not check it for null.
	 */
	public UPObjectReference attachedEmitter;
	/**
	 * How long (in seconds) we want the fire to last
	 */
	public float duration;
	/**
	 * How dense the fire will be. This is a bit of an arbitrary number. Valid values are greater than 1. Any value higher
	 * than 1 will keep multiplying fire particles until the fire is not advancing. Fireball is rendered smaller than actual
	 * chunks and so higher density is necessary. For reference, 4 is a "very dense" fire.
	 */
	public float burningDensity;
	
}

package com.elvovel.voidspace.shared.services.effects;

/**
 * Serialized class which gives an explosion scale and particle density.
 */
public class ExplosionEffect extends AbstractEffect {
	// Default Constructor (for serialization)
	public ExplosionEffect() {	}
	
	// Construction
	public ExplosionEffect(final float x, final float y, final float scale, final boolean chunks) {
		this.x = x;
		this.y = y;
		this.scale = scale;
		this.chunks = chunks;
	}
	
	// Properties
	
	/**
	 * Scale is used to represent how big the explosion is. Mostly used to pass down information to both particle emitters
	 * as well as light emitters.
	 */
	public float scale = 1;
	
	/**
	 * Neither constructor sets delay, so it stays 0 unless a caller assigns it after construction.
	 */
	public float delay = 0;
	
	/**
	 * Chunks indicates if the explosion should use small pieces of debris.
	 */
	public boolean chunks = false;
	
}

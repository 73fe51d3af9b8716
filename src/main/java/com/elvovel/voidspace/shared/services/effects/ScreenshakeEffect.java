package com.elvovel.voidspace.shared.services.effects;

public class ScreenshakeEffect extends AbstractEffect {
	// Default Constructor (for serialization)
	public ScreenshakeEffect() { }
	
	// Construction
	public ScreenshakeEffect(final float x, final float y, final float amount, final float duration) {
		// The defaults of 1 for amount and duration only survive through the no-argument
		// constructor. This one overwrites both.
		this.x = x;
		this.y = y;
		this.amount = amount;
		this.duration = duration;
	}
	
	// Properties
	/**
	 * The amount of shake should perform
	 */
	public float amount = 1;
	
	/**
	 * How long this shake should last (in seconds)
	 */
	public float duration = 1;
}

package com.elvovel.voidspace.shared.services.effects;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.html5engine.shared.abstractFramework.SpriteTypeReference;

public class MoveTowardsEffect extends AbstractEffect {
	// Default Constructor (for serialization)
	public MoveTowardsEffect() { }
	
	// Construction methods
	public MoveTowardsEffect(final SpriteTypeReference from, final UPVector startLocation, final UPVector to, final float life, final float scale) {
		// A null sprite or destination returns early. Every field then keeps its default: position
		// 0,0, zero speed and scale, and null references.
		if (from == null) return;
		if (to == null) return;
		
		// We always set the location as the 'to' location because we don't want effects getting immediately destroyed after they
		// near their 'destination' location.
		this.x = to.x;
		this.y = to.y;
		this.spriteRef = from;
		this.destination = to;
		// The life argument is what ends up in speed.
		this.speed = life;
		this.scale = scale;
		// Unlike from and to, startLocation is not checked for null.
		this.startLocation = startLocation;
	}

    // Properties
	public UPVector startLocation; // Unculled from destination
	public UPVector destination; // Unculled from location
	public SpriteTypeReference spriteRef;
	public float speed;
	public float scale;

}

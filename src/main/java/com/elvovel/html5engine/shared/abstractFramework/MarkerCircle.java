package com.elvovel.html5engine.shared.abstractFramework;

import com.badlogic.gdx.math.Vector2;

/**
 * A circle centred on (x, y) in image pixels.
 */
public class MarkerCircle extends Marker {

	public float radius;

	public MarkerCircle(String typeLabel, float x, float y, float radius) {
		super(typeLabel, x, y);
		this.radius = radius;
	}

	/**
	 * Writes the centre relative to the origin, with y flipped up, into out. A marker at (80, 10)
	 * on a 100x60 image with the origin in the middle gives (30, 20).
	 */
	public Vector2 getPosition(Vector2 out, float originX, float originY, float height) {
		return out.set(x - originX, (height - y) - originY);
	}
}

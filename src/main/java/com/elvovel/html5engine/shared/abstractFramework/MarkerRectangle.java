package com.elvovel.html5engine.shared.abstractFramework;

/**
 * A rectangle centred on (x, y) in image pixels, turned by rotation degrees.
 */
public class MarkerRectangle extends Marker {

	public float width;
	public float height;
	public float rotation;

	public MarkerRectangle(String typeLabel, float x, float y, float width, float height, float rotation) {
		super(typeLabel, x, y);
		this.width = width;
		this.height = height;
		this.rotation = rotation;
	}

	public float getRotation() {
		return rotation;
	}
}

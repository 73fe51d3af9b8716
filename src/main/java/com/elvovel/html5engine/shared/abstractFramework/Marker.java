package com.elvovel.html5engine.shared.abstractFramework;

/**
 * A named point on a sprite type, in image pixels from the top-left corner with y pointing down.
 * The type label says what the marker is for ("CollisionBox", "weaponSlot", a connector pattern,
 * or several comma-separated labels).
 */
public abstract class Marker {

	public float x;
	public float y;
	protected String typeLabel;

	protected Marker(String typeLabel, float x, float y) {
		this.typeLabel = typeLabel;
		this.x = x;
		this.y = y;
	}

	public String getTypeLabel() {
		return typeLabel;
	}

	public void setTypeLabel(String typeLabel) {
		this.typeLabel = typeLabel;
	}

	/**
	 * The shape name the .h5l files use for this marker class.
	 */
	public String getShapeName() {
		return getClass().getSimpleName();
	}

	@Override
	public String toString() {
		return getShapeName() + "[" + typeLabel + " @ " + x + "," + y + "]";
	}
}

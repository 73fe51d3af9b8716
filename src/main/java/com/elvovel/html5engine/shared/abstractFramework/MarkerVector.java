package com.elvovel.html5engine.shared.abstractFramework;

import com.badlogic.gdx.math.Vector2;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.math.UPVector;

/**
 * A point with a direction (deltaX, deltaY), both in image pixels with y down. Rotations follow the
 * game's convention: 0 points up, positive turns counter-clockwise.
 */
public class MarkerVector extends Marker {

	public float deltaX;
	public float deltaY;

	private static final Vector2 tmp = new Vector2();

	public MarkerVector(String typeLabel, float x, float y, float deltaX, float deltaY) {
		super(typeLabel, x, y);
		this.deltaX = deltaX;
		this.deltaY = deltaY;
	}

	/**
	 * The direction of the vector alone: (0, -1) in image space gives 0, (1, 0) gives -90.
	 */
	public float getRotation() {
		if (deltaX == 0 && deltaY == 0)
			return 0;
		return UPMath.toDegrees(UPMath.atan2(-deltaX, -deltaY));
	}

	public float calculateRotation(Float baseRotation) {
		return (baseRotation == null ? 0f : baseRotation) + getRotation();
	}

	/**
	 * World position of the marker for a sprite whose origin sits at (x, y), turned by rotation
	 * and scaled by scale. originX and originY are the origin inside the image, height the image
	 * height.
	 */
	public UPVector calculatePosition(float x, float y, float rotation, float originX, float originY, float scale, float height) {
		synchronized (tmp) {
			toWorld(tmp, x, y, rotation, originX, originY, scale, height);
			return new UPVector(tmp.x, tmp.y);
		}
	}

	public UPVector calculatePosition(UPVector location, float rotation, SpriteType spriteType, float scale) {
		return calculatePosition(location.x, location.y, rotation,
				spriteType.getWidth() / 2f, spriteType.getHeight() / 2f, scale, spriteType.getHeight());
	}

	public UPVector calculatePosition(UPVector location, float rotation, SpriteType spriteType) {
		return calculatePosition(location, rotation, spriteType, 1f);
	}

	/**
	 * Same as the UPVector form, written into out to spare an allocation.
	 */
	public Vector2 calculatePosition(Vector2 out, UPVector location, float rotation, SpriteType spriteType, float scale) {
		return toWorld(out, location.x, location.y, rotation,
				spriteType.getWidth() / 2f, spriteType.getHeight() / 2f, scale, spriteType.getHeight());
	}

	private Vector2 toWorld(Vector2 out, float x, float y, float rotation, float originX, float originY, float scale, float height) {
		out.set(this.x - originX, (height - this.y) - originY);
		out.scl(scale);
		out.rotateDeg(rotation);
		return out.add(x, y);
	}
}

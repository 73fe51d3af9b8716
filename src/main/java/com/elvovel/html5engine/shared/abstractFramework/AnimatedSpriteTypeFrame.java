package com.elvovel.html5engine.shared.abstractFramework;

/**
 * One frame of an animated sprite type: the sprite type it shows (by key), how long it shows in
 * milliseconds, and a pixel offset of the frame against the animation's base sprite.
 */
public abstract class AnimatedSpriteTypeFrame {

	protected String spriteTypeKey;
	protected int durationMs;
	protected int adjustedX = 0;
	protected int adjustedY = 0;

	protected AnimatedSpriteTypeFrame(String spriteTypeKey, int durationMs) {
		this.spriteTypeKey = spriteTypeKey;
		this.durationMs = durationMs;
	}

	public abstract SpriteType getSpriteType();

	public String getSpriteTypeKey() {
		return spriteTypeKey;
	}

	public int getDurationMs() {
		return durationMs;
	}

	public void setDurationMs(int durationMs) {
		this.durationMs = durationMs;
	}

	public int getAdjustedX() {
		return adjustedX;
	}

	public void setAdjustedX(int adjustedX) {
		this.adjustedX = adjustedX;
	}

	public int getAdjustedY() {
		return adjustedY;
	}

	public void setAdjustedY(int adjustedY) {
		this.adjustedY = adjustedY;
	}
}

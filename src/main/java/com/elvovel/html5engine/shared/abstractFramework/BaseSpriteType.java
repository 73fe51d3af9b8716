/*
 * Holds the key, the image key, an optional source area and an ordered marker list for a sprite
 * type. Sizes fall back to the image's own size when no positive area size is set. Marker ids are
 * list positions, so inserting or removing a marker shifts the ids of every marker after it.
 * Out-of-range ids give null or are ignored instead of throwing.
 */
package com.elvovel.html5engine.shared.abstractFramework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sprite type state shared by every implementation: the image key, the area of the image it
 * shows and its markers. Markers keep their insertion order; an id is an index into that list.
 */
public abstract class BaseSpriteType implements SpriteType {

	protected final String spriteTypeKey;
	protected String imageKey;
	protected int areaX;
	protected int areaY;
	protected int areaWidth;
	protected int areaHeight;
	protected final List<Marker> markers = new ArrayList<>();

	protected BaseSpriteType(String spriteTypeKey, String imageKey) {
		this.spriteTypeKey = spriteTypeKey;
		this.imageKey = imageKey;
	}

	public String getSpriteTypeKey() {
		return spriteTypeKey;
	}

	@Override
	public String getImageKey() {
		return imageKey;
	}

	@Override
	public void setImage(String key) {
		this.imageKey = key;
	}

	/**
	 * Without an explicit area the whole image is shown.
	 */
	@Override
	public int getWidth() {
		// Zero or a negative area width counts as unset; with no image either the width is 0.
		if (areaWidth > 0) return areaWidth;
		Image image = getImage();
		return image == null ? 0 : image.getWidth();
	}

	@Override
	public int getHeight() {
		if (areaHeight > 0) return areaHeight;
		Image image = getImage();
		return image == null ? 0 : image.getHeight();
	}

	@Override
	public int getAreaX() {
		return areaX;
	}

	@Override
	public void setAreaX(int areaX) {
		this.areaX = areaX;
	}

	@Override
	public int getAreaY() {
		return areaY;
	}

	@Override
	public void setAreaY(int areaY) {
		this.areaY = areaY;
	}

	@Override
	public int getAreaWidth() {
		return areaWidth;
	}

	@Override
	public void setAreaWidth(int areaWidth) {
		this.areaWidth = areaWidth;
	}

	@Override
	public int getAreaHeight() {
		return areaHeight;
	}

	@Override
	public void setAreaHeight(int areaHeight) {
		this.areaHeight = areaHeight;
	}

	@Override
	public Marker getMarker(int id) {
		return id >= 0 && id < markers.size() ? markers.get(id) : null;
	}

	@Override
	public List<Marker> getMarkers() {
		// A read-only view that still reflects later addMarker and removeMarker calls.
		return Collections.unmodifiableList(markers);
	}

	@Override
	public void addMarker(Marker marker) {
		markers.add(marker);
	}

	@Override
	public void addMarker(int id, Marker marker) {
		// Clamps the index: -3 inserts at 0, and 10 with four markers appends at 4.
		markers.add(Math.min(Math.max(id, 0), markers.size()), marker);
	}

	@Override
	public void removeMarker(Marker marker) {
		markers.remove(marker);
	}

	@Override
	public void removeMarker(int id) {
		// Out-of-range ids are ignored; removing id 1 makes the old id 2 the new id 1.
		if (id >= 0 && id < markers.size())
			markers.remove(id);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + spriteTypeKey + "]";
	}
}

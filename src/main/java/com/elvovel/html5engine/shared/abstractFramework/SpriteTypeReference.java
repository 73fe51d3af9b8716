package com.elvovel.html5engine.shared.abstractFramework;

import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5ESpriteType;

/**
 * A sprite type named by its key (usually the image path, e.g. "images/icons/engine1.png"),
 * resolved against a resource manager when needed. Two references with the same key are equal.
 */
public class SpriteTypeReference {

	public final String key;

	public SpriteTypeReference(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public BaseSpriteType getSpriteType(ResourceManager resourceManager) {
		return resourceManager.getSpriteType(key);
	}

	public H5ESpriteType getSpriteType(H5ELayer layer) {
		return (H5ESpriteType) getSpriteType(layer.getEngine().getResourceManager());
	}

	/**
	 * Null-safe: a null reference resolves to null.
	 */
	public static BaseSpriteType getSpriteType(SpriteTypeReference reference, ResourceManager resourceManager) {
		if (reference == null || reference.key == null)
			return null;
		return reference.getSpriteType(resourceManager);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof SpriteTypeReference)) return false;
		SpriteTypeReference that = (SpriteTypeReference) o;
		return key == null ? that.key == null : key.equals(that.key);
	}

	@Override
	public int hashCode() {
		return key == null ? 0 : key.hashCode();
	}

	@Override
	public String toString() {
		return key;
	}
}

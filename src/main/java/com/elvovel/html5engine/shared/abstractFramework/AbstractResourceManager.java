/*
 * Keeps four id-keyed registries in insertion-ordered maps and leaves object creation to the
 * create methods of subclasses. Each add runs the matching create method and stores the result,
 * replacing any entry under the same id, and each new method both creates and registers. Lookups
 * check plain sprite types before animated ones, so a plain type hides an animated type that has
 * the same id. Resource removal works per map, while removeAllSpriteTypes empties both sprite-type
 * maps.
 */
package com.elvovel.html5engine.shared.abstractFramework;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the images, audio files, sprite types and animated sprite types of a game by id. The
 * platform part (what an image or an audio file is, how loading works) lies with subclasses.
 * Animated sprite types are kept apart from plain ones, but getSpriteType finds both.
 */
public abstract class AbstractResourceManager implements ResourceManager {

	/**
	 * LinkedHashMap keeps first-insertion order for the key collections; putting an existing id
	 * again replaces its value but keeps its place.
	 */
	protected final Map<String, Image> images = new LinkedHashMap<>();
	protected final Map<String, Audio> audios = new LinkedHashMap<>();
	protected final Map<String, SpriteType> spriteTypes = new LinkedHashMap<>();
	protected final Map<String, AnimatedSpriteType> animatedSpriteTypes = new LinkedHashMap<>();

	protected abstract Image createImage(String id, String url);

	protected abstract Audio createAudio(String id, String url);

	protected abstract BaseSpriteType createSpriteType(String id, String imageId);

	protected abstract AnimatedSpriteType createAnimatedSpriteType(String id);

	/**
	 * The id of an image added by url alone is the url itself.
	 */
	@Override
	public void addImages(String[] urls) {
		// A url listed twice calls createImage twice, and the second image replaces the first.
		for (String url : urls)
			addImage(url, url);
	}

	@Override
	public void addImage(String id, String url) {
		images.put(id, createImage(id, url));
	}

	@Override
	public void removeImage(String id) {
		images.remove(id);
	}

	@Override
	public void removeAllImages() {
		images.clear();
	}

	@Override
	public Image getImage(String id) {
		return images.get(id);
	}

	@Override
	public Collection<String> getImageKeys() {
		// The key set is a live view backed by the map, so later additions show up in it and
		// removing through it removes the image.
		return images.keySet();
	}

	@Override
	public void addAudioFiles(String[] urls) {
		for (String url : urls)
			addAudio(url, url);
	}

	@Override
	public void addAudio(String id, String url) {
		audios.put(id, createAudio(id, url));
	}

	@Override
	public void removeAudio(String id) {
		audios.remove(id);
	}

	@Override
	public void removeAllAudio() {
		audios.clear();
	}

	@Override
	public Audio getAudio(String id) {
		return audios.get(id);
	}

	@Override
	public Collection<String> getAudioKeys() {
		return audios.keySet();
	}

	@Override
	public void addSpriteType(String id, SpriteType spriteType) {
		spriteTypes.put(id, spriteType);
	}

	@Override
	public void removeSpriteType(String id) {
		spriteTypes.remove(id);
	}

	@Override
	public void removeAllSpriteTypes() {
		spriteTypes.clear();
		// Animated types are cleared here as well, unlike removeSpriteType, which only touches the
		// plain map.
		animatedSpriteTypes.clear();
	}

	/**
	 * Plain sprite types first, then animated ones.
	 */
	@Override
	public BaseSpriteType getSpriteType(String id) {
		// Checked first because LinkedHashMap accepts null keys, and a null id could otherwise
		// match an entry stored under null.
		if (id == null)
			return null;
		SpriteType spriteType = spriteTypes.get(id);
		if (spriteType == null)
			spriteType = animatedSpriteTypes.get(id);
		return (BaseSpriteType) spriteType;
	}

	@Override
	public BaseSpriteType getNonAnimatedSpriteType(String id) {
		return (BaseSpriteType) spriteTypes.get(id);
	}

	@Override
	public BaseSpriteType newSpriteType(String id, String imageId) {
		// The new type is registered under id, replacing any plain sprite type already stored
		// there.
		BaseSpriteType spriteType = createSpriteType(id, imageId);
		addSpriteType(id, spriteType);
		return spriteType;
	}

	@Override
	public Collection<String> getSpriteTypeKeys() {
		return spriteTypes.keySet();
	}

	@Override
	public void addAnimatedSpriteType(String id, AnimatedSpriteType spriteType) {
		animatedSpriteTypes.put(id, spriteType);
	}

	@Override
	public void removeAnimatedSpriteType(String id) {
		animatedSpriteTypes.remove(id);
	}

	@Override
	public AnimatedSpriteType newAnimatedSpriteType(String id) {
		AnimatedSpriteType spriteType = createAnimatedSpriteType(id);
		addAnimatedSpriteType(id, spriteType);
		return spriteType;
	}

	@Override
	public AnimatedSpriteType getAnimatedSpriteType(String id) {
		return animatedSpriteTypes.get(id);
	}

	@Override
	public Collection<String> getAnimatedSpriteTypeKeys() {
		return animatedSpriteTypes.keySet();
	}

	@Override
	public void removeAllResources() {
		// Order does not matter here: the three maps are independent.
		removeAllImages();
		removeAllAudio();
		removeAllSpriteTypes();
	}

	@Override
	public void clear() {
		removeAllResources();
	}
}

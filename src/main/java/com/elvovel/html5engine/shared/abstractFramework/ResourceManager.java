/*
 * Declares a string-keyed registry for images, audio, sprite types and animated sprite types, each
 * kind following the same pattern of add, remove, lookup and key listing, plus registry-wide load
 * and removal calls.
 */
package com.elvovel.html5engine.shared.abstractFramework;

import java.util.Collection;

public interface ResourceManager
{
	public void loadResources();
    
	/**
	 * Bulk adds take only URLs, so the ids of these entries come from the implementation, unlike
	 * addImage, which takes an explicit id.
	 */
	public void addImages(String[] urls);
    public void addImage(String id, String url);
    public void removeImage(String id);
	public void removeAllImages();
    public Image getImage(String id);
    public Collection<String> getImageKeys();
    
    public void addAudioFiles(String[] urls);
    public void addAudio(String id, String url);
    public void removeAudio(String id);
	public void removeAllAudio();
    public Audio getAudio(String id);
    public Collection<String> getAudioKeys();
    
    public void addSpriteType(String id, SpriteType spriteType);
    public void removeSpriteType(String id);
	public void removeAllSpriteTypes();
    /**
     * Lookups return BaseSpriteType even though addSpriteType accepts the wider SpriteType
     * interface.
     */
    public BaseSpriteType getSpriteType(String id);
    public BaseSpriteType getNonAnimatedSpriteType(String id);
    public BaseSpriteType newSpriteType(String id, String imageId);
    public Collection<String> getSpriteTypeKeys();
    
    public void addAnimatedSpriteType(String id, AnimatedSpriteType spriteType);
    public void removeAnimatedSpriteType(String id);
    public AnimatedSpriteType newAnimatedSpriteType(String id);
    public AnimatedSpriteType getAnimatedSpriteType(String id);
    public Collection<String> getAnimatedSpriteTypeKeys();
    
    /**
     * Adds a sprite type under id from its JSON text rather than from an object.
     */
    public void insertSpriteType(String id, String json);
    
    public void removeAllResources();
    
    public void clear();
}

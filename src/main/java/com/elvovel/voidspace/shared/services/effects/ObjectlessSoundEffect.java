package com.elvovel.voidspace.shared.services.effects;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

/**
 * A sound effect that isn't attached to any particular object.
 */
public class ObjectlessSoundEffect extends AbstractEffect {
	// Default Constructor (for serialization)
	public ObjectlessSoundEffect() { }
	
	// Construction
	public ObjectlessSoundEffect(final String key, final float volume, final float pitch) {
		// A null key returns early, leaving key null and volume and pitch at 0.
		if (key == null) return;
		
		// On iOS every ".ogg" in the key becomes ".mp3", so "boom.ogg" turns into "boom.mp3".
		if (Gdx.app.getType() == Application.ApplicationType.iOS && key.contains(".ogg")) {
			this.key = key.replace(".ogg", ".mp3");
		}
		else {
			this.key = key;
		}
		
		this.volume = volume;
		this.pitch = pitch;
	}
	
	// Properties
	public String key;
	public float volume, pitch;
}

/*
 * Captures a sound from a SoundConfiguration at a position, tied to an object reference. The
 * constructor copies the configuration's settings and builds a list of candidate keys;
 * getRandomKey picks one of them, and getRandomPitch varies the pitch for each play.
 */
package com.elvovel.voidspace.shared.services.effects;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.shared.SoundConfiguration;

import java.util.ArrayList;
import java.util.List;

public class SoundEffect extends AbstractEffect {
	// Default Constructor (for serialization)
	public SoundEffect() { }
	
	// Construction
	public SoundEffect(final UPObjectReference objRef, final SoundConfiguration config, final float x, final float y) {
		// Any missing input returns early with every field left at its default, soundKeys
		// included.
		if (objRef == null) return;
		if (config == null) return;
		if (config.getKey() == null) return;
		
		// On iOS the .ogg extension is swapped for .mp3, both in the main key and in each
		// alternate key.
		final boolean isiOS = Gdx.app.getType() == Application.ApplicationType.iOS;
		if (isiOS && config.getKey().contains(".ogg")) {
			soundKey = config.getKey().replace(".ogg", ".mp3");
		}
		else {
			soundKey = config.getKey();
		}
		
		soundVolume = config.getVolume();
		pitchVariance = config.getPitchVariance();
		soundPitch = config.getPitch();
		objectReference = objRef;
		soundName = config.getName();
		looping = config.getLoop();
		fadeInTime = config.getFadeInTime();
		fadeOutTime = config.getFadeOutTime();
		ampFadeOutTime = config.getAmpFadeTime();
		
		this.x = x;
		this.y = y;
		
		final List<String> altKeys = config.getAlternateKeys();
		
		if (altKeys == null) {
			soundKeys = new ArrayList<>();
		}
		else {
			// This rewrites the configuration's own list in place before it is copied.
			if (isiOS) {
				for (int i = 0; i < altKeys.size(); ++i) {
					if (altKeys.get(i).contains(".ogg")) {
						altKeys.set(i, altKeys.get(i).replace(".ogg", ".mp3"));
					}
				}
			}
			
			soundKeys = new ArrayList<>(altKeys);
		}
		
		// The main key is added last, so a completed list holds at least one entry; with two
		// alternates it holds three, each picked with chance one third.
		soundKeys.add(soundKey);
	}
	
	// Exposed Methods
	/**
	 * Returns any of the alternate keys or the main key in a random order.
	 */
	public String getRandomKey() {
		if (soundKeys.size() == 1) {
			return soundKeys.get(0);
		}
		else {
			final int rand = (int)(Math.random() * soundKeys.size());
			return soundKeys.get(rand);
		}
	}
	
	/**
	 * Gets a random pitch around the base pitch within the pitch variance, capped between 0.5 and 2.
	 */
	public Float getRandomPitch() {
		// With pitch 1 and variance 0.4 the result falls between 0.8 and 1.2; the cap then keeps
		// any result between 0.5 and 2.
		return UPMath.cap(soundPitch + (float)Math.random() * pitchVariance - pitchVariance / 2f, 0.5f, 2f);
	}
	
	// Properties
	public String soundKey;
	public Float soundVolume;
	public Float pitchVariance;
	public Float soundPitch;
	public UPObjectReference objectReference;
	public String soundName;
	public Boolean looping;
	public Integer fadeInTime;
	public Integer fadeOutTime;
	public Integer ampFadeOutTime;
	public List<String> soundKeys;

}

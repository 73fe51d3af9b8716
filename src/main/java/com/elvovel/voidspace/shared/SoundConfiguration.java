/*
 * Describes how one sound should play: asset key, name, volume, pitch with a random variance,
 * looping, fade times and alternate keys. The full constructor fills null arguments with defaults
 * and the shorter constructors delegate to it. Key and alternate-key lookups pass through a
 * one-time platform check that rewrites .ogg file names to .mp3 on iOS before returning them.
 */
package com.elvovel.voidspace.shared;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.elvovel.common.shared.math.UPMath;

import java.util.List;

/**
 * Class to pass sound data to when we're trying to play sounds in the game
 *
 */
public class SoundConfiguration {

    /**
     * Bounds handed to UPMath.cap for the requested pitch.
     */
    private static final float PITCH_MAX = 2.f;
    private static final float PITCH_MIN = 0.5f;

    /**
     * Set only after the platform check has actually run, so the rewrite happens at most once.
     */
    private boolean updatedForAppType = false;

    private String soundKey, soundName;
    private float soundVolume, soundPitch;
    private boolean soundLoop;
    private int fadeInTime, fadeOutTime, ampFadeOutTime;

    private List<String> alternateKeys;
    private float pitchVariance;

    public SoundConfiguration(String key, String name, Float volume, Float pitch, Float variance, Boolean loop, Integer fadeIn, Integer fadeOut, Integer ampFade, List<String> altKeys) {
        // An empty or null key or name returns before any assignment, leaving every field at its
        // Java default: null key and name, zero volume and pitch, no loop.
        if(key==null || key.isEmpty()) return;
        if(name==null || name.isEmpty()) return;
        this.soundKey = key;
        this.soundName = name;
        // Null arguments fall back to neutral values: volume 1, pitch 1, variance 0, no looping
        // and zero fade times.
        this.soundVolume = volume == null ? 1.f : volume;
        this.soundPitch = pitch == null ? 1.f : pitch;
        this.soundPitch = UPMath.cap(this.soundPitch, PITCH_MIN, PITCH_MAX);
        this.soundLoop = loop == null ? false : loop;
        this.fadeInTime = fadeIn == null ? 0 : fadeIn;
        this.fadeOutTime = fadeOut == null ? 0 : fadeOut;
        this.ampFadeOutTime = ampFade == null ? 0: ampFade;
        // The list is stored by reference, so the iOS rewrite later edits the caller's list in
        // place.
        this.alternateKeys = altKeys;
        this.pitchVariance = variance == null ? 0.f : variance;
    }

    public SoundConfiguration(String key, String name) {
        this(key,name, 1.f, 1.f, 0.f, false, 0, 0, 0, null);
    }

    public SoundConfiguration(String key, String name, Float volume, Float pitch) {
        this(key,name, volume, pitch, 0.f, false, 0, 0, 0, null);
    }

    public SoundConfiguration(String key, String name, Float volume, Float pitch, Boolean loop) {
        this(key, name, volume, pitch, 0.f, loop, 0, 0, 0, null);
    }

    public SoundConfiguration(String key, String name, Float volume, Float pitch, Boolean loop, Integer fadeIn, Integer fadeOut) {
        this(key, name, volume, pitch, 0.f, loop, fadeIn, fadeOut, 0, null);
    }

    // iOS builds ship mp3 files instead of ogg, so the keys are swapped once on first access
    private void updateForAppType(){
        if(updatedForAppType) return;
        // Without a libGDX application yet, return without marking done so a later getter call can
        // still perform the check.
        if(Gdx.app==null) return;
        if(Gdx.app.getType() == Application.ApplicationType.iOS && soundKey.contains(".ogg")) {
            soundKey = soundKey.replace(".ogg", ".mp3");
            if(alternateKeys!=null) {
                for (int i = 0; i < alternateKeys.size(); i++) {
                    String key = alternateKeys.get(i);
                    if(key.contains(".ogg")) alternateKeys.set(i,key.replace(".ogg", ".mp3"));
                }
            }
        }
        updatedForAppType = true;
    }

    public String getKey() {
        updateForAppType();
        return this.soundKey;
    }

    /**
     * Getters box the primitive fields, so they never return null.
     */
    public Float getVolume() {
        return this.soundVolume;
    }

    public Float getPitch() {
        return this.soundPitch;
    }

    public Boolean getLoop() { return this.soundLoop; }

    public String getName() {
        return this.soundName;
    }

    public Integer getFadeInTime() { return this.fadeInTime; }

    public Integer getFadeOutTime() { return this.fadeOutTime;}

    public Integer getAmpFadeTime() { return this.ampFadeOutTime;}

    public List<String> getAlternateKeys() {
        updateForAppType();
        return this.alternateKeys;
    }

    public Float getPitchVariance() { return pitchVariance; }


    @Override
    public String toString() {
        return "SOUND CONFIGURATION: " + soundKey + ", NAME: " + soundName + ", VOLUME: " + soundVolume + ", PITCH: " + soundPitch + ", LOOPING: " + soundLoop;
    }
}

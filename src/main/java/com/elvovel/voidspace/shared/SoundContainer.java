/*
 * Per-playback state of one libGDX Sound, copied from a SoundEffect and reused through a libGDX
 * Pool. set fills the playback fields for each new use, and reset clears the playing flag and
 * adjustment factor, which set leaves untouched.
 */
package com.elvovel.voidspace.shared;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Pool;
import com.elvovel.voidspace.shared.services.effects.SoundEffect;

public class SoundContainer implements Pool.Poolable {

    public long id;
    public Sound sound;
    public boolean isPlaying = false;
    public boolean looping;
    public float volume;
    public float pitch;
    public float adjustmentFactor = 1.0f;
    public int fadeInTime, fadeOutTime, ampFadeOutTime;

    public long startTime, endTime;
    public float lastVolume, currentVolume;

    public SoundContainer() {}

    public SoundContainer(SoundEffect effect, Sound mySound, Long time) {
        set(effect, mySound, time);
    }

    /**
     * Returns this for chaining after a pool obtain; time is unboxed into startTime, so it must
     * not be null. Playback volumes restart at zero and endTime at 0.
     */
    public SoundContainer set(SoundEffect effect, Sound mySound, Long time) {
        this.sound = mySound;
        this.looping = effect.looping;
        this.volume = effect.soundVolume;
        this.pitch = effect.getRandomPitch();
        this.startTime = time;
        this.endTime = 0l;
        this.lastVolume = 0.f;
        this.currentVolume = 0.f;
        this.fadeInTime = effect.fadeInTime;
        this.fadeOutTime = effect.fadeOutTime;
        this.ampFadeOutTime = effect.ampFadeOutTime;
        if(this.fadeInTime == 0) this.fadeInTime = 0; // DEFAULT INTRO FADE IN TIME FOR EFFECTS
        if(this.fadeOutTime == 0) this.fadeOutTime = 0; // DEFAULT OUTRO FADE OUT TIME FOR EFFECTS
        // An unset amplitude fade-out falls back to 1000, while a configured value, say 250, is
        // kept.
        if(this.ampFadeOutTime == 0) this.ampFadeOutTime = 1000; // DEFAULT ADJUSTMENT FADE OUT TIME

        return this;
    }

    @Override
    public void reset() {
        adjustmentFactor = 1.0f;
        isPlaying = false;
    }
}

package com.elvovel.html5engine.client.framework;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.elvovel.html5engine.shared.abstractFramework.Audio;

/**
 * A sound effect read from an internal file. The sound is loaded by the resource loader, or on
 * first use if the loader skipped it.
 */
public class H5EAudio extends Audio {

    private final String id;
    private Sound sound;

    public H5EAudio(String id, String url) {
        this.id = id;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    @Override
    public String getURL() {
        return url;
    }

    public synchronized void load() {
        if (sound == null)
            sound = Gdx.audio.newSound(Gdx.files.internal(url));
    }

    public Sound getSound() {
        load();
        return sound;
    }

    public synchronized void dispose() {
        if (sound != null) {
            sound.dispose();
            sound = null;
        }
    }
}

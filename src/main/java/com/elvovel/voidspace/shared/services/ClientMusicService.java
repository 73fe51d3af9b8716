/*
 * Plays client music through a singleton that only exists after Init() has run. The constructor
 * reads a registry of file paths and groups the files that exist into categories by their second
 * path segment. playCategory queues a category's songs, and a libGDX Timer task ticking every 0.02
 * s fades the current track in or out, calls playNext when a fade-out ends, and after a song
 * completes waits a random pause of 5 to 300 s before the next one. Volume settings are static and
 * shared: master, music and amp values combine into one factor that is applied to the single
 * static Music.
 */
package com.elvovel.voidspace.shared.services;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Timer;
import com.elvovel.common.shared.util.Log;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.voidspace.client.ClientConfiguration;
import com.elvovel.voidspace.client.VoidspaceApplicationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class ClientMusicService {
    /**
     * This is the loudness before any slider scaling. At full sliders with amp 1, getVolume
     * returns exactly this value.
     */
    private static final float initialMusicVolume = 0.1F;

    private static ClientMusicService instance;

    /**
     * This is the one current track. It is static so the static volume setters can reach it.
     */
    protected static Music music;

    private static final ClientConfiguration clientConfiguration = ClientConfiguration.getInstance();
    private static float masterVolume = 100;
    private static float musicVolume = 50;
    /**
     * The factor is master/100 × music/100 ÷ amp. For example, master 100, music 50 and amp 1 give
     * 0.5.
     */
    private static float volumeFactor = 1;
    private static float ampVolume = 1;
    private static boolean tempMute = false;

    /**
     * With a step of 0.002 per 0.02 s tick, fading a track from 0.1 down to 0 takes 50 ticks,
     * about one second.
     */
    private final float MUSIC_FADE_STEP = 0.002f;
    private final float MUSIC_TIMER_STEP = 0.02f;

    /**
     * This holds the time in milliseconds when the last song completed. Together with cooldown, it
     * decides when the waiting timer starts the next song.
     */
    private long started;
    private final float RANDOM_PAUSE_LOWER_LIMIT_SECONDS = 5;
    private final float RANDOM_PAUSE_UPPER_LIMIT_SECONDS = 300;
    /**
     * A value of -1 means no pause is pending. Any other value is the pause length in seconds,
     * counted from started.
     */
    private float cooldown = -1;

    private Timer.Task timer;


    private String currentCategory = "background";
    /**
     * Maps a category name to its files, with one handle per path without extension.
     */
    private final Map<String, List<FileHandle>> musicCategories = new HashMap<>();

    private enum fadingState {
        out,
        in,
        def
    }

    private fadingState _currentState = fadingState.def;

    private final Queue<FileHandle> musicQueue = new LinkedList<>();

    private ClientMusicService() {
        if (!Gdx.files.internal("music.txt").exists()) {
            Log.error("Couldn't find music registry");
        } else {
            FileHandle musicRegistry = Gdx.files.internal("music.txt");
            // Lines are split on LF or CRLF. A line such as "music/menu/a.ogg" gives the category
            // "menu", and lines with fewer than three segments are skipped. A category is created
            // before the file check, so it can stay empty when none of its files exist.
            String[] files = musicRegistry.readString().split("\r?\n");
            for (String file : files) {
                String[] paths = file.split("/");
                if (paths.length < 3) {
                    continue;
                }

                if (!musicCategories.containsKey(paths[1])) {
                    musicCategories.put(paths[1], new ArrayList<>());
                }

                if (Gdx.files.internal(file).exists()) {
                    FileHandle handle = Gdx.files.internal(file);

                    boolean skipAdd = false;

                    List<FileHandle> handles = musicCategories.get(paths[1]);
                    for (int i = 0; i < handles.size(); i++) {
                        // Files that differ only by extension count as one song. An ogg replaces a
                        // stored mp3, and any other duplicate is dropped, so "x.mp3" and "x.ogg"
                        // in either order leave only x.ogg.
                        if (!handles.get(i).pathWithoutExtension().equalsIgnoreCase(handle.pathWithoutExtension())) {
                            continue;
                        }
                        if (handles.get(i).extension().equalsIgnoreCase("mp3") && handle.extension().equalsIgnoreCase("ogg")) {
                            handles.set(i, handle);
                        }

                        skipAdd = true;
                        break;
                    }

                    if (!skipAdd) {
                        handles.add(handle);
                    }
                }
            }
        }
    }

    public static ClientMusicService getInstance() {
        return instance;
    }

    /**
     * Each call builds a new instance and reads the registry again. getInstance returns null until
     * this has run.
     */
    public static void Init() {
        instance = new ClientMusicService();
    }

    /**
     * Entering RUNNING switches to "background". Leaving RUNNING or LOAD for any other state
     * switches to "menu". Other transitions leave the music as it is.
     */
    public void onStateChangeHandler(VoidspaceApplicationManager.GameState old, VoidspaceApplicationManager.GameState now) {
        if (now == VoidspaceApplicationManager.GameState.RUNNING) {
            playCategory("background");
        } else if (old == VoidspaceApplicationManager.GameState.RUNNING || old == VoidspaceApplicationManager.GameState.LOAD) {
            playCategory("menu");
        }
    }

    /**
     * Nothing is created while the volume is 0. The fixed looping track is created only when no
     * Music exists, and it is then restarted from 0.15 s.
     */
    private void startMusicPlay() {
        if (getVolume() == 0) {
            return;
        }
        if (music == null) {
            music = Gdx.audio.newMusic(Gdx.files.internal("music/spawn-soundstages17" + UPUtils.GetAudioDotFiletype()));
            music.setVolume(getVolume());
            music.setLooping(true);
        }

        music.setPosition(0.15f);

        music.play();
    }

    /**
     * @return returns volume of all volumes combined
     */
    protected static float getVolume() {
        // Any zero slider or any mute flag gives exactly 0, which callers treat as "do not play".
        // Master 100, music 50 and amp 1 without temp mute give 0.1 × 0.5 = 0.05.
        if (masterVolume == 0 || musicVolume == 0 || clientConfiguration.getMusicMute() || clientConfiguration.getMasterMute()) {
            return 0;
        }

        //initalVolume is without anything scaled
        //volumeFactor is just master and music slider
        return initialMusicVolume * volumeFactor * (!tempMute ? 1 : 0);
    }

    /**
     * The fixed track starts first. Because it is then playing, playCategory fades it out and the
     * background queue follows.
     */
    public void onSimulatorInitialization() {
        startMusicPlay();
        currentCategory = "background";
        playCategory(currentCategory);
    }

    public void clear() {
        if (music != null) {
            music.stop();
        }
        Log.info("MUSIC CLEARED");
    }

    public static void setMasterVolume(float volume) {
        // Values are clamped to the range 0 to 100 before the factor is recomputed.
        if (volume > 100) {
            volume = 100;
        } else if (volume < 0) {
            volume = 0;
        }
        masterVolume = volume;

        calculateVolumeFactor();
    }

    public static void setTempMute(boolean mute) {
        tempMute = mute;
        setNewVolume();
    }

    public static void setMusicVolume(float volume) {
        if (volume > 100) {
            volume = 100;
        } else if (volume < 0) {
            volume = 0;
        }
        musicVolume = volume;

        calculateVolumeFactor();
    }

    /**
     * An unchanged amp value returns early. Amp is not clamped, and a larger amp makes the music
     * quieter.
     */
    public static void setAmpVolume(float volume) {
        if (ampVolume == volume) {
            return;
        }
        ampVolume = volume;
        calculateVolumeFactor();
    }

    private static void calculateVolumeFactor() {
        volumeFactor = (((masterVolume / 100f) * (musicVolume / 100f)) / ampVolume);
        setNewVolume();
    }

    /**
     * Changes are applied to the current track at once. Before any track exists, they only affect
     * the next track created.
     */
    private static void setNewVolume() {
        if (music == null) {
            return;
        }
        music.setVolume(getVolume());
    }

    /**
     * The queue is cleared even when muted or when the category is unknown. If a track is playing,
     * the new queue starts after a fade-out; otherwise playNext is posted to the application
     * thread. An unknown category returns before the pending pause is reset.
     */
    public void playCategory(String subDir) {
        currentCategory = subDir;

        musicQueue.clear();

        if (getVolume() == 0) {
            return;
        }

        if (musicCategories.containsKey(subDir)) {
            musicQueue.addAll(musicCategories.get(subDir));
            if (music != null && music.isPlaying()) {
                setCurrentState(fadingState.out);
            } else if (!musicQueue.isEmpty()) {
                Gdx.app.postRunnable(this::playNext);
            }
        } else {
            Log.error("Category does not exist: " + subDir);
            return;
        }

        // Resetting here cancels any pending pause, so the timer does not also start a song.
        cooldown = -1;
    }

    public void stopPlaying() {
        music.stop();
        music.dispose();
    }

    /**
     * If a track is playing, its completion listener is replaced with a no-op so no pause starts,
     * the queue is reduced to this one file, and a fade-out leads into it. Otherwise the file
     * plays at once at full volume with no fade. Either way the category reverts to "background",
     * so a later empty queue refills from it.
     */
    private void playSong(String fileName) {
        if (getVolume() == 0) {
            return;
        }

        if (music != null && music.isPlaying()) {
            music.setOnCompletionListener(m -> {
            });
            musicQueue.clear();
            musicQueue.add(new FileHandle(fileName));
            setCurrentState(fadingState.out);
        } else {
            music = Gdx.audio.newMusic(Gdx.files.internal(fileName));
            music.setOnCompletionListener(this::songCompleted);
            music.setVolume(getVolume());
            music.setLooping(false);
            music.setPosition(0);

            music.play();
        }

        currentCategory = "background";
    }

    private void songCompleted(Music m) {
        // The pause is uniform between 5 and 300 s, so a random value of 0.5 gives 152.5 s.
        // Setting the state also starts the timer task if none is running, and that task counts
        // the pause down.
        cooldown = ((float) Math.random() * (RANDOM_PAUSE_UPPER_LIMIT_SECONDS - RANDOM_PAUSE_LOWER_LIMIT_SECONDS)) + RANDOM_PAUSE_LOWER_LIMIT_SECONDS;
        started = System.currentTimeMillis();
        setCurrentState(fadingState.def);
    }

    /**
     * The current track is disposed before the volume check, so muted playback stops here. An
     * empty queue is refilled from the current category, and playCategory posts playNext again
     * when that category has songs.
     */
    private void playNext() {
        if (music != null) {
            music.stop();
            music.dispose();
        }

        if (getVolume() == 0) {
            return;
        }

        if (musicQueue.isEmpty()) {
            playCategory(currentCategory);
        } else {
            FileHandle nextSong = musicQueue.remove();
            try {
                // If the file cannot be loaded, the error is logged and the next song follows after a pause.
                music = Gdx.audio.newMusic(nextSong);
            } catch (GdxRuntimeException e) {
                Log.error("Error loading music:", e);
                music = null;
                songCompleted(null);
                return;
            }
            // The new track starts silent, 0.15 s in, and the fade-in state raises it to
            // getVolume().
            music.setVolume(0);
            music.setLooping(false);
            music.setPosition(0.15f);
            try {
                music.play();
            } catch (Throwable ex) {
                // A play failure is only logged, and the completion listener and fade-in are still
                // set up.
                Log.error("Error playing music:", ex);
            }
            music.setOnCompletionListener(this::songCompleted);
            setCurrentState(fadingState.in);
        }

        cooldown = -1;
    }

    /**
     * Only one timer task exists at a time. While it runs, a state change just updates
     * _currentState, which the task reads on each tick. The task cancels itself and clears timer
     * only when a fade-in ends; during a pause or a fade-out it keeps ticking.
     */
    private void setCurrentState(fadingState state) {
        _currentState = state;

        if (timer == null) {
            timer = Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    //not fading
                    if (cooldown != -1) {
                        // The pause in seconds is compared with the milliseconds elapsed since
                        // started.
                        if (System.currentTimeMillis() - started >= cooldown * 1000) {
                            cooldown = -1;
                            //play the next song
                            if (!musicQueue.isEmpty()) {
                                playNext();
                            } else {
                                playCategory(currentCategory);
                            }
                        }
                    } else if (_currentState == fadingState.in) {
                        // The volume rises one step per tick until it passes the target, so it can
                        // end up to one step above it. A target of 0.05 takes about 25 ticks,
                        // roughly 0.5 s.
                        if (music.getVolume() <= getVolume()) {
                            music.setVolume(music.getVolume() + MUSIC_FADE_STEP);
                        } else {
                            _currentState = fadingState.def;
                            timer = null;
                            cancel();
                        }
                    } else if (_currentState == fadingState.out) {
                        if (music.getVolume() >= MUSIC_FADE_STEP) {
                            music.setVolume(music.getVolume() - MUSIC_FADE_STEP);
                        } else {
                            // Once the volume drops below one step, playNext swaps tracks and the
                            // state turns to fade-in, so this same task raises the new track's
                            // volume.
                            playNext();
                            _currentState = fadingState.in;
                        }
                    }
                }
            }, 0, MUSIC_TIMER_STEP);
        }
    }
}

/*
 * Plays and continuously adjusts client-side sounds that are attached to simulator objects, plus
 * one-shot sounds with no source object. Each object's sounds are tracked by configuration name in
 * three maps: active, fading in and fading out. On every tick, update advances the fades, then at
 * most every 100 ms it retries deferred sounds and recomputes volume, stereo pan and pitch for
 * each active sound from its distance and motion relative to the locally controlled object. The
 * volume settings, the loudest-sound tracker and the time stamps are static, so every instance
 * shares them, and the loudest sound also sets the music service's amplification level.
 */
package com.elvovel.voidspace.shared.services;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Pool;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.html5engine.client.framework.H5EAudio;
import com.elvovel.networking.framework.services.ClearableService;
import com.elvovel.networking.framework.services.TickAwareService;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.SoundConfiguration;
import com.elvovel.voidspace.shared.SoundContainer;
import com.elvovel.voidspace.shared.services.effects.ObjectlessSoundEffect;
import com.elvovel.voidspace.shared.services.effects.SoundCommand;
import com.elvovel.voidspace.shared.services.effects.SoundEffect;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This is the client side sound service and is normally implemented as the parent class: {@link SoundEffectService}
 */
public class ClientSoundEffectService extends SoundEffectService implements TickAwareService, ClearableService {

    public static final int DEFAULT_AMP_FADE = 1000;
    public static final int DEFAULT_FADE_TIME = 0;
    /**
     * Minimum gap in milliseconds between full recomputations in update, unless the update is
     * forced.
     */
    private static final int UPDATE_TIME = 100;
    /**
     * How long, in milliseconds, a sound whose object is not yet in the simulator is kept for
     * retry before it is dropped.
     */
    private static final int MAX_STORAGE_TIME = 3000;
    /**
     * Beyond this distance from the observer, calculateVolume returns silence.
     */
    private static final int MAX_DISTANCE = 20000;
    /**
     * Non-looping sounds older than this many milliseconds are sent to fade-out by update,
     * whatever their real length.
     */
    private static final int DEFAULT_MAX_DURATION = 5000;
    /**
     * Within this distance volume is not attenuated; beyond it volume is inversely proportional,
     * so doubling the distance halves the volume.
     */
    private static final int DOUBLING_DISTANCE = 800;
    /**
     * Both are fractions from 0 to 1 set from percentages; their product, or zero while muted,
     * becomes volumeFactor.
     */
    private static float masterVolume = 1f, sfxVolume = 1f;
    /**
     * Active sounds per source object, keyed by configuration name; a sound lives in at most one
     * of this map and fadeInSounds at a time, because both the stop paths and playSoundEffect
     * remove it from both before fading it out.
     */
    private final Map<UPObjectReference, Map<String, SoundContainer>> objectSounds = new HashMap<>();
    private final Map<UPObjectReference, Map<String, SoundContainer>> fadeInSounds = new HashMap<>();
    /**
     * Sounds being faded out, keyed like the others; registerFadeOut keeps at most one fading
     * sound per object and name.
     */
    private final Map<UPObjectReference, Map<String, SoundContainer>> fadeOutSounds = new HashMap<>();
    /**
     * Sounds whose object was not in the simulator when requested, keyed by the request time;
     * LinkedHashMap keeps them in request order for retry. A second deferral in the same
     * millisecond replaces the first.
     */
    private final Map<Long, SoundEffect> objectUnplayedSounds = new LinkedHashMap<>();
    /**
     * Containers are recycled: obtain hands out a freed or new one, which createSound
     * reinitialises with set, and every stop path frees it back here.
     */
    private final Pool<SoundContainer> containerPool = new Pool<SoundContainer>(25) {
        @Override
        protected SoundContainer newObject() {
            return new SoundContainer();
        }
    };
    /**
     * The container whose currentVolume exceeds 1 by the largest margin; other sounds are divided
     * by its volume so it stands out, and it must be cleared whenever it stops or drops back to 1
     * or below.
     */
    private static SoundContainer loudestSound;
    /**
     * currentTime is taken once per update so all fade and age calculations in one pass use the
     * same instant; lastTime marks the last full recomputation.
     */
    private static long lastTime = System.currentTimeMillis(), currentTime = 0;
    private static float volumeFactor = 1f;
    private static boolean tempMute = false;
    /**
     * When false, fades are skipped, so sounds stop at once, and pan and Doppler pitch are not
     * computed.
     */
    private static boolean advancedEffectsActive = true;

    public ClientSoundEffectService(Simulator simulator) {
        super(simulator);
        // Mobile builds switch advanced effects off; the flag is static, so this affects every
        // instance and later calls to setAdvancedEffects can override it.
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            ClientSoundEffectService.advancedEffectsActive = false;
            logger().info("CLIENT SOUND EFFECT SERVICE: MOBILE MODE DETECTED");
        }
    }

    /**
     * Plays a sound effect from an object in the simulator
     *
     * @param s the SoundEffect
     */
    @Override
    public void playSoundEffect(SoundEffect s) {
        // The volume check comes first, so while muted or at zero volume a request is dropped
        // rather than deferred.
        if (volumeFactor == 0f) return;  // Let's not even bother creating any sounds if our volume is zero
        if (s == null || s.objectReference == null)
            return;
        else if (s.soundKey == null || s.soundKey.isEmpty())
            return;

        // Requests for objects not yet in the simulator are queued and retried by
        // checkUnplayedSounds during update, for up to MAX_STORAGE_TIME.
        if (!TypeAccessHelper.isObjectInSimulator(s.objectReference, simulator)) {
            objectUnplayedSounds.put(System.currentTimeMillis(), s);
            return;
        }

        // searchForSound also creates the object's two maps, which is why the get calls below can
        // assume they exist.
        SoundContainer container = searchForSound(s.objectReference, s.soundName);
        if (container != null) {
            // A looping sound of the same name that is already playing is left alone, so repeated
            // requests do not stack loops; a one-shot sound is restarted by fading the old
            // instance out and starting a new one.
            if (container.looping) return;
            else {
                objectSounds.get(s.objectReference).remove(s.soundName);
                fadeInSounds.get(s.objectReference).remove(s.soundName);
                registerFadeOut(s.objectReference, s.soundName, container);
            }
        }
        container = createSound(s);
        if (container == null) return;
        try {
            if (container.looping) {
                // Sounds start at volume 0 and centre pan; the next full update sets their real
                // volume, pan and pitch. They go straight into objectSounds, not through the
                // fade-in map.
                container.id = container.sound.loop(0f, s.soundPitch, 0f);
                registerSound(s.objectReference, s.soundName, container);
            } else {
                container.id = container.sound.play(0f, s.soundPitch, 0f);
                registerSound(s.objectReference, s.soundName, container);
            }
        } catch (Throwable t) {
            logger().warn("SOUND EFFECT SERVICE: Sound does not exist on object: " + s.objectReference
                    .toString() + ":(this key may not be accurate, it could be an alt key ):" + " " + s.soundKey);
        }
    }


    /**
     * Plays an objectless sound effect from the simulator
     */
    @Override
    public void playObjectlessSound(ObjectlessSoundEffect s) {
        if (tempMute) return;
        try {
            // The key is looked up directly in the resource manager; a missing sound yields null
            // and nothing plays, while any exception is only logged.
            H5EAudio audio = (H5EAudio) (this.simulator.getResourceManager().getAudio(s.key));
            if (audio != null) {
                logger().debug("Playing " + s.key);
                // Objectless sounds get no distance, pan or Doppler treatment, only the global
                // volume factor, and are not tracked afterwards.
                audio.getSound().play(s.volume * volumeFactor, s.pitch, 0f);
            }
        } catch (Throwable t) {
            logger().warn("Exception while creating audio file! File not played: " + s.key, t);
        }
    }


    /**
     * Applies a sound command to a sound on an object
     */
    @Override
    public void updateSound(SoundCommand s) {
        if (s == null || s.objectReference == null || s.soundName == null)
            return;

        // Only sounds in the active or fade-in maps can be commanded; a sound already fading out
        // is not found, and the command is ignored.
        checkInitialized(s.objectReference);
        SoundContainer container = searchForSound(s.objectReference, s.soundName);
        if (container == null) return;
        switch (s.soundCommand) {
            case "stop":
                // Stop moves the sound to fade-out; with advanced effects off, registerFadeOut
                // stops and frees it immediately.
                objectSounds.get(s.objectReference).remove(s.soundName);
                fadeInSounds.get(s.objectReference).remove(s.soundName);
                registerFadeOut(s.objectReference, s.soundName, container);
                break;
            case "update-volume":
                // The adjustment factor multiplies the final volume in update and in both fade
                // handlers, so it takes effect on the next pass rather than immediately.
                container.adjustmentFactor = s.updateValue;
                break;
            case "resume":
                container.sound.resume(container.id);
                container.isPlaying = true;
                break;
            case "pause":
                container.sound.pause(container.id);
                container.isPlaying = false;
                break;
            case "stop-all":
                // stop-all still requires the named sound to exist, because the lookup above
                // returns early otherwise.
                stopAllSoundOnObject(s.objectReference);
                break;
            default:
                logger().error("CLIENT SOUND SERVICE: NOT AN ACCEPTABLE SOUND COMMAND!");
                break;
        }
    }

    /**
     * Stops all sound on object, regardless of whether it has fade in/out or not
     *
     * @param ref UPObjectReference
     */
    private void stopAllSoundOnObject(UPObjectReference ref) {
        if (ref == null) return;
        // Both maps are emptied and their entries removed, so the next lookup for this object
        // recreates them via checkInitialized.
        if (!objectSounds.isEmpty()) {
            Map<String, SoundContainer> soundContainerMap = objectSounds.get(ref);
            stopSoundsInMapWithFade(ref, soundContainerMap);
            objectSounds.remove(ref);
        }
        if (!fadeInSounds.isEmpty()) {
            Map<String, SoundContainer> soundContainerMap = fadeInSounds.get(ref);
            stopSoundsInMapWithFade(ref, soundContainerMap);
            fadeInSounds.remove(ref);
        }
    }


    /**
     * Stops all sounds in the map from an object with a fade out; if advanced effects are off it simply stops (doesn't fade)
     * ALSO doesn't REMOVE the map itself from the map it belongs to
     *
     * @param ref UPObjectReference
     * @param map Map<String, SoundContainer>
     */
    private void stopSoundsInMapWithFade(UPObjectReference ref, Map<String, SoundContainer> map) {
        if (map == null || map.isEmpty()) return;
        // registerFadeOut writes only to fadeOutSounds, so iterating this map while registering is
        // consistent; the map is cleared afterwards instead of removing entries mid-loop.
        for (String key : map.keySet()) {
            SoundContainer container = map.get(key);
            if (container != null)
                registerFadeOut(ref, key, container);
        }
        map.clear();
    }

    /**
     * Take a map and stop & free them; WITHOUT a fade out
     *
     * @param map Map<String, SoundContainer>
     */
    private void stopSoundsInMapNoFade(Map<String, SoundContainer> map) {
        if (map == null || map.isEmpty()) return;
        for (String key : map.keySet()) {
            SoundContainer container = map.get(key);
            if (container != null) {
                // Stops playback immediately and returns the container to the pool; the caller
                // must not keep references to these containers afterwards.
                container.sound.stop(container.id);
                containerPool.free(container);
            }
        }
        map.clear();
    }

    /**
     * Makes sure the object has sound maps, creating them if missing
     *
     * @param objID UPObjectReference
     */
    private void checkInitialized(UPObjectReference objID) {
        // Only objectSounds and fadeInSounds are prepared; fadeOutSounds gets its inner map lazily
        // in registerFadeOut.
        if (!objectSounds.containsKey(objID))
            objectSounds.put(objID, new HashMap<>());
        if (!fadeInSounds.containsKey(objID))
            fadeInSounds.put(objID, new HashMap<>());
    }

    /**
     * Searches for sounds in the core container of sounds and the fade in hashmap
     *
     * @param objID      UPObjectReference
     * @param configName String
     * @return SoundContainer
     */
    private SoundContainer searchForSound(UPObjectReference objID, String configName) {
        checkInitialized(objID);
        SoundContainer container;
        // The active map is checked before the fade-in map; a name present in neither returns
        // null.
        container = objectSounds.get(objID).get(configName);
        if (container == null) {
            container = fadeInSounds.get(objID).get(configName);
        }
        return container;
    }

    /**
     * Creates and returns the SoundContainer from a sound effect s
     *
     * @param s SoundEffect
     * @return SoundContainer
     */
    private SoundContainer createSound(SoundEffect s) {
        SoundContainer sound = null;
        try {
            // getRandomKey picks the concrete audio key, so one effect may map to several files. A
            // missing audio object throws on getSound, and the catch then frees the obtained
            // container back to the pool.
            H5EAudio audio = (H5EAudio) (this.simulator.getResourceManager().getAudio(s.getRandomKey()));
            sound = containerPool.obtain();
            sound.set(s, audio.getSound(), System.currentTimeMillis());
        } catch (Throwable t) {
            logger().error("Exception while creating audio file! File not played!", t);
            if (sound != null)
                containerPool.free(sound);
            sound = null;
        }

        return sound;
    }


    /**
     * Registers the sound to the fade in hashmap
     *
     * @param s         SoundEffect
     * @param container SoundContainer
     */
    private void registerFadeIn(SoundEffect s, SoundContainer container) {
        // Without advanced effects, the sound goes straight into the active map instead of ramping
        // up.
        if (!advancedEffectsActive) {
            registerSound(s.objectReference, s.soundName, container);
            return;
        }
        Map<String, SoundContainer> sounds = fadeInSounds.get(s.objectReference);
        if (sounds == null)
            sounds = new HashMap<>();
        // Fade-in timing uses the shared currentTime of the last update, not the wall clock, and
        // starts from zero volume.
        container.startTime = currentTime;
        container.isPlaying = true;
        container.currentVolume = 0;
        sounds.put(s.soundName, container);
        fadeInSounds.put(s.objectReference, sounds);
    }

    /**
     * Registers the sound into the sound container hashmap
     *
     * @param ref       UPObjectReference
     * @param name      String
     * @param container SoundContainer
     */
    private void registerSound(UPObjectReference ref, String name, SoundContainer container) {
        Map<String, SoundContainer> sounds;
        sounds = objectSounds.get(ref);
        // The inner map is created on demand and written back, so this works whether or not
        // checkInitialized ran first.
        if (sounds == null)
            sounds = new HashMap<>();
        container.isPlaying = true;
        sounds.put(name, container);
        objectSounds.put(ref, sounds);
    }

    /**
     * Registers a sound and begins a fade-out process.
     *
     * @param ref       Reference to the object
     * @param name      The configuration name
     * @param container The SoundContainer
     */
    private void registerFadeOut(UPObjectReference ref, String name, SoundContainer container) {
        // Without advanced effects there is no fade: the sound is stopped, cleared as loudest if
        // needed, and returned to the pool at once.
        if (!advancedEffectsActive) {
            container.sound.stop(container.id);
            if (loudestSound == container)
                loudestSound = null;
            containerPool.free(container);
            return;
        }
        Map<String, SoundContainer> sounds;
        sounds = fadeOutSounds.get(ref);
        if (sounds == null)
            sounds = new HashMap<>();
        SoundContainer fadingSound = sounds.get(name);
        // Only one fading instance per object and name is kept; an earlier one still fading is cut
        // off and recycled before this one takes its place.
        if (fadingSound != null) {
            fadingSound.sound.stop(fadingSound.id);
            sounds.remove(name);
            if (loudestSound == fadingSound)
                loudestSound = null;
            containerPool.free(fadingSound);
        }
        container.endTime = currentTime;
        container.isPlaying = false;
        // The fade-out ramps down from whatever volume was last applied, recorded here as
        // lastVolume.
        container.lastVolume = container.currentVolume;
        sounds.put(name, container);
        fadeOutSounds.put(ref, sounds);
    }

    /**
     * Checks all unplayed sounds. I.e, checks if the object is simulating, if it is then we play the sound
     */
    private void checkUnplayedSounds() {
        if (objectUnplayedSounds.isEmpty()) return;
        Iterator<Map.Entry<Long, SoundEffect>> it = objectUnplayedSounds.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, SoundEffect> effectMap = it.next();
            SoundEffect effect = effectMap.getValue();
            // playSoundEffect is called again only once the object is simulating; in the same
            // pass, entries older than MAX_STORAGE_TIME are discarded. For example, a request
            // queued at t=1000 is dropped on the first check after t=4000.
            if (isSimulating(effect.objectReference)) {
                playSoundEffect(effect);
                it.remove();
                continue;
            }
            if (currentTime - effectMap.getKey() > MAX_STORAGE_TIME)
                it.remove();
        }
    }

    /**
     * Ramps fading-in sounds linearly from 0 to their target volume and moves each into
     * objectSounds once its fadeInTime has elapsed; nothing is processed without a locally
     * controlled object.
     */
    private void handleFadeIn() {
        if (fadeInSounds.isEmpty()) return;
        Iterator<Map.Entry<UPObjectReference, Map<String, SoundContainer>>> it = fadeInSounds.entrySet().iterator();
        UPObjectReference localObject = simulator.getLocalControlledObject();
        if (localObject == null) return;
        while (it.hasNext()) {
            Map.Entry<UPObjectReference, Map<String, SoundContainer>> set = it.next();
            UPObjectReference sourceObjRef = set.getKey();
            UPVector observerPos = inReturningReadOnlyContext(localObject, (obj) -> obj.getCoreAspect().getLocation());
            Map<String, SoundContainer> soundMap = set.getValue();

            // Empty maps are pruned, maps with no object are stopped hard, and objects that
            // stopped simulating are sent to fade-out instead of fading in.
            if (soundMap == null || soundMap.isEmpty()) {
                it.remove();
                continue;
            }
            if (sourceObjRef == null) {
                stopSoundsInMapNoFade(soundMap);
                it.remove();
                continue;
            } else if (!isSimulating(sourceObjRef)) {
                stopSoundsInMapWithFade(sourceObjRef, soundMap);
                it.remove();
                continue;
            }
            Iterator<Map.Entry<String, SoundContainer>> inIt = set.getValue().entrySet().iterator();
            while (inIt.hasNext()) {
                Map.Entry<String, SoundContainer> inSet = inIt.next();
                SoundContainer container = inSet.getValue();
                if (container == null) {
                    inIt.remove();
                    continue;
                }
                // For example, with fadeInTime 1000, 250 ms elapsed, volume 0.8 and a distance
                // factor of 0.5, the volume is 0.25 × 0.8 × 0.5 = 0.1. The observer's own sounds
                // use volumeFactor instead of distance attenuation.
                if (currentTime - container.startTime < container.fadeInTime) {
                    float volume;
                    if (sourceObjRef == localObject)
                        volume = (float) (currentTime - container.startTime) / (float) container.fadeInTime * container.volume * volumeFactor;
                    else {
                        UPVector sourcePos = inReturningReadOnlyContext(sourceObjRef, (obj) -> obj.getCoreAspect().getLocation());
                        volume = (float) (currentTime - container.startTime) / (float) container.fadeInTime * container.volume * calculateVolume(sourcePos, observerPos);
                    }
                    // Any sound other than the current loudest is divided by the loudest's volume,
                    // ducking it relative to that sound.
                    if (loudestSound != null && !loudestSound.equals(container))
                        volume /= loudestSound.currentVolume;
                    container.sound.setVolume(container.id, container.adjustmentFactor * volume);
                    container.currentVolume = volume;
                    if (container.currentVolume > 1f)
                        checkLoudestSound(container);
                } else {
                    // Once the fade is complete, the container joins the active map; update then
                    // takes over its volume, pan and pitch.
                    registerSound(set.getKey(), inSet.getKey(), container);
                    inIt.remove();
                }
            }
        }
    }

    /**
     * Ramps fading-out sounds linearly to zero, then stops them and returns their containers to
     * the pool.
     */
    private void handleFadeOut() {
        if (fadeOutSounds.isEmpty()) return;
        UPObjectReference localObject = simulator.getLocalControlledObject();
        if (localObject == null) return;
        Iterator<Map.Entry<UPObjectReference, Map<String, SoundContainer>>> it = fadeOutSounds.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UPObjectReference, Map<String, SoundContainer>> set = it.next();
            Map<String, SoundContainer> soundMap = set.getValue();
            UPObjectReference sourceObjRef = set.getKey();
            if (soundMap == null || soundMap.isEmpty()) {
                it.remove();
                continue;
            }
            if (sourceObjRef == null) {
                stopSoundsInMapNoFade(soundMap);
                it.remove();
                continue;
            }
            Iterator<Map.Entry<String, SoundContainer>> inIt = set.getValue().entrySet().iterator();
            while (inIt.hasNext()) {
                Map.Entry<String, SoundContainer> inSet = inIt.next();
                SoundContainer container = inSet.getValue();
                if (container == null) {
                    inIt.remove();
                    continue;
                }
                if (currentTime - container.endTime < container.fadeOutTime) {
                    // For example, with lastVolume 0.6, fadeOutTime 500 and 200 ms elapsed, the
                    // volume is 0.6 − 0.4 × 0.6 = 0.36. Distance is not recomputed during a
                    // fade-out.
                    float volume = container.lastVolume - ((float) (currentTime - container.endTime) / (float) container.fadeOutTime) * container.lastVolume;
                    if (loudestSound != null) {
                        if (!loudestSound.equals(container))
                            volume /= loudestSound.currentVolume;
                        else if (volume <= 1f)
                            loudestSound = null;
                    }
                    container.sound.setVolume(container.id, container.adjustmentFactor * volume);
                } else {
                    container.sound.stop(container.id);
                    // The entry is removed before the container is freed, so a pooled container is
                    // never left reachable from these maps.
                    inIt.remove();
                    if (loudestSound == container)
                        loudestSound = null;
                    containerPool.free(container);
                }
            }
        }
    }

    /**
     * Updates all the SoundContainers on every object
     */
    @Override
    public void doTick() {
        // Each tick advances the fades; the full recomputation runs only when UPDATE_TIME has
        // passed since the last one.
        update(false);
    }

    /**
     * Main update. Used to update all sounds
     *
     * @param force force the update even if updating time hasn't reached the limit
     */
    public void update(boolean force) {
        currentTime = System.currentTimeMillis();
        handleFadeIn();
        handleFadeOut();
        // Fades run on every call for smooth ramps; the costlier work below is throttled to every
        // UPDATE_TIME milliseconds unless forced.
        if (currentTime - lastTime > UPDATE_TIME || force) {
            lastTime = currentTime;
            // Deferred sounds are started before the active map is walked, so they get real volume
            // and pan in the same pass.
            checkUnplayedSounds();
            updateMusicAmpVolume();
            UPObjectReference localObject = simulator.getLocalControlledObject();
            if (localObject == null) return;
            UPAspectReference<UPPhysicalCoreAspect> aspect = getAspect(localObject, UPPhysicalCoreAspect.class);
            if (aspect == null) return;
            UPVector observerPos = inReturningReadOnlyContext(aspect, (core) -> core.getLocation());
            UPVector observerVelocity = inReturningReadOnlyContext(aspect, (core) -> core.getVelocity());
            // The facing direction is the unit vector (0, 1) rotated by the observer's rotation in
            // degrees, and calculatePan measures angles against it.
            UPVector observerForward = new UPVector(0, 1).rotateDeg(inReturningReadOnlyContext(aspect, (core) -> core.getRotation()));
            Iterator<Map.Entry<UPObjectReference, Map<String, SoundContainer>>> it = objectSounds.entrySet().iterator();
            while (it.hasNext()) {

                Map.Entry<UPObjectReference, Map<String, SoundContainer>> set = it.next();
                UPObjectReference sourceObjRef = set.getKey();
                Map<String, SoundContainer> soundMap = set.getValue();
                if (soundMap == null || soundMap.size() == 0) {
                    it.remove();
                    continue;
                }
                if (sourceObjRef == null) {
                    stopSoundsInMapNoFade(soundMap);
                    it.remove();
                    continue;
                }
                Iterator<Map.Entry<String, SoundContainer>> inIt = soundMap.entrySet().iterator();
                while (inIt.hasNext()) {
                    Map.Entry<String, SoundContainer> inSet = inIt.next();
                    SoundContainer container = inSet.getValue();
                    if (container == null) continue;
                    long id = container.id;
                    // Looping sounds end only when their object stops simulating, while one-shot
                    // sounds are cut after DEFAULT_MAX_DURATION; both paths, and objects that
                    // leave the simulator, go through fade-out.
                    if (container.looping && !isSimulating(sourceObjRef)) {
                        registerFadeOut(set.getKey(), inSet.getKey(), container);
                        inIt.remove();
                        continue;
                    }
                    long soundStart = container.startTime;
                    if (!container.looping && currentTime - soundStart >= DEFAULT_MAX_DURATION) {
                        registerFadeOut(set.getKey(), inSet.getKey(), container);
                        inIt.remove();
                        continue;
                    } else if (!TypeAccessHelper.isObjectInSimulator(sourceObjRef, simulator)) {
                        registerFadeOut(sourceObjRef, inSet.getKey(), container);
                        inIt.remove();
                        continue;
                    }

                    try {
                        float volume, pan = 0;
                        float pitch = container.pitch;
                        UPObjectReference sourceParentObject = inReturningReadOnlyContext(sourceObjRef, (obj) -> obj.getCoreAspect().getTopParentObject());
                        UPAspectReference<UPPhysicalCoreAspect> sourceCore = getCoreAspect(sourceParentObject);
                        // Sounds whose top parent shares the observer's core aspect, such as
                        // sounds from parts attached to the observer, play at full volume with no
                        // pan or Doppler.
                        if (sourceCore.equals(aspect))
                            volume = container.volume * volumeFactor;
                        else {
                            UPVector sourcePos = inReturningReadOnlyContext(sourceCore, (core) -> core.getLocation());
                            float calculateVolume = calculateVolume(sourcePos, observerPos);
                            volume = container.volume * calculateVolume;
                            if (ClientSoundEffectService.advancedEffectsActive) {
                                pan = calculatePan(sourcePos, observerPos, observerForward);
                                UPVector sourceVelocity = inReturningReadOnlyContext(sourceCore, (core) -> core.getVelocity());
                                float dopplerPitch = calculateDoppler(sourcePos, observerPos, sourceVelocity, observerVelocity);
                                dopplerPitch *= container.pitch;
                                // Doppler pitch is scaled by the sound's base pitch and floored at
                                // 0.5, so a fast-receding source never drops below half pitch.
                                pitch = dopplerPitch < 0.5f ? 0.5f : dopplerPitch;
                            }
                        }
                        if (container.volume > 1f && !container.looping)
                            volume /= calculateAmpVolume(container);
                        if (loudestSound != null) {
                            if (loudestSound != container)
                                volume /= loudestSound.currentVolume;
                            else if (volume <= 1f)
                                loudestSound = null;
                        }
                        volume *= container.adjustmentFactor;
                        // Panning also lowers the volume by up to half: a fully panned sound
                        // (|pan| = 1) plays at 0.5 of the computed volume.
                        container.sound.setPan(id, pan, volume * (1f - Math.abs(pan) * .5f));
                        container.sound.setPitch(id, pitch);
                        container.currentVolume = volume;
                        // Only sounds above unit volume compete to become the loudest, which then
                        // ducks the others and sets the music level.
                        if (container.currentVolume > 1f)
                            checkLoudestSound(container);
                    } catch (Throwable t) {
                        logger().error("CLIENT SOUND EFFECT SERVICE: ", t);
                    }
                }
            }
        }
    }

    /**
     * Calculates the divisor applied to a non-looping sound louder than 1, ramping it up
     * once the fade-in has passed
     *
     * @param container SoundContainer
     * @return the divisor for the sound's volume
     */
    private float calculateAmpVolume(SoundContainer container) {
        // Ramps the divisor for sounds louder than 1. For example, with volume 3, fadeInTime 0 and
        // ampFadeOutTime 1000, at 500 ms the divisor is 3 × 0.5 = 1.5, capped between 1 and 3;
        // before the fade-in ends the raw value is negative and the cap holds it at 1, and after
        // the window it is the full volume.
        if (container.looping) return 1;
        float vol = 1;
        if (currentTime - container.startTime <= container.fadeInTime + container.ampFadeOutTime) {
            vol = container.volume * ((float) (currentTime - container.startTime - container.fadeInTime) / container.ampFadeOutTime);
            return UPMath.cap(vol, 1, container.volume);
        }
        return container.volume;
    }

    /**
     * Calculates the correct volume of the object relative to its observer
     *
     * @param source   UPVector
     * @param observer UPVector
     */
    private float calculateVolume(UPVector source, UPVector observer) {
        if (source == null || observer == null)
            return 0f;

        // For example, at distance 1600 the result is 800 / 1600 = 0.5 × volumeFactor; at 20000 it
        // is 0.04 × volumeFactor; just beyond that, it is zero.
        float dist = source.distance(observer);

        if (dist > MAX_DISTANCE) return 0f;
        if (dist < DOUBLING_DISTANCE) return volumeFactor;
        return (DOUBLING_DISTANCE / dist) * volumeFactor;
    }

    /**
     * Calculates the doppler effect from objects moving relative to the observer
     * <p>
     * The pitch will be 1 with no movement relative to observer. Moving closer to observer
     * will increase pitch, moving away will decrease it.
     */
    private Float calculateDoppler(UPVector sourcePos, UPVector observerPos, UPVector sourceVelocity, UPVector observerVelocity) {
        if (sourcePos == null || observerPos == null || sourceVelocity == null || observerVelocity == null)
            return null;

        // dir points from the observer to the source, so a positive dot product with the relative
        // velocity means the two are moving apart.
        UPVector dir = sourcePos.subtract(observerPos);
        UPVector relativeVelocity = sourceVelocity.subtract(observerVelocity);
        if (relativeVelocity.x == 0 && relativeVelocity.y == 0) return 1f;

        float dot = dir.dot(relativeVelocity);
        float magnitude = relativeVelocity.length();

        // The sign of the relative speed decides the result. Approaching at 450 gives 4501 / (4501
        // − 450) ≈ 1.11, a higher pitch; receding at 450 gives 4501 / 4951 ≈ 0.91. Only the
        // speed's magnitude is used, not its radial component.
        if (dot > 0) magnitude *= -1f;

        //doppler effect represented by frequency multiplier
        return 4501f / (4501f - magnitude);
    }

    /**
     * Calculates the panning that should be on the object for appropriate stereo positioning
     *
     * @param sourcePos   UPVector
     * @param observerPos UPVector
     * @param observerDir UPVector
     * @return Float
     */
    private Float calculatePan(UPVector sourcePos, UPVector observerPos, UPVector observerDir) {
        UPVector dir = sourcePos.subtract(observerPos);
        // atan2 of the cross and dot products gives the signed angle from the facing direction to
        // the source, converted from radians to degrees.
        float theta = (float) (Math.atan2((observerDir.x * dir.y - observerDir.y * dir.x), (observerDir.x * dir.x + observerDir.y * dir.y)) * 57.29577951308232);
        // Angles behind the observer are mirrored to the front, so a source at 135° pans like one
        // at 45°, and directly behind pans to centre like directly ahead.
        if (theta > 90) theta = 90 - (theta - 90);
        if (theta < -90) theta = -90 - (theta + 90);
        float pan = theta / 90;

        // For example, a source at +90° gives pan −1 and one at −45° gives pan 0.5.
        return -1f * pan;

    }

    /**
     * A container becomes the loudest if there is none yet or if it is louder than the current
     * one; callers invoke this only for volumes above 1.
     */
    private void checkLoudestSound(SoundContainer container) {
        if (loudestSound == null)
            loudestSound = container;
        else if (container.currentVolume > loudestSound.currentVolume)
            loudestSound = container;
    }

    public static void setMasterVolume(float volume) {
        // Input is a percentage from 0 to 100. For example, master 50 and sfx 80 give a
        // volumeFactor of 0.5 × 0.8 = 0.4.
        masterVolume = UPMath.cap(volume, 0, 100) / 100f;
        calculateVolumeFactor();
    }

    public static void setSfxVolume(float volume) {
        sfxVolume = UPMath.cap(volume, 0, 100) / 100f;
        calculateVolumeFactor();
    }

    public static void setAdvancedEffects(boolean onOff) {
        ClientSoundEffectService.advancedEffectsActive = onOff;
    }

    /**
     * Muting sets volumeFactor to zero, which makes playSoundEffect drop new requests and
     * playObjectlessSound return early; unmuting restores the product of the stored volumes.
     */
    public static void setTempMute(boolean tempMute) {
        ClientSoundEffectService.tempMute = tempMute;
        calculateVolumeFactor();
    }

    private static void calculateVolumeFactor() {
        if (tempMute)
            volumeFactor = 0f;
        else
            volumeFactor = masterVolume * sfxVolume;
    }

    /**
     * The music is amplified by the loudest sound's current volume, or reset to 1 when there is
     * none; this runs in the throttled part of update.
     */
    private void updateMusicAmpVolume() {
        if (loudestSound != null)
            ClientMusicService.setAmpVolume(loudestSound.currentVolume);
        else
            ClientMusicService.setAmpVolume(1f);
    }

    @Override
    public void playSoundEffect(UPObjectReference objectRef, SoundConfiguration config, UPVector location) {
        if (objectRef == null || config == null || config.getKey() == null || location == null)
            return;
        SoundEffect effect = new SoundEffect(objectRef, config, location.x, location.y);
        playSoundEffect(effect);
    }

    @Override
    public void playSoundEffect(UPObjectReference objectRef, SimpleField<SoundConfiguration> configField, UPVector location) {
        // The field's value is read twice, so it is null-checked here and then passed on to the
        // configuration overload.
        if (objectRef == null || configField == null || configField.get() == null || location == null)
            return;
        playSoundEffect(objectRef, configField.get(), location);
    }

    @Override
    public void playObjectlessSound(String key, float volume, float pitch) {
        if (key == null) return;
        ObjectlessSoundEffect effect = new ObjectlessSoundEffect(key, volume, pitch);
        playObjectlessSound(effect);
    }

    @Override
    public void updateSound(UPObjectReference objectRef, String configName, String command, UPVector location) {
        if (objectRef == null || configName == null)
            return;
        SoundCommand comm = new SoundCommand(objectRef, configName, command, location.x, location.y);
        updateSound(comm);
    }

    @Override
    public void updateSound(UPObjectReference objectRef, SimpleField<SoundConfiguration> configField, String command, UPVector location) {
        if (objectRef == null || configField == null || configField.get() == null)
            return;
        updateSound(objectRef, configField.get().getName(), command, location);
    }

    @Override
    public void stopAllSound(UPObjectReference ref, UPVector location) {
        // The location is not used; the stop applies to every sound on the object, with fade-out
        // where advanced effects allow.
        if (ref == null) return;

        stopAllSoundOnObject(ref);
    }

    @Override
    public void clear() {
        // Every tracked sound is stopped without fading and recycled before the maps are emptied.
        // The deferred-sound queue is not cleared here.
        for (Map<String, SoundContainer> map : objectSounds.values())
            stopSoundsInMapNoFade(map);
        for (Map<String, SoundContainer> map : fadeInSounds.values())
            stopSoundsInMapNoFade(map);
        for (Map<String, SoundContainer> map : fadeOutSounds.values())
            stopSoundsInMapNoFade(map);
        objectSounds.clear();
        fadeInSounds.clear();
        fadeOutSounds.clear();
        loudestSound = null;
        // Clearing also lifts a temporary mute, restoring volumeFactor from the master and sfx
        // volumes.
        setTempMute(false);
        logger().info("AUDIO CLEARED");
    }
}

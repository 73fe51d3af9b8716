/*
 * Turns sound requests on the server into effect objects and passes each one to
 * EffectsService.fireEffect. Looping sounds, and any fully built SoundEffect passed in directly,
 * are kept in objectSounds keyed by object reference and sound name. A repeated looping play
 * therefore reuses the same SoundEffect with an updated position instead of creating a new one.
 * Control and stop requests are sent as SoundCommand effects and never touch that cache; clear
 * empties it.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.networking.framework.services.ClearableService;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.shared.SoundConfiguration;
import com.elvovel.voidspace.shared.services.effects.EffectsService;
import com.elvovel.voidspace.shared.services.effects.ObjectlessSoundEffect;
import com.elvovel.voidspace.shared.services.effects.SoundCommand;
import com.elvovel.voidspace.shared.services.effects.SoundEffect;

import java.util.HashMap;
import java.util.Map;

public class ServerSoundEffectsService extends SoundEffectService implements ClearableService {

    protected final ServiceProvider<EffectsService> SERVICE_Effects = ServiceProvider.forService(this, EffectsService.class);

    /**
     * Per-object cache mapping object reference to sound name to the registered SoundEffect; inner
     * maps are created lazily by checkInitialized or registerSoundEffect.
     */
    private final Map<UPObjectReference, Map<String, SoundEffect>> objectSounds = new HashMap<>();

    public ServerSoundEffectsService(Simulator simulator) {
        super(simulator);
    }

    @Override
    public void playSoundEffect(UPObjectReference ref, SoundConfiguration config, UPVector location) {
        // Incomplete requests are ignored silently. A looping config goes through the cache, so
        // repeat calls for the same object and config name yield one shared instance, while a
        // one-shot sound is built fresh and never cached.
        if (ref == null || config == null || location == null) return;
        SoundEffect effect;
        if (config.getLoop()) {
            effect = createSoundEffect(ref, config, location.x, location.y);
            registerSoundEffect(ref, effect);
        } else {
            effect = new SoundEffect(ref, config, location.x, location.y);
        }
        SERVICE_Effects.get().fireEffect(effect);
    }

    @Override
    public void playSoundEffect(UPObjectReference ref, SimpleField<SoundConfiguration> configField, UPVector location) {
        if ((ref == null) || (configField == null) || (configField.get() == null) || (location == null)) return;
        playSoundEffect(ref, configField.get(), location);
    }

    @Override
    public void playSoundEffect(SoundEffect effect) {
        // Effects missing an object, key or name are dropped. Otherwise the effect is cached under
        // its soundName whether or not it loops, replacing any earlier effect with that name for
        // the object.
        if (effect == null || effect.objectReference == null || effect.soundKey == null || effect.soundName == null) return;
        registerSoundEffect(effect.objectReference, effect);
        SERVICE_Effects.get().fireEffect(effect);
    }

    @Override
    public void playObjectlessSound(String key, float volume, float pitch) {
        if (key == null) return;
        ObjectlessSoundEffect effect = new ObjectlessSoundEffect(key, volume, pitch);
        SERVICE_Effects.get().fireEffect(effect);
    }

    @Override
    public void playObjectlessSound(ObjectlessSoundEffect effect) {
        if (effect.key == null) return;
        SERVICE_Effects.get().fireEffect(effect);
    }

    @Override
    public void updateSound(UPObjectReference ref, String soundName, String comm, UPVector pos) {
        if (ref == null || soundName == null) return;
        SoundCommand command = new SoundCommand(ref, soundName, comm, pos.x, pos.y);
        SERVICE_Effects.get().fireEffect(command);
    }

    @Override
    public void updateSound(UPObjectReference ref, SimpleField<SoundConfiguration> configField, String comm, UPVector pos) {
        if ((ref == null) || (configField == null) || (configField.get() == null)) return;
        updateSound(ref, configField.get().getName(), comm, pos);
    }

    @Override
    public void updateSound(SoundCommand command) {
        if (command == null || command.objectReference == null || command.soundName == null) return;
        SERVICE_Effects.get().fireEffect(command);
    }

    @Override
    public void stopAllSound(UPObjectReference ref, UPVector pos) {
        if (ref == null) return;
        // Sent as a command only, so any looping effects cached for this object remain in
        // objectSounds.
        SoundCommand command = new SoundCommand(ref, "", "stop-all", pos.x, pos.y);
        SERVICE_Effects.get().fireEffect(command);
    }

    private void checkInitialized(UPObjectReference objID) {
        if (!objectSounds.containsKey(objID)) {
            objectSounds.put(objID, new HashMap<>());
        }
    }

    private SoundEffect searchForEffect(UPObjectReference objID, String configName) {
        // Ensures the inner map exists, so the lookup below returns null for an unknown name
        // instead of failing.
        checkInitialized(objID);
        return objectSounds.get(objID).get(configName);
    }

    private SoundEffect createSoundEffect(UPObjectReference objID, SoundConfiguration config, float x, float y) {
        SoundEffect effect = searchForEffect(objID, config.getName());
        // Example: a second looping play of config "engine" for the same object at (10, 5) finds
        // the cached effect and only moves it to x=10, y=5, so the instance fired is the same one
        // as before.
        if (effect == null) {
            effect = new SoundEffect(objID, config, x, y);
        } else {
            effect.x = x;
            effect.y = y;
        }
        return effect;
    }

    private void registerSoundEffect(UPObjectReference objID, SoundEffect effect) {
        Map<String, SoundEffect> sounds = objectSounds.get(objID);
        // Creates the inner map when absent and stores it back, so the first registration for an
        // object also sets up its entry; a later effect with the same soundName overwrites the
        // earlier one.
        if (sounds == null) sounds = new HashMap<>();
        sounds.put(effect.soundName, effect);
        objectSounds.put(objID, sounds);
    }

    @Override
    public void clear() {
        objectSounds.clear();
    }
}

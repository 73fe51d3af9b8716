package com.elvovel.voidspace.shared.services;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.types.Clearable;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.shared.SoundConfiguration;
import com.elvovel.voidspace.shared.services.effects.ObjectlessSoundEffect;
import com.elvovel.voidspace.shared.services.effects.SoundCommand;
import com.elvovel.voidspace.shared.services.effects.SoundEffect;

/**
 * The sound effect service is used to initiate sound effects. This service also
 * provides convenience methods to set sound using either a SoundConfiguration object or a field holding one.
 */
public abstract class SoundEffectService extends Service implements Clearable {

    /**
     * Protected, so only subclasses are built. Every play, update and stop overload below is
     * abstract, so each subclass decides how the field-based, config-based and full-object forms
     * turn into playback.
     */
    protected SoundEffectService(Simulator simulator) {
        super(simulator);
    }

    /**
     * Plays a "global" type sound that is not tied to any object within the game engine.
     *
     * @param soundName The name of the sound to be played
     * @param volume The volume
     * @param pitch The pitch
     */
    public abstract void playObjectlessSound(String soundName, float volume, float pitch);
    /**
     * Version of playObjectlessSound with a full ObjectlessSoundEffect argument.
     */
    public abstract void playObjectlessSound(ObjectlessSoundEffect effect);

    /**
     * Plays the sound described by the SoundConfiguration held in the given field of the object.
     */
    public abstract void playSoundEffect(UPObjectReference object, SimpleField<SoundConfiguration> fieldObject, UPVector location);

    /**
     * Version of playSoundEffect with an explicitly given SoundConfiguration.
     */
    public abstract void playSoundEffect(UPObjectReference object, SoundConfiguration soundConfig, UPVector location);

    /**
     * Version of playSoundEffect with a full SoundEffect argument.
     */
    public abstract void playSoundEffect(SoundEffect effect);

    /**
     * Updates sound using the SoundConfiguration held in the given field of the receiving object.
     */
    public abstract void updateSound(UPObjectReference receivingObject, SimpleField<SoundConfiguration> fieldObject, String soundKey, UPVector location);

    /**
     * Updates sound with a known, fixed soundName.
     */
    public abstract void updateSound(UPObjectReference receivingObject, String soundName, String soundKey, UPVector location);

    /**
     * Version of updateSound with a full SoundCommand argument.
     */
    public abstract void updateSound(SoundCommand command);

    /**
     * Stops any and all sound on the receiving object.
     */
    public abstract void stopAllSound(UPObjectReference receivingObject, UPVector origin);

}

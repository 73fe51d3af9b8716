/*
 * Plays an ObjectlessSoundEffect by passing it whole to playObjectlessSound on the sound effect
 * service, which comes from a provider created in the constructor.
 */
package com.elvovel.voidspace.client.effects;

import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.services.SoundEffectService;
import com.elvovel.voidspace.shared.services.effects.ObjectlessSoundEffect;

public class ObjectlessSoundEffectProcessor extends AbstractEffectProcessor<ObjectlessSoundEffect> {
    /**
     * The provider is created once per processor, and get() is called on it for every effect
     * handled.
     */
    private final ServiceProvider<SoundEffectService> SERVICE_AudioEffect;

    public ObjectlessSoundEffectProcessor(VoidspaceSimulator simulator) {
        super(simulator, ObjectlessSoundEffect.class);
        this.SERVICE_AudioEffect = ServiceProvider.forSimulator(simulator, SoundEffectService.class);
    }

    @Override
    public void processEffect(ObjectlessSoundEffect effect) {
        SERVICE_AudioEffect.get().playObjectlessSound(effect);
    }
}

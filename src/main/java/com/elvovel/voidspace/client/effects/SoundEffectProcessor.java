/*
 * Plays a SoundEffect by passing it unchanged to playSoundEffect on the sound effect service. The
 * constructor builds the provider for that service alongside the visual effects provider set up by
 * the base class.
 */
package com.elvovel.voidspace.client.effects;

import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.services.SoundEffectService;
import com.elvovel.voidspace.shared.services.effects.SoundEffect;

public class SoundEffectProcessor extends AbstractEffectProcessor<SoundEffect> {
    private final ServiceProvider<SoundEffectService> SERVICE_AudioEffect;

    public SoundEffectProcessor(VoidspaceSimulator simulator) {
        super(simulator, SoundEffect.class);
        this.SERVICE_AudioEffect = ServiceProvider.forSimulator(simulator, SoundEffectService.class);
    }

    @Override
    public void processEffect(SoundEffect sound) {
        SERVICE_AudioEffect.get().playSoundEffect(sound);
    }
}

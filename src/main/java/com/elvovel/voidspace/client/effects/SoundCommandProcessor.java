/*
 * Applies a SoundCommand by handing it whole to updateSound on the sound effect service, which the
 * constructor's provider supplies. ClientEffectsService registers this processor when the
 * simulator initializes.
 */
package com.elvovel.voidspace.client.effects;

import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.services.SoundEffectService;
import com.elvovel.voidspace.shared.services.effects.SoundCommand;

public class SoundCommandProcessor extends AbstractEffectProcessor<SoundCommand> {
    private final ServiceProvider<SoundEffectService> SERVICE_SoundEffect;

    public SoundCommandProcessor(VoidspaceSimulator simulator) {
        super(simulator, SoundCommand.class);
        this.SERVICE_SoundEffect = ServiceProvider.forSimulator(simulator, SoundEffectService.class);
    }

    @Override
    public void processEffect(SoundCommand command) {
        SERVICE_SoundEffect.get().updateSound(command);
    }
}

/*
 * Forwards a ScreenshakeEffect's position, amount and duration to addScreenshake on the visual
 * effects service, using the provider inherited from the base processor.
 */
package com.elvovel.voidspace.client.effects;

import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.services.effects.ScreenshakeEffect;

public class ScreenshakeEffectProcessor extends AbstractEffectProcessor<ScreenshakeEffect> {

    public ScreenshakeEffectProcessor(VoidspaceSimulator simulator) {
        super(simulator, ScreenshakeEffect.class);
    }

    @Override
    public void processEffect(ScreenshakeEffect effect) {
        SERVICE_VisualEffects.get().addScreenshake(effect.x, effect.y, effect.amount, effect.duration);
    }
    
}

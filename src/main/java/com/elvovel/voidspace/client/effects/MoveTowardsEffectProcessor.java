/*
 * Forwards a MoveTowardsEffect to createMoveTowards on the visual effects service. It passes the
 * sprite reference, start location, destination, speed and scale unchanged from the effect.
 */
package com.elvovel.voidspace.client.effects;

import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.services.VisualEffectsService;
import com.elvovel.voidspace.shared.services.effects.MoveTowardsEffect;

public class MoveTowardsEffectProcessor extends AbstractEffectProcessor<MoveTowardsEffect> {

    /**
     * This field is built from the same simulator and service class as the inherited provider, and
     * it hides that provider within this class.
     */
    private final ServiceProvider<VisualEffectsService> SERVICE_VisualEffects;
    
    public MoveTowardsEffectProcessor(VoidspaceSimulator simulator) {
        super(simulator, MoveTowardsEffect.class);
        this.SERVICE_VisualEffects = ServiceProvider.forSimulator(simulator, VisualEffectsService.class);
    }

    @Override
    public void processEffect(MoveTowardsEffect effect) {
        SERVICE_VisualEffects.get().createMoveTowards(effect.spriteRef, effect.startLocation, effect.destination, effect.speed, effect.scale);
    }
    
}

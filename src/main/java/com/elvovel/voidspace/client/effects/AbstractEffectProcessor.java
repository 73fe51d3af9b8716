/*
 * Base for the effect processors. The constructor stores the simulator, the game client taken from
 * it and the effect class that getEffectClass reports. It also builds a provider for the visual
 * effects service, which subclasses call inside processEffect.
 */
package com.elvovel.voidspace.client.effects;

import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.services.VisualEffectsService;
import com.elvovel.voidspace.shared.services.effects.Effect;

public abstract class AbstractEffectProcessor<T extends Effect> implements EffectProcessor<T> {

    protected final VoidspaceSimulator simulator;
    protected final GameClient gameClient;
    protected final Class<T> effectClass;

    /**
     * The provider is created once per processor, and subclasses call get() on it each time they
     * handle an effect.
     */
    protected final ServiceProvider<VisualEffectsService> SERVICE_VisualEffects;

    public AbstractEffectProcessor(VoidspaceSimulator simulator, Class<T> effectClass) {
        this.simulator = simulator;
        this.gameClient = simulator.getGameClient();
        this.effectClass = effectClass;
        this.SERVICE_VisualEffects = ServiceProvider.forSimulator(simulator, VisualEffectsService.class);
    }

    @Override
    public Class<T> getEffectClass() {
        return effectClass;
    }
}

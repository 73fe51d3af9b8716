/*
 * Runs client-side effects by looking up a processor keyed on each effect's exact class.
 * Processors are registered when the simulator initializes, and that step also records whether the
 * game is single player. fireEffect runs an effect at once when that flag is set or the effect is
 * a ClientEffect, while scheduleEffect queues any effect for doTick, which drains the queue in
 * insertion order. Effects with no registered processor are dropped without error.
 */
package com.elvovel.voidspace.client.effects;

import com.elvovel.networking.framework.services.SimulatorInitializationAwareService;
import com.elvovel.networking.framework.services.TickAwareService;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.services.effects.ClientEffect;
import com.elvovel.voidspace.shared.services.effects.Effect;
import com.elvovel.voidspace.shared.services.effects.EffectsService;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Provides a means to register processors for client-side effects, such as sounds, particle effects, screenshake, etc.,
 * and executes fired or scheduled effects with the processor registered for their class.
 */
public class ClientEffectsService extends EffectsService implements TickAwareService, SimulatorInitializationAwareService {

    /**
     * This is set in onSimulatorInitialization and is false until then, so before initialization
     * fireEffect runs only ClientEffect instances.
     */
    private boolean singlePlayer;
    /**
     * The key is the class each processor reports, so registering a second processor for the same
     * class replaces the first.
     */
    private final Map<Class<? extends Effect>,EffectProcessor> effectProcessors = new LinkedHashMap<Class<? extends Effect>,EffectProcessor>();
    private final LinkedList<Effect> effectQueue = new LinkedList<Effect>();
    
    public ClientEffectsService(VoidspaceSimulator simulator) {
        super(simulator);
    }

    @Override
    public void onSimulatorInitialization() {
        //Add default effects processors
        VoidspaceSimulator voidspaceSimulator = (VoidspaceSimulator)simulator;
        register(new ExplosionEffectProcessor(voidspaceSimulator));
        register(new DamageCollisionEffectProcessor(voidspaceSimulator));
        register(new MoveTowardsEffectProcessor(voidspaceSimulator));
        register(new SoundEffectProcessor(voidspaceSimulator));
        register(new SoundCommandProcessor(voidspaceSimulator));
        register(new ScreenshakeEffectProcessor(voidspaceSimulator));
        register(new FireballEffectProcessor(voidspaceSimulator));

        singlePlayer = voidspaceSimulator.getGameClient().isSinglePlayer();
    }

    /*
     * Executes the effect right away in single player, or when it is a client-side effect.
     */
    @Override
    public <T extends Effect> void fireEffect(T effect) {
        // Other effects are ignored here, not queued.
        if(singlePlayer || effect instanceof ClientEffect) executeEffect(effect);
    }
    
    public <T extends Effect> void register(EffectProcessor<T> processor) {
        effectProcessors.put(processor.getEffectClass(),processor);
    }

    public <T extends Effect> void scheduleEffect(T effect) {
        this.effectQueue.addLast(effect);
    }

    private <T extends Effect> void executeEffect(T effect) {
        // The lookup uses the effect's runtime class exactly, so an effect whose class is a
        // subclass of a registered class finds no processor unless its own class is registered.
        EffectProcessor<T> processor = (EffectProcessor<T>) getProcessor(effect.getClass());
        if(processor != null) processor.processEffect(effect);
    }


    @Override
    public void doTick() {
        // The loop runs until the queue is empty, so effects that a processor schedules during
        // this tick also run in this tick.
        while(!effectQueue.isEmpty()) {
            Effect effect = effectQueue.pollFirst();
            // LinkedList accepts null elements, so a scheduled null is skipped here rather than
            // dispatched.
            if(effect == null) continue;
            executeEffect(effect);
        }
    }
    
    protected <T extends Effect> EffectProcessor<T> getProcessor(Class<T> effectClass) {
        return (EffectProcessor<T>) effectProcessors.get(effectClass);
    }

}

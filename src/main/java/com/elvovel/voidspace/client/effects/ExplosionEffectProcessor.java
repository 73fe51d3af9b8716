/*
 * Turns an ExplosionEffect into a visual explosion at the effect's position and scale through the
 * visual effects service. The chunks flag chooses between a chunk explosion and a plain one.
 */
package com.elvovel.voidspace.client.effects;

import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.services.effects.ExplosionEffect;

public class ExplosionEffectProcessor extends AbstractEffectProcessor<ExplosionEffect> {

    public ExplosionEffectProcessor(VoidspaceSimulator simulator) {
        super(simulator, ExplosionEffect.class);
    }

    @Override
    public void processEffect(ExplosionEffect effect) {
        if(effect.chunks) SERVICE_VisualEffects.get().createChunksExplosion(effect.x, effect.y, effect.scale);
        else SERVICE_VisualEffects.get().createExplosion(effect.x, effect.y, effect.scale);
    }
    
}

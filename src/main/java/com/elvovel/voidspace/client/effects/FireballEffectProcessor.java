/*
 * Passes each FireballEffect whole to setOnFire on the visual effects service; this processor
 * reads none of the effect's fields itself.
 */
package com.elvovel.voidspace.client.effects;

import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.services.effects.FireballEffect;

public class FireballEffectProcessor extends AbstractEffectProcessor<FireballEffect> {
    public FireballEffectProcessor(VoidspaceSimulator simulator) {
        super(simulator, FireballEffect.class);
    }

    @Override
    public void processEffect(FireballEffect effect) {
        SERVICE_VisualEffects.get().setOnFire(effect);
    }
}

/*
 * Turns a DamageEffect into a hit visual. The effect's blending-mode name is resolved to a
 * BlendingMode, and the sprite type chooses between a plasma hit spark that uses light power and a
 * one-shot animation of that sprite type, each at the effect's position, scale and rotation.
 */
package com.elvovel.voidspace.client.effects;

import com.elvovel.html5engine.client.framework.BlendingMode;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.services.VisualEffectsService;
import com.elvovel.voidspace.shared.services.effects.DamageEffect;

public class DamageCollisionEffectProcessor extends AbstractEffectProcessor<DamageEffect> {
    
    /**
     * This field hides the inherited provider of the same name within this class.
     */
    private final ServiceProvider<VisualEffectsService> SERVICE_VisualEffects;
    
    public DamageCollisionEffectProcessor(VoidspaceSimulator simulator) {
        super(simulator, DamageEffect.class);
        this.SERVICE_VisualEffects = ServiceProvider.forSimulator(simulator, VisualEffectsService.class);
    }

    @Override
    public void processEffect(DamageEffect effect) {
        // A null name falls back to BlendingMode.DEFAULT; otherwise the name is looked up with
        // valueOf.
        BlendingMode bm = effect.blendingMode != null ? BlendingMode.valueOf(effect.blendingMode) : BlendingMode.DEFAULT;
        
        // Calling equals on the literal means a null sprite type takes the one-shot branch instead
        // of throwing here.
        if("PlasmaHullHit".equals(effect.animatedSpriteType))
            SERVICE_VisualEffects.get().createPlasmaShotHitSpark(effect.x, effect.y, effect.scale, effect.rotation, effect.lightPower, bm, 0);
        else
            SERVICE_VisualEffects.get().createOneShotAnimation(effect.x, effect.y, effect.scale, effect.rotation, effect.animatedSpriteType, bm, 0);
    }
    
}

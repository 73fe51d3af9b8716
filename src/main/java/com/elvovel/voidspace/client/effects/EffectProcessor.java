/*
 * Handles one effect class; getEffectClass gives the key that ClientEffectsService registers the
 * processor under.
 */
package com.elvovel.voidspace.client.effects;

import com.elvovel.voidspace.shared.services.effects.Effect;

public interface EffectProcessor<T extends Effect> {
    Class<T> getEffectClass();
    void processEffect(T effect);
}

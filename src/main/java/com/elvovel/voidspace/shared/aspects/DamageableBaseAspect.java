/*
 * Common base for aspects that take damage: it declares the DamageTaken event, fired with the
 * attacker reference and damage amount, and the absorbDamage contract that subclasses implement to
 * apply a hit.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.types.DestructionCause;
import com.elvovel.networking.framework.types.InternalEventType2Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPObjectReference;

public abstract class DamageableBaseAspect<T extends DamageableBaseAspect<T>> extends UPAspect<T> {

    public static InternalEventType2Args<UPObjectReference, Float> EVENTTYPE_DamageTaken = new InternalEventType2Args<>();

    protected DamageableBaseAspect(Simulator simulator) {
        super(simulator);
    }

    public abstract float absorbDamage(UPObjectReference source, Float amount, DestructionCause cause);

}

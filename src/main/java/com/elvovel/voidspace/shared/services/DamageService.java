/*
 * Applies random wear damage to objects that have a damageable aspect, and builds wreckage objects
 * from items. The reference overloads enter the object's context and hand off to the object
 * overload. That overload turns a fractional power into a chance of one hitpoint and otherwise
 * rounds the power. The continuous variant spreads the default wear over ticks by firing it only
 * with a small chance per call.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.common.shared.log.Logger;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.shared.VoidspaceDestructionCauses;
import com.elvovel.voidspace.shared.aspects.DamageableAspect;
import com.elvovel.voidspace.shared.constructs.WreckageConstruct;

public class DamageService extends Service {
    private final Logger log = Logger.getLogger(DamageService.class);

    /**
     * The default power is below 1, so a default wear call deals damage on about 30% of calls
     * rather than always.
     */
    private final float DEFAULT_WEAR_AND_TEAR = 0.3f;

    private final ServiceProvider<MessageService> SERVICE_Message = ServiceProvider.forService(this, MessageService.class);

    /**
     * Holds the simulator, checked to be non-null at construction.
     */
    Simulator simulator;

    public DamageService(Simulator simulator) {
        super(simulator);
        this.simulator = Dev.checkNotNull(simulator);

        log.info("Damage service instantiated");
    }

    public void wearAndTearOn(UPObjectReference characterUsingTheObject, UPObjectReference object) {
        wearAndTearOn(characterUsingTheObject, object, DEFAULT_WEAR_AND_TEAR);
    }

    public void wearAndTearOn(UPObjectReference characterUsingTheObject, UPObject object) {
        wearAndTearOn(characterUsingTheObject, object, DEFAULT_WEAR_AND_TEAR);
    }

    public void wearAndTearOn(UPObjectReference characterUsingTheObject, UPObjectReference objectWithDurability, float damagePower) {
        if (damagePower<0)
            throw new IllegalArgumentException("Power must be greater than 0");

        // Resolves the reference to its object inside a context and hands off to the object
        // overload, which does the damage roll.
        inContext(objectWithDurability, obj -> wearAndTearOn(characterUsingTheObject, obj, damagePower));
    }

    public void wearAndTearOn(UPObjectReference characterUsingTheObject, UPObject objectWithDurability, float damagePower) {
        if (damagePower<0)
            throw new IllegalArgumentException("Power must be greater than 0");

        // Powers below 1 act as a probability. With 0.3, a random float above 0.3 (about 70% of
        // calls) does nothing; otherwise the power becomes 1.
        if (damagePower<1) {
            if (getNewRandomGenerator().nextFloat() > damagePower)
                return;
            else
                damagePower = 1;
        }
        // Powers of 1 or more are rounded to whole hitpoints, so 2.6 deals 3 and 2.4 deals 2.
        float hitpointDamage = Math.round(damagePower);

        // Objects without a damageable aspect are left untouched; damage is credited to the using
        // character with wear and tear as the cause.
        if (objectWithDurability.hasAspect(DamageableAspect.class))
            objectWithDurability.getAspect(DamageableAspect.class).absorbDamage(characterUsingTheObject, hitpointDamage, VoidspaceDestructionCauses.WEAR_AND_TEAR);
    }

    public void wearAndTearContinuouslyOn(UPObjectReference owner, UPObjectReference objectReference) {
        // With one call per tick, the one-in-(3 × ticks per second) chance averages one wear event
        // every three seconds.
        int ticksBetweenWearEvents = FrameworkSettings.ticksPerSecond * 3;
        if (getNewRandomGenerator().nextInt(ticksBetweenWearEvents)==0) {
            wearAndTearOn(owner, objectReference);
        }
    }

    public UPObjectReference createWreckageFor(UPObject item) {
        WreckageConstruct construct = new WreckageConstruct(item);
        // The wreckage object is created with the item's reference as the first argument, and its
        // new reference is returned.
        return createObject(item.getReference(), construct);
    }
}

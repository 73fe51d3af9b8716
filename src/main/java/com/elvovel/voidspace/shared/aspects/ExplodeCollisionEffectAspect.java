/*
 * Turns a collision into an explosion. When the aspect is active and its object has an
 * ExplosiveAspect, processCollision detonates it at full intensity. The blast is credited to the
 * owner field, with this object's own reference as the default.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.util.Dev;
import com.elvovel.networking.framework.aspects.CollisionBaseAspect;
import com.elvovel.networking.framework.types.CollisionData;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPObjectReference;

public class ExplodeCollisionEffectAspect<T extends ExplodeCollisionEffectAspect<T>> extends DamageCollisionEffectAspect<T>
{
    public ExplodeCollisionEffectAspect(Simulator simulator)
    {
        super(simulator);
    }


    @Override
    protected void processCollision(UPObjectReference other, CollisionData collisionData, CollisionBaseAspect.Collider collider)
    {
        // An inactive aspect ignores collisions completely, so nothing explodes.
        if(!checkActive()) return;

        final ExplosiveAspect explosive = getObject().getAspect(ExplosiveAspect.class);
        if (explosive != null)
        {
            final UPObjectReference owner = Dev.withDefault(FIELD_Owner.get(), getObjectReference());
            explosive.explode(owner, 1f);
        }
    }

}

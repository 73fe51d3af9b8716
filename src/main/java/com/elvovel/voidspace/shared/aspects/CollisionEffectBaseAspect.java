/*
 * Receives collision batches for an object, works out which side of each collision it is on, and
 * hands collisions to the subclass's processCollision. Collisions with the first object it touches
 * are held back. An object hit within one tick of the check tick is remembered by its top parent
 * and ignored while contact continues tick after tick. The check tick is the creation tick or the
 * tick of the last parent change. Once that contact lapses or anything else is hit, ignoring is
 * switched off.
 */
package com.elvovel.voidspace.shared.aspects;

import com.badlogic.gdx.utils.Array;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.aspects.CollisionBaseAspect;
import com.elvovel.networking.framework.types.CollisionData;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler1Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;

import java.util.List;

public abstract class CollisionEffectBaseAspect<T extends CollisionEffectBaseAspect<T>> extends UPAspect<T> {
    /**
     * When false, every simulated collision goes straight to processCollision; handleCollision
     * sets it to false once the first contact ends, and nothing here sets it back.
     */
    private final SimpleField<Boolean>           FIELD_IgnoreInitialCollisionObject    = new SimpleField<>(this, Boolean.class, true, FieldValidators.notNull(Boolean.class));
    private final SimpleField<UPObjectReference> FIELD_InitialCollisionObject          = new SimpleField<>(this, UPObjectReference.class, null);
    private final SimpleField<Long>              FIELD_LastInitialObjectCollision      = new SimpleField<>(this, Long.class, null);
    private final SimpleField<Long>              FIELD_InitialObjectCollisionCheckTick = new SimpleField<>(this, Long.class, null);

    private final StaticEventHandler1Args<Array<CollisionData>> HANDLER_Collision = new SimpleStaticEventHandler1Args<>(this, this::handleCollisionArray);
    private final StaticEventHandler1Args<List<UPAspectReference<UPPhysicalCoreAspect>>> HANDLER_OnParentChange = new SimpleStaticEventHandler1Args<>(this, this::onParentChange);

    protected CollisionEffectBaseAspect(Simulator simulator) {
        super(simulator);
    }

    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();
        subscribeStatic(CollisionBaseAspect.EVENTTYPE_Collision, HANDLER_Collision);
        subscribeStatic(UPPhysicalCoreAspect.EVENTTYPE_ParentsChanged, HANDLER_OnParentChange);
    }

    /**
     * Any parent change clears the remembered object and opens a new two-tick window starting now;
     * the list of parents is not inspected.
     */
    private void onParentChange(List<UPAspectReference<UPPhysicalCoreAspect>> list) {
        resetInitialCollisionObject();
    }

    public void resetInitialCollisionObject() {
        FIELD_InitialCollisionObject.set(null);
        FIELD_LastInitialObjectCollision.set(null);
        FIELD_InitialObjectCollisionCheckTick.set(getUniverseTick());
    }

    protected void handleCollisionArray(Array<CollisionData> collisionDataArray) {
        for(int i = 0; i < collisionDataArray.size; i++) {
            CollisionData collisionData = collisionDataArray.get(i);

            // If this object is not objectA it is treated as objectB, so the collider tells
            // processCollision which side of the CollisionData belongs to this object.
            boolean isA = collisionData.objectA.equals(getObjectReference());

            final UPObjectReference other = isA ? collisionData.objectB : collisionData.objectA;
            final CollisionBaseAspect.Collider collider = isA ? CollisionBaseAspect.Collider.A : CollisionBaseAspect.Collider.B;

            handleCollision(other, collisionData, collider);
        }
    }

    protected void handleCollision(final UPObjectReference other, final CollisionData collisionData,
                                                   final CollisionBaseAspect.Collider collider) {
            
        final boolean ignoreInitialCollisionObject = FIELD_IgnoreInitialCollisionObject.get();

        if (!isSimulating(other)) {
            return;
        }

        // Objects are compared by top parent, so touching any part of the first-hit assembly
        // counts as the same object.
        if (ignoreInitialCollisionObject) {
            UPAspectReference<UPPhysicalCoreAspect> otherPhysical = getAspect(other, UPPhysicalCoreAspect.class);
            final UPObjectReference otherTopParent;
            try(final UPPhysicalCoreAspect otherPhysicalAsp = enterContext(otherPhysical)) {
                otherTopParent = otherPhysicalAsp.getTopParentObject();
            }

            UPObjectReference initialCollisionObject = FIELD_InitialCollisionObject.get();
            if (initialCollisionObject == null) {
                // The reference tick is the stored check tick, with the creation tick given to
                // Dev.withDefault as the fallback. With a check tick of 10, a hit at tick 10 or 11
                // is recorded and skipped, while a hit at 12 is processed and nothing is recorded.
                long checkTick = Dev.withDefault(FIELD_InitialObjectCollisionCheckTick.get(), getCreatedUniverseTick());
                long diff = getUniverseTick() - checkTick;
                if (diff >= 0 && diff <= 1) {
                    FIELD_InitialCollisionObject.set(otherTopParent);
                    FIELD_LastInitialObjectCollision.set(getUniverseTick());
                    return;
                }
            } else {
                Long lastInitialObjectCollision = FIELD_LastInitialObjectCollision.get();
                // Contact with the remembered object within one tick of the last contact is
                // skipped and extends the run. With a last contact at 11, a hit at 12 is skipped
                // and moves the last contact to 12; a following hit at 14 is not skipped.
                if (initialCollisionObject.equals(otherTopParent) &&
                        (getUniverseTick() - lastInitialObjectCollision) <= 1) {
                    if (lastInitialObjectCollision < getUniverseTick()) {
                        FIELD_LastInitialObjectCollision.set(getUniverseTick());
                    }
                    return;
                }
                // Reached when the contact run broke or a different object was hit: the remembered
                // tick is cleared and ignoring stops, so this and all later collisions are
                // processed.
                FIELD_LastInitialObjectCollision.set(null);
                FIELD_IgnoreInitialCollisionObject.set(false);
            }
        }
        processCollision(other, collisionData, collider);
    }

    protected abstract void processCollision(final UPObjectReference other, final CollisionData collisionData,
                                                   final CollisionBaseAspect.Collider collider);
}

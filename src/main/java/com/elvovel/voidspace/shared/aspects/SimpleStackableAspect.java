/*
 * Merges a stack dropped in space into the nearest compatible stack nearby, and decides which
 * stacks may merge. Compatibility is checked in two stages. The first compares aspects and core
 * info; the second fires a VerifyStackable event on both objects so other aspects can veto. When
 * the drop event arrives, onDroppedInSpace searches a 100-unit radius and keeps the closest
 * candidate in the closestParent and parentLocation fields. It then adds this object's quantity to
 * that stack, plays a move effect and destroys this object. disableStackEffect lets a caller
 * suppress the merge through a single-tick cache.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.networking.framework.VetoCollectingVerifier;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.aspects.StackableBaseAspect;
import com.elvovel.networking.framework.services.ColliderTypeService;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.FrameworkDestructionCauses;
import com.elvovel.networking.framework.types.ReadonlyEventType2Args;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler0Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.SingleTickCache;
import com.elvovel.networking.framework.types.StaticEventHandler0Args;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.shared.services.InspectionService;
import com.elvovel.voidspace.shared.services.effects.EffectsService;
import com.elvovel.voidspace.shared.services.effects.MoveTowardsEffect;
import com.elvovel.vsdata.shared.objects.UPGameObject;

import java.util.Arrays;
import java.util.TreeSet;

public final class SimpleStackableAspect extends StackableBaseAspect<SimpleStackableAspect> {

    /**
     * Fired on each of the two objects with one shared verifier; the second argument is the other
     * object's reference.
     */
    public static final ReadonlyEventType2Args<VetoCollectingVerifier, UPObjectReference> EVENTTYPE_VerifyStackable = new ReadonlyEventType2Args<>();

    private final StaticEventHandler0Args HANDLER_DroppedInSpace = new SimpleStaticEventHandler0Args(this, this::onDroppedInSpace);

    private final ServiceProvider<ColliderTypeService> SERVICE_ColliderType = ServiceProvider.forAspect(this, ColliderTypeService.class);
    public final ServiceProvider<EffectsService> SERVICE_Effects = ServiceProvider.forAspect(this, EffectsService.class);

    /**
     * Set by disableStackEffect; onDroppedInSpace checks only whether it is set, not its value.
     */
    private final SingleTickCache<Boolean> CACHE_DisableStackEffect = new SingleTickCache<>(this);

    /**
     * Scratch state for the radius search in onDroppedInSpace: the best candidate so far and its
     * location. closestParent is reset to null after a merge, and parentLocation is only compared
     * while closestParent is non-null.
     */
    private UPObjectReference closestParent = null;
    private UPVector parentLocation = UPVector.ZERO_VECTOR;

    private final ServiceProvider<InspectionService> SERVICE_Inspection = ServiceProvider.forAspect(this, InspectionService.class);

    public SimpleStackableAspect(Simulator simulator) {
        super(simulator);
    }

    /**
     * Requires the other aspect to be simulating, an identical aspect bit map and equal core info;
     * only when all three hold are the veto events fired.
     */
    @Override
    public boolean isCompatible(UPAspectReference<? extends StackableBaseAspect> otherRef) {
        if (!isSimulating(otherRef)) return false;
        boolean simpleCompatible = this.inReturningReadOnlyContext(otherRef, other -> {
            boolean sameAspects = Arrays.equals(getObject().getAspectBitMap(), other.getObject().getAspectBitMap());
            if (!sameAspects) return false;
            boolean sameCore = getCoreAspect().hasEqualInfo(other.getObject().getCoreAspect());
            return sameCore;
        });

        if (!simpleCompatible) {
            return false;
        }

        // One verifier collects vetoes from both events. A veto from this object's handlers
        // returns before the other object is asked, and a veto from the other object's handlers
        // makes succeeded() false.
        VetoCollectingVerifier verifier = new VetoCollectingVerifier(getObjectReference(), "");
        fireEvent(EVENTTYPE_VerifyStackable, verifier, otherRef.getObjectReference());
        if (verifier.failed()) {
            return false;
        }

        fireEvent(otherRef.getObjectReference(), EVENTTYPE_VerifyStackable, verifier, getObjectReference());
        return verifier.succeeded();
    }

    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();
        subscribeStatic(EVENTTYPE_DroppedInSpace, HANDLER_DroppedInSpace);
    }

    @Override
    protected UPObjectReference createSplitOutStack(int amount) {
        return super.createSplitOutStack(amount);
    }

    /**
     * Compares against a UPGameObject rather than an aspect reference. Both sides become sorted
     * sets of aspect codes, so order and duplicates do not matter: codes [A, B, B] match names [B,
     * A]. Core info is then compared by item class and name.
     */
    public boolean isCompatible(UPGameObject gameObject) {
        // check aspects
        final TreeSet<String> myAspectNames = new TreeSet<>();
        for (UPAspect aspect : getObject().getAspects().values()) {
            myAspectNames.add(aspect.getCode());
        }
        boolean sameAspects = new TreeSet<>(gameObject.getAspectNames()).equals(myAspectNames);
        if (!sameAspects) return false;

        return getCoreAspect().hasEqualInfo(gameObject.getItemClass(), gameObject.getName());
    }


    @Override
    public void updateInspectorOnStackChange() {
        SERVICE_Inspection.get().refreshInspector(getObjectReference());
    }

    public void disableStackEffect() {
        CACHE_DisableStackEffect.set(true);
    }

    private void onDroppedInSpace() {
        // While the flag is set, a drop leaves this stack where it is.
        if (CACHE_DisableStackEffect.isSet()) {
            return;
        }
        final UPVector location = getObject().getCoreAspect().getLocation();
        if (location == null) return;


        //look for parents in a radius and select the closest one
        SERVICE_ColliderType.get().iterateObjectsInRadius(location, 100, "DEFAULT", objectRef -> {
            if (objectRef.equals(getObjectReference())) return;

            UPAspectReference<SimpleStackableAspect> objSimpleAspect = getAspectForSuperclass(objectRef, SimpleStackableAspect.class);

            //check stackable aspects, sprite aspects exist and compatible
            if (objSimpleAspect == null || !isCompatible(objSimpleAspect)) return;
            // The sprite lookup is on this object, not on the candidate, so no candidate is taken
            // when this object has no SpriteAspect.
            SpriteAspect spriteAspect = getAspectDirect(SpriteAspect.class);
            if (spriteAspect == null) return;


            this.inReadOnlyContext(objectRef, potentialParent -> {
                UPVector parentLocation = potentialParent.getCoreAspect().getLocation();

                // Squared distances keep the same order without a square root. Candidates 30 and
                // 50 away give 900 and 2500, so the nearer one wins whatever the visit order.
                // While closestParent is null, the first candidate is taken unconditionally.
                if (closestParent == null || location.distance2(parentLocation) < location.distance2(this.parentLocation)) {
                    closestParent = objectRef;
                    this.parentLocation = parentLocation;
                }

            });
        });

        if (closestParent != null) {
            this.inContext(closestParent, parent -> {
                SimpleStackableAspect stackable = parent.getAspect(SimpleStackableAspect.class);
                SpriteAspect sprite = parent.getAspect(SpriteAspect.class);

                // The parent's stack grows by this object's whole quantity before this object is
                // destroyed below, so the total quantity is kept.
                stackable.addToStack(this.getQuantity());

                UPVector targetDest = parent.getCoreAspect().getLocation();

                // The effect uses the parent's sprite type and scale, and moves from this object's
                // drop location to the parent's location.
                SERVICE_Effects.get().fireEffect(new MoveTowardsEffect(sprite.getSpriteTypeKey(), location, targetDest, 2f, sprite.getScale()));
            });
            destroySelf(FrameworkDestructionCauses.MERGED_STACK);
            // Cleared so the next drop starts a fresh search.
            closestParent = null;
        }
    }
}

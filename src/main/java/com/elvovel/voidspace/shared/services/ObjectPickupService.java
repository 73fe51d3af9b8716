/*
 * Moves a target object into the storage of the picker's topmost parent. pickup first tries the
 * suit path: when the target is a space suit linked to a simulating character, it fires an
 * enter-cockpit event on the top parent's first passenger cabin. If the target is not a suit, or
 * the suit path fails, welded targets are refused and a storage is found on the top parent itself
 * or in its first storage slot. Both paths use validatePickup, which fires a validation event on
 * the target and then runs the caller's check, and they report vetoes and full inventories through
 * MessageService.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.networking.framework.VetoCollectingVerifier;
import com.elvovel.networking.framework.aspects.AttachmentBaseAspect;
import com.elvovel.networking.framework.aspects.StackableBaseAspect;
import com.elvovel.networking.framework.aspects.StorageBaseAspect;
import com.elvovel.networking.framework.exceptions.InventoryCapacityException;
import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.DirectLinkReference;
import com.elvovel.networking.framework.types.FrameworkUtils;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.aspects.CollectorAspect;
import com.elvovel.voidspace.shared.aspects.EnterableSlotAspect;
import com.elvovel.voidspace.shared.aspects.PassengerCabinAspect;
import com.elvovel.voidspace.shared.aspects.PassengerCabinSlotAspect;
import com.elvovel.voidspace.shared.aspects.SpaceSuitAspect;
import com.elvovel.voidspace.shared.aspects.StorageSlotAspect;
import com.elvovel.voidspace.shared.aspects.WeldAttachmentAspect;

import java.util.List;

public class ObjectPickupService extends Service {

    /**
     * The starting reason handed to every verifier; whether it appears in getReasons is up to
     * VetoCollectingVerifier.
     */
    private static final String DEFAULT_VETO_MESSAGE = "This object type cannot be picked up.";

    private final Logger log = Logger.getLogger(ObjectPickupService.class);

    /**
     * Package-private copy of the constructor's simulator, used only to enter contexts during the
     * ancestor walk in doPickup.
     */
    Simulator simulator;
    private final ServiceProvider<MessageService> SERVICE_Message = ServiceProvider.forService(this, MessageService.class);

    public ObjectPickupService(VoidspaceSimulator simulator) {
        super(simulator);
        this.simulator = Dev.checkNotNull(simulator);
        log.info("Object pickup service instantiated");
    }

    /**
     * Adds the target to storage and reports it. Returns false, with no message, when the
     * target is not simulating, is the storage's own object, or is one of its ancestors.
     */
    private boolean doPickup(UPAspectReference<StorageBaseAspect> storageRef, UPObjectReference target) throws InventoryCapacityException {
        if (!isSimulating(target)) {
            return false;
        }
        // Entered with enterContext rather than a read-only context, since addItem is called
        // inside it.
        try (StorageBaseAspect storage = enterContext(storageRef)) {
            if (storage.getObjectReference().equals(target)) {
                return false;
            }
            // Refuse to put an object into storage that it (indirectly) contains
            UPObjectReference curObject = storage.getObject().getParentReference();
            // Walks from the storage's parent up to the root: for a storage held by a character,
            // picking up that character matches on the first step and returns false.
            if (curObject != null) {
                do {
                    try (UPObject upObject = simulator.getContext().enter(curObject)) {
                        if (upObject.getReference().equals(target)) {
                            return false;
                        }
                        curObject = upObject.getParentReference();
                    }
                } while (curObject != null);
            }

            // The quantity is null for a non-stackable target, and that null also tells the
            // message below to leave the count out.
            final Integer quantity = inReturningContext(getAspect(target, UPPhysicalCoreAspect.class), targetPhysical -> {
                StackableBaseAspect stackable = targetPhysical.getObject().getAspectForSuperclass(StackableBaseAspect.class);
                return stackable == null ? null : stackable.getQuantity();
            });

            // A stack of 5 adds 5 and a non-stackable object adds 1; a false from addItem returns
            // false with no message, and an InventoryCapacityException passes straight out of this
            // method.
            if (storage.addItem(target, quantity == null ? 1 : quantity)) {
                inReadOnlyContext(target, object -> {
                    UPPhysicalCoreAspect coreAspect = object.getAspect(UPPhysicalCoreAspect.class);
                    if (coreAspect == null) return;
                    String itemName = coreAspect.getInfoName();
                    if (quantity != null) {
                        // Example text: "Acquired Item: 5 " followed by the info name; the message
                        // is addressed to the storage's object.
                        SERVICE_Message.get().sendSystemMessage("Acquired Item: " + quantity + " " + itemName, storageRef);
                    } else {
                        SERVICE_Message.get().sendSystemMessage("Acquired Item: " + itemName, storageRef);
                    }
                });
                return true;
            }
            return false;
        }
    }

    /**
     * The target's EVENTTYPE_ValidatePickup handlers can veto first, then the caller's
     * validationMethod adds its own checks to the same verifier, which the caller inspects with
     * succeeded().
     */
    private VetoCollectingVerifier validatePickup(UPObjectReference storageObjRef, UPObjectReference targetRef, Callable1Args<VetoCollectingVerifier> validationMethod) {
        VetoCollectingVerifier validator = new VetoCollectingVerifier(storageObjRef, DEFAULT_VETO_MESSAGE);
        fireEvent(targetRef, CollectorAspect.EVENTTYPE_ValidatePickup, validator);
        validationMethod.call(validator);
        return validator;
    }

    public boolean pickup(UPObjectReference ref, UPObjectReference targetRef, Callable1Args<VetoCollectingVerifier> validationMethod) {
        // A non-simulating target is refused before any lookup or message.
        if (!isSimulating(targetRef)) {
            return false;
        }

        // Storage and cabins are looked up on the picker's topmost parent, not on the picker
        // itself.
        final UPObjectReference topParentRef = inReturningReadOnlyContext(ref, object -> object.getTopParentReference());

        // Try suit pickup first; fall back to normal storage pickup if it fails
        if (hasAspect(targetRef, SpaceSuitAspect.class)) {
            // A failed suit pickup falls through to storage pickup, so validation runs again
            // against the storage object and the event fires on the target a second time.
            boolean pickedUp = pickupSuit(topParentRef, targetRef, validationMethod);
            if (pickedUp) {
                return true;
            }
        }

        // Any simulating weld attachment on the target blocks the pickup, with no message to the
        // picker.
        final boolean hasWeldAttachments = inReturningReadOnlyContext(targetRef, target ->  {
            if (!target.getCoreAspect().hasAttachments()) {
                return false;
            }
            for (DirectLinkReference<AttachmentBaseAspect> link : target.getCoreAspect().getAttachments()) {
                if (isSimulating(link.getAspectReference())
                        && hasAspect(link.getAspectReference(), WeldAttachmentAspect.class)) {
                    return true;
                }
            }
            return false;
        });

        if (hasWeldAttachments) {
            return false;
        }

        // A storage aspect found by superclass on the root wins; otherwise the first entry of the
        // root's storage slot is used, and null means there is no storage.
        UPAspectReference<StorageBaseAspect> storageRef = inReturningReadOnlyContext(topParentRef, root -> {
            StorageBaseAspect storageAspect = root.getAspectForSuperclass(StorageBaseAspect.class);
            // See if we have a storage aspect
            if (storageAspect != null) {
                return FrameworkUtils.getReference(storageAspect);
            }

            // Okay, let's try looking for a storage slot and use its storage
            StorageSlotAspect storageSlot = root.getAspect(StorageSlotAspect.class);
            if (storageSlot == null) {
                return null;
            }

            List<UPAspectReference<StorageBaseAspect>> storages = storageSlot.getItemList();
            // We need to stop here. If we found a storage slot but it was empty, an item probably can't be picked up.
            if (storages.isEmpty()) return null;

            // Only the first storage in the slot is tried, even if it is full.
            return storages.get(0);
        });

        if (storageRef == null) {
            logger().warn("No storage found on " + topParentRef + " for pickup of " + targetRef);
            return false;
        }

        // The inner doPickup has already sent the full-inventory message, so the exception becomes
        // a plain false here.
        try {
            return doPickup(ref, storageRef, targetRef, validationMethod);
        } catch (InventoryCapacityException ex) {
            return false;
        }
    }

    /**
     * Messages go to both the storage's object and messageReceiver, which pickup passes in as the
     * picker reference.
     */
    private boolean doPickup(UPObjectReference messageReceiver, UPAspectReference<StorageBaseAspect> storageRef, UPObjectReference targetRef, Callable1Args<VetoCollectingVerifier> validationMethod) throws InventoryCapacityException {
        final UPObjectReference storageObjRef = storageRef.getObjectReference();
        VetoCollectingVerifier validator = validatePickup(storageObjRef, targetRef, validationMethod);
        // If the verifier declines, its reasons go to the same two receivers as the full-inventory
        // message.
        if (validator.succeeded()) {
            try {
                // A false from the storage step, such as when the target contains the storage,
                // returns false with no message.
                if (!doPickup(storageRef, targetRef)) {
                    return false;
                }
            } catch (InventoryCapacityException ex) {
                SERVICE_Message.get().sendSystemMessage("Could not pick up the object because the inventory is full.", storageObjRef, messageReceiver);
                // Rethrown after the message is sent, so that pickup can turn it into false.
                throw ex;
            }
            return true;
        }
        // Couldn't pick this up because the validator declined
        SERVICE_Message.get().sendSystemMessage(validator.getReasons(), storageObjRef, messageReceiver);
        return false;
    }

    private boolean pickupSuit(UPObjectReference topParentRef, UPObjectReference targetRef, Callable1Args<VetoCollectingVerifier> validationMethod) {
        // The suit path needs a simulating top parent with a non-empty cabin slot whose first
        // cabin reference is non-null.
        if (!isSimulating(topParentRef)) {
            return false;
        }

        // Find the first cabin on the top parent
        final UPObjectReference cabinObjRef = inReturningReadOnlyContext(topParentRef, topParent -> {
            // We need a cabin where we can put a suit
            PassengerCabinSlotAspect cabinSlot = topParent.getAspect(PassengerCabinSlotAspect.class);
            if (cabinSlot == null) {
                return null;
            }

            List<UPAspectReference<PassengerCabinAspect>> cabinList = cabinSlot.getItemList();
            // We need to stop here if we found a cabin slot but it was empty
            if (cabinList.isEmpty()) return null;

            // Grab the first cabin we can find
            UPAspectReference<PassengerCabinAspect> cabinRef = cabinList.get(0);
            if (cabinRef == null) {
                return null;
            }
            UPObjectReference cabinObject = cabinRef.getObjectReference();

            // Just for the sake of cleanliness it's nice to return inside the context anyway...
            return cabinObject;
        });

        if (cabinObjRef == null) {
            return false;
        }

        // Check if there is a character inside of the suit
        final UPObjectReference charRef = inReturningReadOnlyContext(targetRef, suit -> {
            SpaceSuitAspect suitAspect = suit.getAspect(SpaceSuitAspect.class);
            if (suitAspect == null) return null;
            // The character linked from the suit, or null if the target has no SpaceSuitAspect.
            return suitAspect.LINK_Character.getTargetObjectRef();
        });

        if (!isSimulating(charRef)) {
            return false;
        }

        // Validation here is against the cabin's object rather than a storage.
        VetoCollectingVerifier validator = validatePickup(cabinObjRef, targetRef, validationMethod);
        // Unlike doPickup, this path sends the veto reasons only to the cabin's object, and pickup
        // then still tries the storage path.
        if (validator.succeeded()) {
            // The character reference is the event payload; this method changes no storage.
            fireEvent(cabinObjRef, EnterableSlotAspect.EVENTTYPE_EnterCockpit, charRef);
            return true;
        }
        // Couldn't pick this up because the validator declined
        SERVICE_Message.get().sendSystemMessage(validator.getReasons(), cabinObjRef);
        return false;
    }

}

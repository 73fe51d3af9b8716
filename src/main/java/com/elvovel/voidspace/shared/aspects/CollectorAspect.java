/*
 * Lets an object pick up other objects, both by offering a pick-up entry in the client's menu and
 * by handling the network event that entry sends. On the client, onActivationClient filters the
 * selected object and adds an item that sends EVENTTYPE_InputPickUpItem. The static handler then
 * passes the request to ObjectPickupService with a validator that vetoes targets out of range and
 * collectors whose top parent is not a space suit. inRange, getMaxVolume and getAvailableVolume
 * are shared queries; the volume ones read either the object's own inventory or the inventory held
 * in slot 0 of its storage slot.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.VetoCollectingVerifier;
import com.elvovel.networking.framework.aspects.StorageBaseAspect;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.NetworkEventType1Args;
import com.elvovel.networking.framework.types.ReadonlyEventType1Args;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.services.ObjectPickupService;

/**
 * Represents the ability to collect items and store them in an inventory.
 */
public class CollectorAspect<T extends CollectorAspect<T>> extends UPAspect<T> {

    public static final ReadonlyEventType1Args<VetoCollectingVerifier> EVENTTYPE_ValidatePickup = new ReadonlyEventType1Args<>();
    /**
     * Carries the target object's reference from the menu item added in onActivationClient to
     * HANDLER_PickUpObject.
     */
    public static final NetworkEventType1Args<UPObjectReference> EVENTTYPE_InputPickUpItem     = new NetworkEventType1Args<>(UPObjectReference.class);

    private final ServiceProvider<ObjectPickupService> SERVICE_ObjectPickupService = ServiceProvider.forAspect(this, ObjectPickupService.class);

    /**
     * Pick-up radius, default 200; the validator rejects zero and negative values.
     */
    private final SimpleField<Integer> FIELD_Range = new SimpleField<>(this, Integer.class, 200, FieldValidators.greaterThanZero_Int());

    public CollectorAspect(Simulator simulator) {
        super(simulator);
    }

    /**
     * Returns false for targets that are not being simulated. Otherwise it compares squared
     * distances, so no square root is needed: with the default range of 200, a target is in range
     * when distance2 is at most 40000.
     */
    public boolean inRange(UPObjectReference target) {
        if (!isSimulating(target)) {
            return false;
        }
        UPPhysicalCoreAspect physical = getObject().getAspect(UPPhysicalCoreAspect.class);
        return inReturningContext(
                getAspect(target, UPPhysicalCoreAspect.class),
                targetPhysical -> {
                    int range = FIELD_Range.get();
                    return physical.getLocation().distance2(targetPhysical.getLocation()) <= range * range;
                }
        );
    }

    private final StaticEventHandler1Args<UPObjectReference> HANDLER_PickUpObject = new StaticEventHandler1Args<UPObjectReference>(this) {
        @Override
        public void call(UPObjectReference target) {
            // Both checks run independently, so a single request can receive both veto messages.
            SERVICE_ObjectPickupService.get().pickup(getObjectReference(), target,
                    (validator) -> {

                        if (!inRange(target))
                            validator.veto("The target object is too far away.");

                        // the collector's top parent must be a space suit, i.e. outside the ship
                        boolean isOutsideShip = hasAspect(getObject().getTopParentReference(), SpaceSuitAspect.class);
                        if(!isOutsideShip)
                            validator.veto("You must be outside the ship to pick up items.");

                    }
            );
        }
    };

    @Override
    protected void onActivationClient() {   
        // Runs each time a controlled selection menu is built; every early return below simply
        // leaves the pick-up entry out.
        subscribeClient(SelectableAspect.EVENTTYPE_BuildMenuControlled, (menuBuilder) -> {
            UPObjectReference selectedObjectRef = menuBuilder.getSelectedObject();
            UPPhysicalCoreAspect physical = getObject().getAspect(UPPhysicalCoreAspect.class);
            UPObjectReference parentObjectRef = physical.getTopParentObject();
            // Without a top parent there is nothing to compare the selection with, so no entry is
            // offered.
            if(parentObjectRef == null)
                return;
            
            // Only allow collection of objects that aren't me
            if (!parentObjectRef.equals(selectedObjectRef)) {
                // Check if it's possible to actually pick up the object
                inReadOnlyContext(selectedObjectRef, (obj) -> {
                    if(obj.hasAspect(StructureAspect.class)) {
                        return;
                    } 
                    
                    // Check the object state to make sure it can be picked up
                    ActiveInventionAspect activeInventionAspect = obj.getAspect(ActiveInventionAspect.class);
                    // Objects without an ActiveInventionAspect pass this check; only an aspect
                    // that reports it cannot be picked up blocks the entry.
                    if(activeInventionAspect != null &&  !activeInventionAspect.canBePickedUp()) {
                        return;
                    }
                    
                    // Check the volume of the object and if it's more than our capacity return
                    if(obj.getCoreAspect().getVolume() > getMaxVolume()) {
                        return;
                    }
                    
                    // Reached only when the object is not a structure, may be picked up and has a
                    // volume no greater than the total capacity from getMaxVolume. Free space is
                    // not checked, so a volume of 30 against a capacity of 50 passes. The entry
                    // sends EVENTTYPE_InputPickUpItem from this collector with the selected
                    // object.
                    menuBuilder.addItem("/Pick up", EVENTTYPE_InputPickUpItem, getObjectReference(), selectedObjectRef);
                });
            }
        });
    }

    /**
     * Returns the max volume of the inventory, or 0 if there is no inventory.
     */
    public float getMaxVolume() {
        
        // An inventory on this object itself takes precedence over any storage slot.
        InventoryStorageAspect ownInventory = getAspectDirect(InventoryStorageAspect.class);

        if (ownInventory != null) {
            return ownInventory.getCapacity();
        }
        
        StorageSlotAspect storageSlot = getAspectDirect(StorageSlotAspect.class);
        if(storageSlot == null) {
            return 0.0f;
        }
        // Only slot 0 is consulted, and its item is cast to InventoryStorageAspect to read its
        // capacity; an empty slot yields 0.
        UPAspectReference<StorageBaseAspect> item = storageSlot.getItem(0);
        if(item == null) {
            return 0.0f;
        }
        return inReturningReadOnlyContext(item,
                (suitStorage) -> ((InventoryStorageAspect) suitStorage).getCapacity()
        );       
    }

    /**
     * Returns the current volume available in the inventory, or 0 if there is no inventory.
     */
    public float getAvailableVolume() {
        
        // Follows the same lookup order as getMaxVolume but returns free volume instead of
        // capacity.
        InventoryStorageAspect ownInventory = getAspectDirect(InventoryStorageAspect.class);

        if (ownInventory != null) {
            return ownInventory.getFreeVolume();
        }
        
        StorageSlotAspect storageSlot = getAspectDirect(StorageSlotAspect.class);
        if(storageSlot == null) {
            return 0.0f;
        }
        UPAspectReference<StorageBaseAspect> item = storageSlot.getItem(0);
        if(item == null) {
            return 0.0f;
        }
        return inReturningReadOnlyContext(item,
                (suitStorage) -> ((InventoryStorageAspect) suitStorage).getFreeVolume()
        );
    }
    
    
    @Override
    protected void subscribeStaticEventHandlers() {
        // The base class registers its handlers first; then the network pick-up event is bound to
        // HANDLER_PickUpObject.
        super.subscribeStaticEventHandlers();
        subscribeStatic(EVENTTYPE_InputPickUpItem, HANDLER_PickUpObject);
    }
}

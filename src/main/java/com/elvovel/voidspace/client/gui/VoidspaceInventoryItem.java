/*
 * Wraps a networked game object, identified by a UPObjectReference, as an inventory item for the
 * GUI. update reads the object's core aspect, stack size, rarity and inspection parameters inside
 * a read-only context of the service, and copies them into the inherited display fields. A fluid
 * storage aspect also adds the fluid type to the name and sets an overlay icon. The internal
 * inventory and tank are looked up on first request and cached. Their inner classes read the live
 * aspect on each call to answer drag-and-drop questions, and they turn moves and fluid transfers
 * into network events fired against an object reference. Equality and hashing go by the reference
 * alone.
 */
package com.elvovel.voidspace.client.gui;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.common.shared.util.Log;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInternalItemInventory;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInternalTank;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInventory;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInventoryBase;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInventoryItem;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCSimpleInventoryItem;
import com.elvovel.gamecomponents.client.dialogs.inventory.InspectorParameter;
import com.elvovel.gamecomponents.client.dialogs.inventory.Rarity;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.shared.abstractFramework.SpriteTypeReference;
import com.elvovel.networking.framework.InspectionInfoCollector;
import com.elvovel.networking.framework.aspects.SlotAspect;
import com.elvovel.networking.framework.aspects.StorageBaseAspect;
import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.NetworkEventTrigger2Args;
import com.elvovel.networking.framework.types.NetworkEventTrigger3Args;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.InspectionInfoCollectorImpl;
import com.elvovel.voidspace.shared.aspects.ActiveInventionAspect;
import com.elvovel.voidspace.shared.aspects.FluidStorageAspect;
import com.elvovel.voidspace.shared.aspects.InventoryStorageAspect;
import com.elvovel.voidspace.shared.aspects.SimpleStackableAspect;
import com.elvovel.voidspace.shared.services.FluidService;
import com.elvovel.voidspace.shared.services.InspectionService;
import com.elvovel.voidspace.shared.services.ItemRelatedService;
import com.elvovel.vsdata.shared.SlotLockState;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class VoidspaceInventoryItem extends GCSimpleInventoryItem {

    /**
     * These Boolean flags have three states: null means the lookup has not run yet.
     * getInternalInventory and getInternalTank therefore query the object only once per instance,
     * and a negative result is cached as well.
     */
    private Boolean hasInventory;
    private Boolean hasTank;
    private GCInternalItemInventory internalItemInventory;
    private GCInternalTank internalTank;

    /**
     * The constructors leave the display fields unset, so this factory runs update once before
     * returning the item.
     */
    public static <T extends Service & ItemRelatedService> VoidspaceInventoryItem createAndUpdate(T service, UPObjectReference reference) {
        VoidspaceInventoryItem item = new VoidspaceInventoryItem(service, reference);
        item.update();
        return item;
    }

    private final Service service;
    private final UPObjectReference reference;
    private final ServiceProvider<InspectionService> inspectionServiceProvider;
    /**
     * When false, update always sets canBeCustomized to false, whatever the object holds.
     */
    private final boolean inventorySupportsCustomization;


    /**
     * Same as the three-argument constructor with customization support turned on.
     */
    public <T extends Service & ItemRelatedService> VoidspaceInventoryItem(T service, UPObjectReference reference) {
        this(service, reference, true);
    }

    /**
     * The Service & ItemRelatedService bound is what lets update cast the stored service to
     * ItemRelatedService. InspectionService is not fetched here: the provider is asked for it each
     * time createAdditionalInspectorComponents runs.
     */
    public <T extends Service & ItemRelatedService> VoidspaceInventoryItem(T service, UPObjectReference reference, boolean inventorySupportsCustomization) {
        this.service = service;
        this.reference = reference;
        this.uid = reference.getUid();
        inspectionServiceProvider = ServiceProvider.forService(service, InspectionService.class);
        this.inventorySupportsCustomization = inventorySupportsCustomization;
    }

    public UPObjectReference getItemReference() {
        return reference;
    }

    /**
     * Every call reads all values from the object again, so calling it again after the object
     * changes refreshes the item. It returns this so it can be chained.
     */
    public VoidspaceInventoryItem update() {
        service.inReadOnlyContext(reference, object -> {
            final UPPhysicalCoreAspect core = object.getCoreAspect();
            this.name = core.getNameOrNichname();
            this.itemClass = core.getInfoClass();
            this.description = core.getDescription();
            SpriteTypeReference iconRef = core.getIcon();
            this.iconSpriteKey = iconRef != null ? iconRef.key : null;
            // Experimentation is offered only while no ActiveInventionAspect is attached.
            this.canBeExperimentedOn = !object.hasAspect(ActiveInventionAspect.class);
            // Customization needs both support from this inventory and an object that has no
            // customization data yet.
            this.canBeCustomized = inventorySupportsCustomization && !object.getCoreAspect().hasCustomizationData();
            String rarityStr = core.getRarity();
            if (rarityStr != null) {
                // Rarity enum constants are uppercase, so "rare" becomes RARE. An unknown string
                // is logged, and the rarity keeps whatever value it had before.
                try {
                    this.rarity = Rarity.valueOf(rarityStr.toUpperCase());
                } catch (IllegalArgumentException e) {
                    Log.error("Bad rarity value " + rarityStr + " on object " + object);
                }
            }
            // An object without a stack aspect always counts as one item.
            final SimpleStackableAspect stackableAspect = object.getAspect(SimpleStackableAspect.class);
            if (stackableAspect != null) {
                this.stackable = true;
                this.quantity = stackableAspect.getQuantity();
            } else {
                this.stackable = false;
                this.quantity = 1;
            }

            // The LinkedHashMap keeps parameters in the order the service adds them, so they
            // appear in that order.
            Map<String, InspectorParameter> parameterMap = new LinkedHashMap<>();
            InspectionInfoCollector infoCollector = new InspectionInfoCollectorImpl(parameterMap);
            ((ItemRelatedService) service).collectItemInfo(reference, infoCollector);
            this.additionalProperties = parameterMap;
            // This runs last because it may append to the name set above.
            setOverrideBasedOnAspects(object);
        });
        return this;
    }


    /**
     * Two items are equal when they wrap equal object references. Cached display fields and the
     * customization flag are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        VoidspaceInventoryItem that = (VoidspaceInventoryItem) o;
        return Objects.equals(reference, that.reference);
    }

    @Override
    public int hashCode() {
        return Objects.hash(reference);
    }

    @Override
    public boolean createAdditionalInspectorComponents(H5ELayer layer, Table additionalComponentsTable, List<GCInventory<?>> inventories) {
        return inspectionServiceProvider.get().createAdditionalInspectorComponents(layer, additionalComponentsTable, getItemReference(), inventories);
    }

    /**
     * InventoryStorageAspect is checked first. An object falls back to its first SlotAspect only
     * when it has no InventoryStorageAspect at all. If neither is found, null is cached and
     * hasInventory becomes false.
     */
    @Override
    public GCInternalItemInventory getInternalInventory() {
        if (hasInventory == null) {
            internalItemInventory = service.inReturningReadOnlyContext(reference, obj -> {
                if (obj.hasAspectsForSuperclass(InventoryStorageAspect.class)) {
                    InventoryStorageAspect aspect = obj.getFirstAspectForSuperclass(InventoryStorageAspect.class);
                    if (aspect == null) {
                        return null;
                    }
                    return new VoidspaceInternalItemInventory(aspect.getReference());
                } else {
                    SlotAspect<?, ?> aspect = obj.getFirstAspectForSuperclass(SlotAspect.class);
                    if (aspect == null) {
                        return null;
                    } else {
                        return new VoidspaceSlotInternalInventory(aspect.getReference());
                    }
                }
            });
            hasInventory = internalItemInventory != null;
        }
        return internalItemInventory;
    }

        /**
         * Inventory view over an InventoryStorageAspect. A move picks the first slot that accepts
         * the item, then has the source inventory or the container object perform the transfer.
         */
        private class VoidspaceInternalItemInventory implements GCInternalItemInventory {

            private final UPAspectReference<? extends InventoryStorageAspect> aspectRef;

            private VoidspaceInternalItemInventory(UPAspectReference<? extends InventoryStorageAspect> aspectRef) {
                this.aspectRef = aspectRef;
            }

            @Override
            public <KS, I extends GCInventoryItem> void moveItemToHere(GCInventoryBase<KS, ?, ?> startInventoryBase,
                                                                       KS startKey, I item) {

                // If no slot accepts the item, the drop is ignored.
                final Integer targetKey = getTargetKey((VoidspaceInventoryItem) item);
                if (targetKey == null) {
                    return;
                }
                // When the source is another storage inventory, that inventory runs the transfer
                // using its own slot key. From the equipment or trade views, the event is fired on
                // the container object instead. Any other source type does nothing.
                if (startInventoryBase instanceof VoidspaceInventory) {
                    VoidspaceInventory startInventory = (VoidspaceInventory) startInventoryBase;
                    startInventory.triggerTransfer((Integer) startKey, reference, targetKey);
                } else if (startInventoryBase instanceof VoidspaceEquipmentDialog || startInventoryBase instanceof VoidspaceTradeInventory) {
                    getTransferTrigger().fireEvent(targetKey, ((VoidspaceInventoryItem) item).getItemReference());
                }
            }

            @Override
            public <I extends GCInventoryItem> boolean canAcceptItem(I item) {
                return getTargetKey((VoidspaceInventoryItem) item) != null;
            }

            @Override
            public boolean canAutoUnlink() {
                return true;
            }

            /**
             * Scans slots from 0 up to getCount()-1 and returns the first that accepts the item.
             * For example, if slots 0 and 1 reject it and slot 2 accepts it, the result is 2. The
             * result is null when no slot accepts it.
             */
            protected Integer getTargetKey(VoidspaceInventoryItem item) {
                final UPObjectReference itemRef = item.getItemReference();
                return service.inReturningReadOnlyContext(aspectRef, aspect -> {
                    for (int slotId = 0; slotId < aspect.getCount(); slotId++) {
                        if (aspect.acceptsItem(itemRef, slotId)) {
                            return slotId;
                        }
                    }
                    return null;
                });
            }

            /**
             * A new trigger is built on every call, bound to the containing item's reference.
             */
            private NetworkEventTrigger2Args<Integer, UPObjectReference> getTransferTrigger() {
                return new NetworkEventTrigger2Args<>(service.getServiceSimulator(), reference, StorageBaseAspect.EVENTTYPE_InputTransferItemToSlot);
            }
        }

        /**
         * Inventory view over a SlotAspect. Items are connected to a slot instead of being moved
         * into it, and auto-unlink is reported as false.
         */
        private class VoidspaceSlotInternalInventory implements GCInternalItemInventory {

            private final UPAspectReference<? extends SlotAspect<?, ?>> aspectRef;

            private VoidspaceSlotInternalInventory(UPAspectReference<? extends SlotAspect<?, ?>> aspectRef) {
                this.aspectRef = aspectRef;
            }

            @Override
            public <KS, I extends GCInventoryItem> void moveItemToHere(GCInventoryBase<KS, ?, ?> startInventoryBase, KS startKey, I item) {
                final Integer targetKey = getTargetKey((VoidspaceInventoryItem) item);
                // The event is fired on the container's reference and carries the slot aspect
                // reference, the chosen slot index and the dropped item's reference.
                new NetworkEventTrigger3Args<>(service.getServiceSimulator(), reference, SlotAspect.EVENTTYPE_InputConnectToSlot).fireEvent(aspectRef, targetKey, ((VoidspaceInventoryItem) item).getItemReference());
            }

            @Override
            public <I extends GCInventoryItem> boolean canAcceptItem(I item) {
                return getTargetKey((VoidspaceInventoryItem) item) != null;
            }

            @Override
            public boolean canAutoUnlink() {
                return false;
            }

            /**
             * Returns null when the lock state forbids connecting or the slot count is unknown.
             * Otherwise it returns the lowest-numbered empty slot that is compatible with the
             * item.
             */
            Integer getTargetKey(VoidspaceInventoryItem item) {
                UPObjectReference itemRef = item.getItemReference();
                return service.inReturningReadOnlyContext(aspectRef, aspect -> {
                    SlotLockState lockState = aspect.getLockState();
                    if (!lockState.allowConnect) {
                        return null;
                    }
                    Integer numSlots = aspect.getNumSlots();
                    if (numSlots == null) {
                        return null;
                    }

                    for (int slotId = 0; slotId < numSlots; slotId++) {
                        if (aspect.getItem(slotId) == null && aspect.isCompatibleWithSlot(slotId, itemRef)) {
                            return slotId;
                        }
                    }
                    return null;
                });
            }
        }

    /**
     * The overlay is cleared first, so a refresh after the fluid type is hidden or removed does
     * not keep a stale overlay.
     */
    private void setOverrideBasedOnAspects(UPObject item) {

        Map<Class<? extends UPAspect>, UPAspect> aspects = item.getAspects();
        this.iconOverlaySpriteKey = null;

        // The aspect map is keyed by exact class, so only an aspect registered under
        // FluidStorageAspect.class triggers this.
        if (aspects.containsKey(FluidStorageAspect.class)) {
            setNameFromFluidStorage(item.getAspect(FluidStorageAspect.class));
            setIconOverlayFromFluidStorage(item.getAspect(FluidStorageAspect.class));
        }
    }

    /**
     * The path is built from the lowercased fluid type. For example, "Water" gives
     * "images/icons/water-icon.png".
     */
    private void setIconOverlayFromFluidStorage(FluidStorageAspect fluidStorage) {
        if (fluidStorage.displaysTypeInName() && fluidStorage.getFluidType() != null) {
            String fluidType = fluidStorage.getFluidType();
            this.iconOverlaySpriteKey = "images/icons/" + fluidType.toLowerCase() + "-icon.png";
        }
    }

    /**
     * For example, the name "Canister" with fluid type "Water" becomes "Canister (Water)". update
     * resets the name from the core aspect before this runs, so a refresh does not append the
     * suffix twice.
     */
    private void setNameFromFluidStorage(FluidStorageAspect fluidStorage) {
        if (fluidStorage.displaysTypeInName() && fluidStorage.getFluidType() != null) {
            this.name = this.name + " (" + fluidStorage.getFluidType() + ")";
        }
    }

    @Override
    public GCInternalTank getInternalTank() {
        // The check runs only once. If the object has no FluidStorageAspect, internalTank stays
        // null and null is returned on every later call.
        if (hasTank == null) {
            boolean itemHasTank = service.inReturningReadOnlyContext(reference, obj -> obj.hasAspect(FluidStorageAspect.class));
            if (itemHasTank) {
                hasTank = true;
                internalTank = new VoidspaceInternalItemTank(reference);
            } else {
                hasTank = false;
            }
        }
        return internalTank;
    }

    /**
     * Tank view that reads the object's FluidStorageAspect again on every getter call, so the
     * values follow the live object.
     */
    private class VoidspaceInternalItemTank implements GCInternalTank {

        /**
         * Transfer calls read this field on the other tank to name the source or target object.
         */
        private final UPObjectReference reference;

        private VoidspaceInternalItemTank(UPObjectReference reference) {
            this.reference = reference;
        }

        @Override
        public String getFluidType() {
            return service.inReturningReadOnlyContext(reference, obj -> obj.getAspect(FluidStorageAspect.class).getFluidType());
        }

        @Override
        public String getForcedType() {
            return service.inReturningReadOnlyContext(reference, obj -> obj.getAspect(FluidStorageAspect.class).getForcedType());
        }

        @Override
        public boolean isFull() {
            return service.inReturningReadOnlyContext(reference, obj -> obj.getAspect(FluidStorageAspect.class).isFull());
        }

        @Override
        public float getCurrentVolume() {
            return service.inReturningReadOnlyContext(reference, obj -> obj.getAspect(FluidStorageAspect.class).getCurrentVolume());
        }

        @Override
        public float getMaxVolume() {
            return service.inReturningReadOnlyContext(reference, obj -> obj.getAspect(FluidStorageAspect.class).getMaxVolume());
        }

        /**
         * The source tank must be a VoidspaceInternalItemTank. The event goes to this tank's
         * object and carries the amount and the source object's reference.
         */
        @Override
        public void transferFrom(GCInternalTank tank, float amount) {
            VoidspaceInternalItemTank fromTank = (VoidspaceInternalItemTank) tank;
            new NetworkEventTrigger2Args<>(service.getServiceSimulator(), reference, FluidStorageAspect.EVENTTYPE_TransferFluidFromContainer).fireEvent(amount, fromTank.reference);
        }

        /**
         * Maps each source tank's object reference to the amount to draw from it. It then fires a
         * single event on this tank with that map and the fluid type.
         */
        @Override
        public void transferFrom(Map<GCInternalTank, Float> sourceTanks, String fluidType) {
            FluidStorageAspect.MultiTankMap multiTankMap = new FluidStorageAspect.MultiTankMap();
            multiTankMap.transferMap = new HashMap<UPObjectReference, Float>();
            for (Map.Entry<GCInternalTank, Float> tankAmount : sourceTanks.entrySet()) {
                multiTankMap.transferMap.put(((VoidspaceInternalItemTank) tankAmount.getKey()).reference, tankAmount.getValue());
            }
            new NetworkEventTrigger2Args<>(service.getServiceSimulator(), reference, FluidStorageAspect.EVENTTYPE_TransferFluidFromMultiContainer).fireEvent(multiTankMap, fluidType);
        }

        @Override
        public void openTransferDialogTo(GCInternalTank targetTank) {
            // A target of any other tank type is ignored. Otherwise the FluidService binding from
            // the service configuration opens a dialog from this tank to the target.
            if (!(targetTank instanceof VoidspaceInternalItemTank)) return;
            VoidspaceInternalItemTank target = (VoidspaceInternalItemTank) targetTank;
            service.getServiceSimulator().getServiceConfiguration().getBinding(FluidService.class).openFluidTransferDialog(reference, target.reference);
        }
    }
}

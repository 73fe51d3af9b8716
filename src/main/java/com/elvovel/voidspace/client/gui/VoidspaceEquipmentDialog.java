/*
 * Turns drag-and-drop, swap and jettison gestures on an object's equipment slots into slot connect
 * and disconnect network events. updateRootObject has to run before any drop, because it builds
 * the two event triggers bound to the root object that every move fires through. Compatibility is
 * checked on the slot aspect inside the EquipmentService's read-only context. Cross-inventory
 * moves accept only VoidspaceInventory, VoidspaceEquipmentDialog and VoidspaceTradeInventory, and
 * an item displaced from the target slot is sent back to where the dragged item came from.
 * Set-only slots ask for yes/no confirmation before the move runs, and inspectors are registered
 * with the inspection service when created and removed on deselection.
 */
package com.elvovel.voidspace.client.gui;

import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.gamecomponents.client.dialogs.GCInfoDialog;
import com.elvovel.gamecomponents.client.dialogs.inventory.EquipmentSlotKey;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCEquipmentDialog;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCEquipmentInspector;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCEquipmentSlotComponent;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInventoryBase;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInventoryItem;
import com.elvovel.gamecomponents.client.tutorial.Tutorials;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5ESpriteType;
import com.elvovel.html5engine.shared.abstractFramework.MarkerRectangle;
import com.elvovel.networking.framework.aspects.SlotAspect;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.NetworkEventTrigger3Args;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.shared.services.EquipmentService;
import com.elvovel.voidspace.shared.services.InspectionService;
import com.elvovel.voidspace.shared.services.InventionUIService;
import com.elvovel.voidspace.shared.services.ItemCustomizationService;
import com.elvovel.voidspace.shared.services.MessageService;
import com.elvovel.voidspace.shared.services.PopupService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class VoidspaceEquipmentDialog extends GCEquipmentDialog<UPAspectReference<?>, VoidspaceInventoryItem> {
    /**
     * Each provider finds its service through this::getService, which reads the service field at
     * call time; these initializers run before the constructor assigns that field.
     */
    private final ServiceProvider<InspectionService> SERVICE_Inspection = ServiceProvider.forServiceFinder(this::getService, InspectionService.class);
    private final ServiceProvider<InventionUIService> SERVICE_InventionUI = ServiceProvider.forServiceFinder(this::getService, InventionUIService.class);
    private final ServiceProvider<ItemCustomizationService> SERVICE_ItemCustomization = ServiceProvider.forServiceFinder(this::getService, ItemCustomizationService.class);
    private final ServiceProvider<MessageService> SERVICE_Message = ServiceProvider.forServiceFinder(this::getService, MessageService.class);
    private final ServiceProvider<PopupService> SERVICE_Popup = ServiceProvider.forServiceFinder(this::getService, PopupService.class);

    private final EquipmentService service;
    /**
     * Both triggers stay null until updateRootObject runs, and they are rebuilt whenever the root
     * object changes.
     */
    private NetworkEventTrigger3Args<UPAspectReference, Integer, UPObjectReference> connectTrigger;
    private NetworkEventTrigger3Args<UPAspectReference, Integer, UPObjectReference> disconnectTrigger;
    /**
     * Also passed as the context object for the locked-slot game message.
     */
    private UPObjectReference rootObjectRef;

    public VoidspaceEquipmentDialog(H5ELayer layer, EquipmentService service) {
        super(layer);
        this.service = service;
    }

	private EquipmentService getService() {
		return this.service;
	}

    public void updateRootObject(UPObjectReference rootObjectRef, H5ESpriteType spriteType) {
        // Objects.equals also treats two null references as equal, so repeated calls for the same
        // root keep the existing triggers; the sprite type is updated on every call.
        if (!Objects.equals(rootObjectRef, this.rootObjectRef)) {
            this.rootObjectRef = rootObjectRef;
            this.connectTrigger = new NetworkEventTrigger3Args<>(service.simulator, rootObjectRef, SlotAspect.EVENTTYPE_InputConnectToSlot);
            this.disconnectTrigger = new NetworkEventTrigger3Args<>(service.simulator, rootObjectRef, SlotAspect.EVENTTYPE_InputDisconnectFromSlot);
        }
        updateSpriteType(spriteType);
    }

    public void update() {
        // Every item refreshes itself before the items are invalidated, so the invalidation sees
        // the new item state.
        forEachItem(VoidspaceInventoryItem::update);
        invalidateItems();
    }

    @Override
    public void showLockedSlotWarning() {
        SERVICE_Message.get().sendGameMessageOnClient("This item cannot be removed", rootObjectRef);
    }

    @Override
    protected void generateSlotDataMap(Map<String, List<MarkerRectangle>> typeToMarkerMap, Map<EquipmentSlotKey<UPAspectReference<?>>, SlotData<VoidspaceInventoryItem>> slotDataMap) {
        // Slot layout and slot data both come from the service, keyed by the current root object.
        service.generateSlotKeyMap(rootObjectRef, typeToMarkerMap, slotDataMap);
    }

    @Override
    protected <KT> boolean canCrossInventoryDropFromHere(EquipmentSlotKey<UPAspectReference<?>> startKey, VoidspaceInventoryItem item, GCInventoryBase<KT, ?, ?> targetInventory) {
        return targetInventory instanceof VoidspaceInventory || 
				targetInventory instanceof VoidspaceEquipmentDialog || 
				targetInventory instanceof VoidspaceTradeInventory;
    }

    @Override
    protected <KT> void onCrossInventoryDropFromHere(EquipmentSlotKey<UPAspectReference<?>> startKey, VoidspaceInventoryItem item, GCInventoryBase<KT, ?, ?> targetInventory, boolean willBeUnlinkedLater) {
        // The event carries the source slot's aspect reference, its index and the item reference.
        disconnectTrigger.fireEvent(startKey.slotReference, startKey.index, item.getItemReference());
        // If the emptied slot was selected, the selection is cleared so it no longer points at a
        // slot that has been vacated; compareTo returning 0 means the keys are equal.
        if (getSelectedComponent() != null && getSelectedComponent().getKey().compareTo(startKey) == 0)
            select(null);
    }

    @Override
    protected <KS, I extends GCInventoryItem> boolean canCrossInventoryDropToHere(GCInventoryBase<KS, ?, ?> startInventory, KS startKey, I item, EquipmentSlotKey<UPAspectReference<?>> targetKey) {
        // Get data from the source inventory
        UPObjectReference itemRef;
        // Items from all three accepted inventory types are VoidspaceInventoryItems, so their
        // reference is read the same way; any other source is rejected.
        if (startInventory instanceof VoidspaceInventory)
            itemRef = ((VoidspaceInventoryItem) item).getItemReference();
        else if (startInventory instanceof VoidspaceEquipmentDialog) {
            itemRef = ((VoidspaceInventoryItem) item).getItemReference();
            var targetItem = getItem(targetKey);
            // When two equipment dialogs swap, the occupant of the target slot must also fit the
            // source slot, and that check uses the source dialog's own isCompatible.
            if (targetItem != null) {
                boolean canSwap = ((VoidspaceEquipmentDialog) startInventory).isCompatible((EquipmentSlotKey) startKey, targetItem.getItemReference());
                if (!canSwap)
                    return false;
            }
        } else if (startInventory instanceof VoidspaceTradeInventory)
            itemRef = ((VoidspaceInventoryItem) item).getItemReference();
        else
            return false;
        // Now check if the dragged item can go into the current target
        return isCompatible(targetKey, itemRef);
    }

    @Override
    public void onStartExperiment(VoidspaceInventoryItem item) {
       SERVICE_InventionUI.get().onItemBeginExperimentButtonPressed(item.getItemReference());
    }

    @Override
    public void onCustomize(VoidspaceInventoryItem item) {
        SERVICE_ItemCustomization.get().onCustomize(item.getItemReference());
    }

    public boolean isCompatible(EquipmentSlotKey<UPAspectReference<?>> targetKey, UPObjectReference itemRef) {
        // The aspect is cast to SlotAspect, and the slot index plus the item reference decide the
        // result.
        return service.inReturningReadOnlyContext(targetKey.slotReference, aspect -> {
            SlotAspect slotAspect = (SlotAspect) aspect;
            return slotAspect.isCompatibleWithSlot(targetKey.index, itemRef);
        });
    }

    @Override
    protected <KS, I extends GCInventoryItem> void onCrossInventoryDropToHere(GCInventoryBase<KS, ?, ?> startInventory, KS startKey, I item, EquipmentSlotKey<UPAspectReference<?>> targetKey) {
        // The occupant is read before any popup is shown, so a confirmed drop swaps with the item
        // that was in the slot at drop time.
        var targetItem = getItem(targetKey);
        var draggedItem = (VoidspaceInventoryItem) item;
        var component = getComponents().get(targetKey);
        var needsSetOnlyCheck = component.needsSetOnlyCheck();
        // For a set-only slot the whole drop is deferred to the popup's yes callback; answering no
        // leaves both inventories unchanged.
        if (needsSetOnlyCheck) {
            showSetOnlyPopup(() -> executeCrossInventoryDropToHere(startInventory, startKey, targetKey, targetItem, draggedItem));
            return;
        }
        executeCrossInventoryDropToHere(startInventory, startKey, targetKey, targetItem, draggedItem);
    }

	private <KS> void executeCrossInventoryDropToHere(GCInventoryBase<KS, ?, ?> startInventory, KS startKey, EquipmentSlotKey<UPAspectReference<?>> targetKey, VoidspaceInventoryItem targetItem, VoidspaceInventoryItem draggedItem) {
        // The dragged item is connected first; if connectItem rejects the source type, no
        // displaced item is handed back.
        var connectSuccess = connectItem(startInventory, startKey, draggedItem, targetKey, targetItem);
        if (!connectSuccess)
            return;
        // An inventory or trade source receives the displaced item through its own drop handler,
        // with startKey as its integer slot index. An equipment source connects the item straight
        // into its start slot with a null occupant, so nothing more is displaced; the final branch
        // is reached only for a trade inventory, since connectItem returns false for other source
        // types.
        if (targetItem != null) {
            // The item that was in the target slot goes to where the dragged item came from
            if (startInventory instanceof VoidspaceInventory)
                ((VoidspaceInventory) startInventory).onCrossInventoryDropToHere(this, targetKey, targetItem, (Integer) startKey);
            else if (startInventory instanceof VoidspaceEquipmentDialog)
                ((VoidspaceEquipmentDialog) startInventory).connectItem(this, targetKey, targetItem, (EquipmentSlotKey) startKey, null);
            else
                ((VoidspaceTradeInventory) startInventory).onCrossInventoryDropToHere(this, targetKey, targetItem, (Integer) startKey);
        }
    }

	private <KS, I extends GCInventoryItem> boolean connectItem(GCInventoryBase<KS, ?, ?> startInventory, KS startKey, VoidspaceInventoryItem item, EquipmentSlotKey<UPAspectReference<?>> targetKey, VoidspaceInventoryItem targetItem) {
		if (startInventory instanceof VoidspaceInventory ||
				startInventory instanceof VoidspaceEquipmentDialog ||
				startInventory instanceof VoidspaceTradeInventory) {
			var itemRef = item.getItemReference();
			// Unlinking goes through onCrossInventoryDropFromHere with willBeUnlinkedLater true,
			// which also clears the selection if that slot was selected.
			if (targetItem != null) {
				// An item that is currently in the target slot gets unlinked first
				this.onCrossInventoryDropFromHere(targetKey, targetItem, startInventory, true);
			}
			// Next the dragged item gets into the new slot
			connectTrigger.fireEvent(targetKey.slotReference, targetKey.index, itemRef);
			// The tutorial key is built from the item name; an item named "Laser" gives
			// "equipment:slot:Laser".
			Tutorials.trigger("equipment:slot:" + item.getName());
			return true;
		}
		return false;
	}

    @Override
    protected void onSameInventoryDrop(EquipmentSlotKey<UPAspectReference<?>> startKey, VoidspaceInventoryItem item, EquipmentSlotKey<UPAspectReference<?>> targetKey) {
		VoidspaceInventoryItem targetItem = getItem(targetKey);
		// All four events go through this dialog's triggers: both slots are emptied first, and
		// only then does each item connect to the other's slot.
		if (targetItem != null) {
			// If the target slot is occupied, it's easy: we just swap them
			disconnectTrigger.fireEvent(startKey.slotReference, startKey.index, item.getItemReference());
			disconnectTrigger.fireEvent(targetKey.slotReference, targetKey.index, targetItem.getItemReference());
			connectTrigger.fireEvent(targetKey.slotReference, targetKey.index, item.getItemReference());
			connectTrigger.fireEvent(startKey.slotReference, startKey.index, targetItem.getItemReference());
		} else {
			// An empty target slot is a plain move, confirmed by popup first when the target slot
			// is set-only.
			var component = getComponents().get(targetKey);
			boolean needsCheck = component.needsSetOnlyCheck();
			if (needsCheck) {
				showSetOnlyPopup(() -> {
					disconnectTrigger.fireEvent(startKey.slotReference, startKey.index, item.getItemReference());
					connectTrigger.fireEvent(targetKey.slotReference, targetKey.index, item.getItemReference());
				});
				return;
			}
			disconnectTrigger.fireEvent(startKey.slotReference, startKey.index, item.getItemReference());
			connectTrigger.fireEvent(targetKey.slotReference, targetKey.index, item.getItemReference());
		}
    }


	private void showSetOnlyPopup(Callable0Args onSuccess){
		// The no callback does nothing; the popup is marked so that it does not close the
		// schematic window.
		GCInfoDialog popup = SERVICE_Popup.get().createYesNoPopup("Set-Only Slot", Arrays.asList("This slot can only be set once", "Are you sure you want to use this item?"), onSuccess, () -> {
		});
		popup.preventSchematicWindowClosing();
	}

    @Override
    protected boolean canSameInventoryDrop(EquipmentSlotKey<UPAspectReference<?>> startKey, VoidspaceInventoryItem item, EquipmentSlotKey<UPAspectReference<?>> targetKey) {
        var targetItem = getItem(targetKey);
        // A swap is valid only when it works in both directions, so the occupant must fit the
        // source slot as well.
        if (targetItem != null) {
            // If the target slot is occupied, the target item has to fit into the source slot
            boolean canConnectTargetToSource = isCompatible(startKey, targetItem.getItemReference());
            if (!canConnectTargetToSource)
                return false;
        }
        // We also have to check if the source item is compatible with the target slot itself
        return isCompatible(targetKey, item.getItemReference());
    }

    @Override
    protected void jettison(EquipmentSlotKey<UPAspectReference<?>> startKey, VoidspaceInventoryItem item) {
        // Jettisoning only disconnects the item from its slot.
        disconnectTrigger.fireEvent(startKey.slotReference, startKey.index, item.getItemReference());
    }

    @Override
    protected boolean canJettison(EquipmentSlotKey<UPAspectReference<?>> startKey, VoidspaceInventoryItem item) {
        return service.canJettison(item);
    }

    @Override
    protected void onSelected(GCEquipmentSlotComponent<UPAspectReference<?>, VoidspaceInventoryItem> component) {
        // The superclass runs first; a null component means deselection, so the inspector
        // registered in createInspector is removed and then cleared.
        super.onSelected(component);
		if (component == null) {
			SERVICE_Inspection.get().removeInspectorFromInspectorList(getInspector());
			setInspector(null);
		}
    }

    @Override
    protected GCEquipmentInspector<UPAspectReference<?>, VoidspaceInventoryItem> createInspector() {
        var inspector = super.createInspector();
        // Every inspector created here is registered, matching the removal in onSelected.
        SERVICE_Inspection.get().addInspectorToInspectorList(inspector);
        return inspector;
    }

}

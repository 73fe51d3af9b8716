/*
 * Builds and runs the client-side equipment window for one owner object at a time.
 * onSimulatorInitialization creates the window, dialog and mass label, and does so only off the
 * server, so it must run before openDialog. openDialog shows the window next to the owner's
 * inventory window and fills it through updateDialog and loadDialogData. Those methods subscribe
 * to every slot aspect and to the owner's total mass. Each subscription calls onSlotChange, which
 * redraws from currentOwner, and clear drops the subscriptions.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.gamecomponents.client.dialogs.inventory.EquipmentSlotKey;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5ESpriteType;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.html5engine.shared.abstractFramework.SpriteTypeReference;
import com.elvovel.networking.framework.aspects.SlotAspect;
import com.elvovel.networking.framework.types.MonitorSubscription;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.networking.framework.types.UPServiceGraphicComponent;
import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;
import com.elvovel.voidspace.client.gui.VoidspaceEquipmentDialog;
import com.elvovel.voidspace.client.gui.VoidspaceInventoryItem;
import com.elvovel.voidspace.shared.VoidspaceSimulator;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EquipmentDialogGraphicComponent extends UPServiceGraphicComponent<EquipmentService> {

    /**
     * Reuses one callable instance for every slot and mass subscription.
     */
    private final Callable0Args onSlotChangeCallable = this::onSlotChange;
    /**
     * Keyed by slot aspect reference, so repeated loads subscribe each slot only once until
     * clearSlots empties the map.
     */
    private final Map<UPAspectReference, MonitorSubscription> slotSubscriptions = new LinkedHashMap<>();
    private GCWindow window;
    private H5ELabel massLabel;
    private VoidspaceEquipmentDialog equipmentDialog;
    private VoidspaceGraphicsEngine engine;
    private H5ESpriteType currentSpriteType;
    /**
     * Set by updateDialog and reset to null when the owner is found destroyed. onSlotChange reads
     * it.
     */
    private UPObjectReference currentOwner;
    /**
     * Created on the first load and kept until clear(), even if the owner changes.
     */
    private MonitorSubscription massSubscription;

    public EquipmentDialogGraphicComponent(EquipmentService service) {
        super(service);
    }

    /**
     * Closes the window and drops every slot and mass subscription; currentOwner and the built UI
     * stay as they are.
     */
    public void clear() {
        if (window != null) {
            window.close();
        }
        clearSlots();
        if (massSubscription != null) {
            unsubscribe(massSubscription);
            massSubscription = null;
        }
    }

    private void clearSlots() {
        for (MonitorSubscription subscription : slotSubscriptions.values()) {
            unsubscribe(subscription);
        }
        slotSubscriptions.clear();
    }

    @Override
    public VoidspaceSimulator simulator() {
        return (VoidspaceSimulator) super.simulator();
    }

    protected void openDialog(String title, UPObjectReference owner, SpriteTypeReference spriteTypeRef) {
        // Resolves the sprite through the engine's resource manager, so engine must already be set
        // by onSimulatorInitialization.
        this.currentSpriteType = (H5ESpriteType) spriteTypeRef.getSpriteType(engine.getResourceManager());

        // Open the equipment window
        if (!window.isOpen()) {
            window.open();
            window.positionProportionally(0.5f, 0.5f);
        }
        if (title != null) {
            window.setTitle(title);
        }
        updateDialog(owner, false);

        // Open the owner's inventory window alongside
        InventoryService inventoryService = Dev.checkNotNull(this.simulator().getServiceConfiguration().getBinding(InventoryService.class));
        GCWindow inventoryDialog = inventoryService.openDialog(inventoryService.getInventoryReference(owner));
        // The equipment window's x position is taken relative to the inventory window. Both
        // windows are centred vertically and then capped at the top.
        window.positionXProportionally(0.5f, inventoryDialog);
        window.positionYProportionally(0.5f);
        window.capTop();
        inventoryDialog.positionYProportionally(0.5f);
        inventoryDialog.capTop();
    }

    private void updateDialog(UPObjectReference owner, boolean restoreSlot) {
        // A destroyed owner closes the window but leaves the existing subscriptions in place.
        if (isDestroyed(owner)) {
            currentOwner = null;
            if (window.isOpen()) {
                window.close();
            }
            return;
        }

        currentOwner = owner;
        equipmentDialog.updateRootObject(owner, currentSpriteType);
        // Also subscribes to any slot or mass monitor not yet watched, as a side effect.
        Map<EquipmentSlotKey<UPAspectReference<?>>, VoidspaceInventoryItem> slotData = loadDialogData(owner);
        equipmentDialog.updateItems(slotData);
        updateMassDisplay();
    }

    private void updateMassDisplay() {
        // The label shows the mass cast to int, which truncates: info class X with mass 1234.7
        // shows "X Mass: 1234 kg".
        UPAspectReference<UPPhysicalCoreAspect> physicalRef = getAspect(currentOwner, UPPhysicalCoreAspect.class);
        inReadOnlyContext(physicalRef, physical -> {
            float ownerMass = physical.getTotalMass();
            String ownerClass = physical.getInfoClass();
            massLabel.setText(ownerClass + " Mass: " + (int) ownerMass + " kg");
        });
    }

    public void onSimulatorInitialization() {
        // The server has no graphics, so the UI fields stay null there.
        if (UPUtils.isServer()) return;
        logger().info("Initializing equipment service...");

        // A second call only logs a warning and keeps the UI built by the first call.
        if (engine != null) {
            logger().warn("Equipment service already initialized!");
            return;
        }

        // Create the Equipment Dialog
        engine = Dev.checkNotNull(simulator().getGraphicsEngine());
        window = new GCWindow(engine.getUILayer(), 500, 800);
        equipmentDialog = new VoidspaceEquipmentDialog(engine.getUILayer(), service);
        massLabel = new H5ELabel(window.getLayer());
        // The dialog grows to fill the first row, and the mass label sits left-aligned on the row
        // below.
        window.add(equipmentDialog).grow();
        window.row();
        window.add(massLabel).left();
    }

    /**
     * Each occupied slot maps to a key of (slot aspect reference, slot index). Empty slots are
     * left out, so an owner with no slot aspects yields an empty map.
     */
    protected Map<EquipmentSlotKey<UPAspectReference<?>>, VoidspaceInventoryItem> loadDialogData(UPObjectReference ownerRef) {
        Map<EquipmentSlotKey<UPAspectReference<?>>, VoidspaceInventoryItem> map = new LinkedHashMap<>();
        service.inReadOnlyContext(ownerRef, owner -> {
            List<SlotAspect> aspects = owner.getAspectsForSuperclass(SlotAspect.class);
            for (SlotAspect<?, ?> aspect : aspects) {
                // Subscribe to slot changes to keep the Equipment Dialog in sync
                if (!slotSubscriptions.containsKey(aspect.getReference())) {
                    slotSubscriptions.put(aspect.getReference(), subscribe(aspect.MONITOR_Items, onSlotChangeCallable));
                }

                for (Map.Entry<Integer, ? extends UPAspectReference<?>> entry : aspect.getItemMap().entrySet()) {
                    // A null value marks an empty slot.
                    if (entry.getValue() == null) continue;

                    EquipmentSlotKey<UPAspectReference<?>> key = new EquipmentSlotKey<>(aspect.getReference(), entry.getKey());
                    VoidspaceInventoryItem item = new VoidspaceInventoryItem(service, entry.getValue().getObjectReference());
                    // Refreshes each item before it goes into the map passed to the dialog.
                    item.update();

                    map.put(key, item);
                }
            }

            // Subscribe to mass changes to keep the Equipment Dialog in sync
            if (massSubscription == null) {
                // The mass monitor uses the slot callback, so a mass change redraws the whole
                // dialog and not just the label.
                massSubscription = subscribe(owner.getCoreAspect().MONITOR_TotalMass, onSlotChangeCallable);
            }
        });
        return map;
    }

    private void onSlotChange() {
        updateDialog(currentOwner, true);
    }

}

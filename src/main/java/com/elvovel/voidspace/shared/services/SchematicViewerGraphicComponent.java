/*
 * Client-side equipment view that pairs an equipment dialog, shown inside a schematic viewer, with
 * the inventory window of the object being inspected. onSimulatorInitialization must run first: it
 * builds the dialog, viewer, mass label, Escape handler and resize handler, and sets the engine
 * that setEquipmentSprite needs. openDialog then binds everything to a root object and opens an
 * inventory for it. updateDialog reloads the slot items, the sprites and the mass readout.
 * loadDialogData subscribes to slot and mass monitors whose changes call updateDialog again for
 * currentOwner, and clear drops those subscriptions.
 */
package com.elvovel.voidspace.shared.services;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.utils.Align;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.gamecomponents.client.common.EquipmentNavigation;
import com.elvovel.gamecomponents.client.common.NavigationShortcut;
import com.elvovel.gamecomponents.client.dialogs.inventory.EquipmentSlotKey;
import com.elvovel.gamecomponents.client.dialogs.inventory.EquipmentType;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCEquipmentInspector;
import com.elvovel.gamecomponents.client.dialogs.inventory.InventoryManager;
import com.elvovel.gamecomponents.client.dialogs.inventory.ItemPayload;
import com.elvovel.gamecomponents.client.dialogs.inventory.JettisonComponent;
import com.elvovel.gamecomponents.client.tutorial.Tutorials;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.gamecomponents.client.windows.WindowManager;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.client.framework.H5ESpriteType;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.html5engine.shared.abstractFramework.SpriteTypeReference;
import com.elvovel.networking.framework.aspects.SlotAspect;
import com.elvovel.networking.framework.types.MonitorSubscription;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.networking.framework.types.UPServiceGraphicComponent;
import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;
import com.elvovel.voidspace.client.gui.SchematicViewer;
import com.elvovel.voidspace.client.gui.VoidspaceEquipmentDialog;
import com.elvovel.voidspace.client.gui.VoidspaceInventoryItem;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.aspects.InventoryStorageAspect;
import com.elvovel.voidspace.shared.aspects.SpaceSuitAspect;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SchematicViewerGraphicComponent extends UPServiceGraphicComponent<EquipmentService> {

    public SchematicViewerGraphicComponent(EquipmentService service) {
        super(service);
    }

    private VoidspaceEquipmentDialog equipmentDialog;
    private SchematicViewer schematicViewer;
    /**
     * Keyed by slot aspect reference so that each slot is subscribed only once, however often
     * loadDialogData runs; clearSlots empties it so the next load subscribes again.
     */
    private final Map<UPAspectReference, MonitorSubscription> slotSubscriptions = new LinkedHashMap<>();
    private VoidspaceGraphicsEngine engine;
    private EquipmentType currentEquipmentType;
    /**
     * Root object now on display, which slot and mass changes redraw; it is set to null once that
     * object is destroyed.
     */
    private UPObjectReference currentOwner;
    /**
     * A HashMap, so when several types besides the current one are present, which of them
     * getAuxEquipment returns depends on hash iteration order.
     */
    private final Map<EquipmentType, H5ESpriteType> equipmentMap = new HashMap<>();
    private H5ELabel massLabel;
    /**
     * Last inventory window opened by openDialog; the resize handler repositions it while it is
     * open.
     */
    private GCWindow inventoryDialog;
    /**
     * Single total-mass subscription, made on the first loadDialogData after construction or after
     * clear.
     */
    private MonitorSubscription massSubscription;

    /**
     * Unsubscribes every slot and the mass monitor and resets their holders, so a later
     * loadDialogData subscribes afresh.
     */
    public void clear() {
        clearSlots();
        if (massSubscription != null) {
            unsubscribe(massSubscription);
            massSubscription = null;
        }
    }

    private void clearSlots() {
        for (MonitorSubscription sub : slotSubscriptions.values()) {
            unsubscribe(sub);
        }
        slotSubscriptions.clear();
    }

    @Override
    public VoidspaceSimulator simulator() {
        return (VoidspaceSimulator) super.simulator();
    }

    /**
     * A null reference removes the type, which also stops it from being offered as auxiliary
     * equipment. Otherwise the sprite is resolved through the engine's resource manager, so the
     * client initialization must already have run.
     */
    public void setEquipmentSprite(EquipmentType equipmentType, SpriteTypeReference spriteTypeReference) {
        if (spriteTypeReference == null) {
            equipmentMap.remove(equipmentType);
        } else {
            equipmentMap.put(equipmentType, (H5ESpriteType) spriteTypeReference.getSpriteType(engine.getResourceManager()));
        }
    }

    public boolean isEquipmentPresent(EquipmentType equipmentType) {
        return equipmentMap.containsKey(equipmentType);
    }

    /**
     * Only records the type; the viewer picks up the matching sprite on the next updateDialog.
     */
    public void setCurrentEquipmentType(EquipmentType equipmentType) {
        this.currentEquipmentType = equipmentType;
    }

    /**
     * Sets the type and refreshes the dialog before it looks for an inventory, so the schematic is
     * updated even when one of the early returns below leaves no inventory window open.
     */
    protected void openDialog(UPObjectReference rootObjectRef, EquipmentType type) {
        currentEquipmentType = type;
        updateDialog(rootObjectRef);
        // Fails at once if no InventoryService is bound, since every later step depends on it.
        InventoryService inventoryService = Dev.checkNotNull(simulator().getServiceConfiguration().getBinding(InventoryService.class));
        UPAspectReference<InventoryStorageAspect> invRef = inventoryService.getInventoryReference(rootObjectRef);
        // If the root has no inventory, falls back to the inventory of the local character's
        // parent object. It returns quietly when the character or that parent is not simulated, or
        // the parent has no inventory either.
        if (invRef == null) {
            if (!isSimulating(simulator().getLocalCharacter())) return;
            UPObjectReference spacesuitRef = inReturningReadOnlyContext(simulator().getLocalCharacter(), UPObject::getParentReference);
            if (!isSimulating(spacesuitRef)) return;
            invRef = inventoryService.getInventoryReference(spacesuitRef);
            if (invRef == null) return;
        }
        inventoryDialog = inventoryService.openDialog(invRef);
        inventoryDialog.positionProportionally(schematicViewer.getInventoryPosX(), schematicViewer.getInventoryPosY());
        // Stops touch-down events at the inventory window so clicks on it do not reach actors
        // underneath.
        inventoryDialog.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                event.stop();
                return true;
            }
        });
        // Closing the inventory also collapses the viewer, but only when it is expanded and not
        // already acting.
        inventoryDialog.onClose.registerHandler(() -> {
            if (schematicViewer.isExpanded() && !schematicViewer.isActing()) {
                schematicViewer.toggle();
            }
        });
        // The cast requires the inventory window to use an EquipmentNavigation. The viewer becomes
        // its secondary window, so controller navigation can move between the two.
        EquipmentNavigation navigation = (EquipmentNavigation) inventoryDialog.getNavigation();
        navigation.setSecondaryWindow(schematicViewer);
        schematicViewer.setNavigation(navigation);
        navigation.setWindow(inventoryDialog, inventoryDialog);
        H5EIcon jettisonButton = H5EIcon.fromSpriteType(inventoryDialog.getLayer(),
            "images/GUI/ui2/icons/jettison-cargo1.png");
        inventoryDialog.addActor(jettisonButton);
        jettisonButton.setPosition(-5,inventoryDialog.getHeight()/2,Align.right);
        // The jettison icon accepts a drag of any ItemPayload; other payloads get
        // JettisonComponent's own handling.
        JettisonComponent jettisonTarget = new JettisonComponent(jettisonButton,null) {
            @Override
            public boolean drag(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
                if (payload instanceof ItemPayload) {
                    return true;
                }
                return super.drag(source,payload,x,y,pointer);
            }
        };
        // The right trigger opens the auxiliary equipment from anywhere in this navigation.
        navigation.addShortcut(NavigationShortcut.create((Actor) null,(Actor) null, NavigationShortcut.Trigger.RightTrigger).setAction(schematicViewer::openAux));
        InventoryManager.getInstance(engine).getDragAndDrop().addTarget(jettisonTarget);
        // A closed inventory is not opened again (the next opening builds a new one), so its
        // jettison target goes with it instead of piling up in the shared drag and drop.
        inventoryDialog.onClose.registerHandler(() -> InventoryManager.getInstance(engine).getDragAndDrop().removeTarget(jettisonTarget));
        navigation.setActiveState(true);
        WindowManager.getInstance(engine).registerNavigation(navigation);
        // Expands a collapsed viewer, placing the auxiliary icon first so that it appears in its
        // current position.
        if (!schematicViewer.isExpanded()) {
            schematicViewer.updateAuxIconPosition();
            schematicViewer.toggle();
        }
        // Objects that carry a SpaceSuitAspect trigger the suit tutorial, and all others trigger
        // the general equipment tutorial.
        if (TypeAccessHelper.getObject(rootObjectRef, simulator()).hasAspect(SpaceSuitAspect.class)) {
            Tutorials.trigger("window:equipment:suit");
        } else {
            Tutorials.trigger("window:equipment");
        }
    }

    /**
     * Returns the first key in equipmentMap that differs from currentEquipmentType. For example,
     * with types A and B mapped and A current, it gives B; with only A mapped, or an empty map, it
     * gives null.
     */
    private EquipmentType getAuxEquipment() {
        for (EquipmentType slot : equipmentMap.keySet()) {
            if (slot == currentEquipmentType) continue;
            return slot;
        }
        return null;
    }

    /**
     * A destroyed root clears currentOwner and collapses an expanded viewer, and the dialog
     * contents are left untouched.
     */
    protected void updateDialog(UPObjectReference rootObjectRef) {
        if (isDestroyed(rootObjectRef)) {
            currentOwner = null;
            if (this.schematicViewer.isExpanded()) {
                this.schematicViewer.toggle();
            }
            return;
        }
        currentOwner = rootObjectRef;
        equipmentDialog.updateRootObject(rootObjectRef, getCurrentSpriteType());
        schematicViewer.setEquipmentSpriteType(getCurrentSpriteType());
        // The auxiliary slot shows the other mapped equipment type with its sprite, or is cleared
        // when no such type exists.
        EquipmentType auxType = getAuxEquipment();
        if (auxType == null) {
            schematicViewer.setAuxEquipment(null, null);
        } else {
            schematicViewer.setAuxEquipment(auxType, equipmentMap.get(auxType));
        }
        equipmentDialog.updateItems(loadDialogData(rootObjectRef));

        // Runs after currentOwner is set above, because the mass readout reads from it.
        updateMassDisplay();
    }

    /**
     * Reads the owner's physical core aspect, and the int cast truncates. For example, a total
     * mass of 1234.7 with info class X shows "X Mass: 1234 kg".
     */
    private void updateMassDisplay() {
        UPAspectReference<UPPhysicalCoreAspect> physical = getAspect(currentOwner, UPPhysicalCoreAspect.class);
        inReadOnlyContext(physical, aspect -> {
            float mass = aspect.getTotalMass();
            String siClass = aspect.getInfoClass();
            massLabel.setText(siClass + " Mass: " + (int) mass + " kg");
        });
    }

    /**
     * Servers skip it, and a second client call only logs a warning, because engine is already
     * set.
     */
    public void onSimulatorInitialization() {
        if (UPUtils.isServer()) return;
        logger().info("Initializing equipment service...");
        if (engine != null) {
            logger().warn("Equipment service already initialized!");
            return;
        }

        engine = Dev.checkNotNull(simulator().getGraphicsEngine());
        equipmentDialog = new VoidspaceEquipmentDialog(engine.getUILayer(), service) {
            @Override
            protected GCEquipmentInspector<UPAspectReference<?>, VoidspaceInventoryItem> createInspector() {
                // The inspector swallows touch-down events, like the inventory window, so clicks
                // do not fall through to the game.
                GCEquipmentInspector<UPAspectReference<?>, VoidspaceInventoryItem> inspector = super.createInspector();
                inspector.addListener(new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        event.stop();
                        return true;
                    }
                });
                return inspector;
            }
        };
        equipmentDialog.getImage().setColor(1f, 1f, 1f, 0f); // Start transparent
        schematicViewer = new SchematicViewer(simulator().getGameClient(), equipmentDialog);
        massLabel = new H5ELabel(schematicViewer.getLayer());

        // Escape collapses an expanded, idle viewer. keyUp still returns the adapter's default
        // result, so the key is not marked as consumed.
        engine.addInputProcessor(new InputAdapter() {
            @Override
            public boolean keyUp(int keycode) {
                if (keycode == Input.Keys.ESCAPE && schematicViewer.isExpanded() && !schematicViewer.isActing()) {
                    schematicViewer.toggle();
                }
                return super.keyUp(keycode);
            }
        });

        // The viewer is always repositioned, while the inventory is moved only when it is open
        // beside an expanded, idle viewer, so a collapsed viewer does not drag it around.
        engine.onResize.registerHandler(() -> {
            schematicViewer.updatePosition();
            if (inventoryDialog == null) return;
            if (schematicViewer.isExpanded() && !schematicViewer.isActing() && inventoryDialog.isOpen()) {
                inventoryDialog.positionProportionally(schematicViewer.getInventoryPosX(), schematicViewer.getInventoryPosY());
            }
        });
        schematicViewer.updatePosition();
    }

    /**
     * Builds an insertion-ordered map from (slot aspect reference, index) to item wrappers inside
     * a read-only context on the root. Empty indices are skipped. For example, an item map {0: r1,
     * 1: null, 2: r2} gives the keys (slot, 0) and (slot, 2).
     */
    protected Map<EquipmentSlotKey<UPAspectReference<?>>, VoidspaceInventoryItem> loadDialogData(UPObjectReference rootObject) {
        final Map<EquipmentSlotKey<UPAspectReference<?>>, VoidspaceInventoryItem> data = new LinkedHashMap<>();
        service.inReadOnlyContext(rootObject, (root) -> {
            List<SlotAspect> slotAspects = root.getAspectsForSuperclass(SlotAspect.class);
            for (SlotAspect<?,?> slotAspect : slotAspects) {
                if (!slotSubscriptions.containsKey(slotAspect.getReference())) {
                    slotSubscriptions.put(slotAspect.getReference(), subscribe(slotAspect.MONITOR_Items, onSlotChangeCallable));
                }
                Map<Integer, ? extends UPAspectReference<?>> itemMap = slotAspect.getItemMap();
                for (var entry : itemMap.entrySet()) {
                    if (entry.getValue() == null) continue;
                    EquipmentSlotKey<UPAspectReference<?>> slotKey = new EquipmentSlotKey<>(slotAspect.getReference(), entry.getKey());
                    VoidspaceInventoryItem wrapper = new VoidspaceInventoryItem(service, entry.getValue().getObjectReference());
                    wrapper.update();
                    data.put(slotKey, wrapper);
                }
            }
            // Subscribes once to the root's total mass, so mass changes also redraw the dialog.
            if (massSubscription == null) {
                massSubscription = subscribe(root.getCoreAspect().MONITOR_TotalMass, onSlotChangeCallable);
            }
        });
        return data;
    }

    /**
     * One callback object shared by every slot and mass subscription; any change redraws the whole
     * dialog for currentOwner.
     */
    private final Callable0Args onSlotChangeCallable = this::onSlotChange;
    private void onSlotChange() {
        updateDialog(currentOwner);
    }

    /**
     * Null when no sprite is mapped for the current equipment type.
     */
    public H5ESpriteType getCurrentSpriteType() {
        return equipmentMap.get(currentEquipmentType);
    }

    public SchematicViewer getSchematicViewer() {
        return schematicViewer;
    }
}

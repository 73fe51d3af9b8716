/*
 * Finds the inventory storages an object can reach and, on the client, shows them as tabs in one
 * inventory dialog. Lookups merge several sources: the object's own storages and storage slots,
 * its weapon slots, the ship around a passenger cabin and, for a suited object floating free, the
 * storages of nearby objects. Each source checks that objects are simulating and that
 * ACCESS_INVENTORY is granted. dialogList and openDialogs must stay in step: openDialog adds to
 * both, the dialog's onClose removes from both, and closeAllDialogs empties both.
 * onSimulatorInitialization must run before a dialog is opened, because it sets the layer that
 * dialogs are built on. Two tab hooks start and abort a countdown, and doTick advances that
 * countdown.
 */
package com.elvovel.voidspace.shared.services;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TooltipManager;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.callable.ReturningCallable1Args;
import com.elvovel.common.shared.hooks.Hooks;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.Log;
import com.elvovel.common.shared.util.RandomUtils;
import com.elvovel.common.shared.util.Ref;
import com.elvovel.common.shared.util.ResourcesConfig;
import com.elvovel.gamecomponents.client.common.EquipmentNavigation;
import com.elvovel.gamecomponents.client.dialogs.inventory.InventoryManager;
import com.elvovel.gamecomponents.client.dialogs.inventory.JettisonComponent;
import com.elvovel.gamecomponents.client.dialogs.inventory.TabButtonTarget;
import com.elvovel.gamecomponents.client.tutorial.Tutorials;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.gefcommon.shared.elements.GameObject;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.html5engine.shared.abstractFramework.SpriteType;
import com.elvovel.html5engine.shared.abstractFramework.SpriteTypeReference;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.InspectionInfoCollector;
import com.elvovel.networking.framework.Permissions;
import com.elvovel.networking.framework.aspects.ControllableAspect;
import com.elvovel.networking.framework.aspects.ControllerAspect;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.aspects.StackableBaseAspect;
import com.elvovel.networking.framework.aspects.StorageBaseAspect;
import com.elvovel.networking.framework.services.ClearableService;
import com.elvovel.networking.framework.services.ColliderTypeService;
import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.services.SimulatorInitializationAwareService;
import com.elvovel.networking.framework.services.TickAwareService;
import com.elvovel.networking.framework.types.ChildLinkReference;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPCoreAspect;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;
import com.elvovel.voidspace.client.gui.UILayer;
import com.elvovel.voidspace.client.gui.VoidspaceInventory;
import com.elvovel.voidspace.client.gui.VoidspaceInventoryItem;
import com.elvovel.voidspace.client.gui.VoidspaceTabbedInventory;
import com.elvovel.voidspace.shared.VoidspacePermissions;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.aspects.InventoryStorageAspect;
import com.elvovel.voidspace.shared.aspects.PassengerCabinAspect;
import com.elvovel.voidspace.shared.aspects.PassengerCabinSlotAspect;
import com.elvovel.voidspace.shared.aspects.SimpleStackableAspect;
import com.elvovel.voidspace.shared.aspects.SpaceSuitAspect;
import com.elvovel.voidspace.shared.aspects.StorageSlotAspect;
import com.elvovel.voidspace.shared.aspects.SuitConnectionAspect;
import com.elvovel.voidspace.shared.aspects.TradeAspect;
import com.elvovel.voidspace.shared.aspects.WeaponAspect;
import com.elvovel.voidspace.shared.aspects.WeaponSlotAspect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * One service fills several roles: it clears on reset, initialises once with the simulator,
 * supplies item info and jettison checks for inventory items, and counts down the tab timer on
 * each tick.
 */
public class InventoryService extends Service implements ClearableService, SimulatorInitializationAwareService, ItemRelatedService, TickAwareService {
    /**
     * Search radius used both by getNearbyAccessibleInventories and by the nearby pass in
     * visitAccessibleItems.
     */
    public static final float INVENTORY_SERVICE_RADIUS = 200;
    /**
     * buildTabs stops adding tabs after this many inventories, except for the default inventory,
     * which always gets its tab.
     */
    protected static final int MAX_INVENTORY_TABS = 100;
    /**
     * Both sound URLs are resolved once, when the class loads, through ResourcesConfig.
     */
    private static final String SOUND_OPEN_INVENTORY = ResourcesConfig.getAudioUrl("sfx/ui/UI_inventory_open.ogg");
    private static final String SOUND_CLOSE_INVENTORY = ResourcesConfig.getAudioUrl("sfx/ui/UI_inventory_close.ogg");
    //TODO: ensure proper lifecycle
    private TabButtonTarget currentTabTarget;
    /**
     * Set by openDialog before a dialog is built. The dialog constructor reads it to make sure
     * this inventory is listed and selected. clear() resets it to null.
     */
    public UPAspectReference<InventoryStorageAspect> defaultInventory;
    /**
     * Stays null on the server, where onSimulatorInitialization returns before assigning it.
     */
    private VoidspaceGraphicsEngine engine;
    /**
     * UI layer that every dialog, tab and inventory view is created on. It is only set on the
     * client, by onSimulatorInitialization.
     */
    private H5ELayer layer;
    /**
     * Tick count a tab countdown waits before it finishes. With, say, 60 ticks per second this is
     * 30: ticks 1 to 30 raise tickCount to 30, and the 31st tick fires the finish hook.
     */
    private final int TICK_MAX = FrameworkSettings.ticksPerSecond / 2;
    /**
     * True between a begin-countdown hook and either the abort hook or the tick that fires the
     * finish hook.
     */
    private boolean tabTickingDown = false;
    private int tickCount = 0;
    /**
     * The providers look up their services lazily through get(), so those services only need to
     * exist when they are first used.
     */
    private final ServiceProvider<SoundEffectService> SERVICE_Sound = ServiceProvider.forService(this, SoundEffectService.class);
    private final ServiceProvider<InspectionService> SERVICE_Inspection = ServiceProvider.forService(this, InspectionService.class);
    private final ServiceProvider<ColliderTypeService> SERVICE_ColliderType = ServiceProvider.forService(this, ColliderTypeService.class);
    private boolean initialized = false;
    /**
     * Views that other code registers through addToInspectionInventoryList. refreshDialog updates
     * the ones that match, and clear() empties the list.
     */
    private final List<VoidspaceInventory> inspectionInventoryList = new ArrayList<>();
    /**
     * Every dialog opened by openDialog that has not yet been closed. closeAllDialogs iterates
     * over a copy, because onClose removes entries from this list.
     */
    private final List<VoidspaceInventoryDialog> dialogList = new ArrayList<>();
    /**
     * Maps each inventory shown to the dialogs showing it. A dialog's entries are removed when it closes.
     */
    private final Map<UPAspectReference<InventoryStorageAspect>, List<VoidspaceInventoryDialog>> openDialogs = new HashMap<>();
    public final VoidspaceSimulator simulator;

    /**
     * Subscribes to the hooks in the constructor, so they are live before simulator
     * initialisation. Dialog contents are built from the local controlled object, so a change of
     * control object closes every dialog.
     */
    public InventoryService(VoidspaceSimulator simulator) {
        super(simulator);
        this.simulator = Dev.checkNotNull(simulator);
        Hooks.subscribe(simulator.HOOK_LocalControlObjectChanged, (Callable1Args<UPObjectReference>) controlObjectRef -> closeAllDialogs());

        // A new begin hook while a countdown is running replaces the target but keeps the current
        // tickCount, so the countdown is not restarted.
        Hooks.subscribe(TabButtonTarget.HOOK_BeginTabCountdown, (Callable1Args<TabButtonTarget>) tabButtonTarget -> {
            tabTickingDown = true;
            currentTabTarget = tabButtonTarget;
        });
        // Resets the count so the next countdown starts from zero. currentTabTarget keeps the last
        // target until the next begin hook.
        Hooks.subscribe(TabButtonTarget.HOOK_TabCountdownAborted, (Callable0Args) () -> {
            tabTickingDown = false;
            tickCount = 0;
        });
    }

    /**
     * The initialized flag is set before the server check, so a second call does nothing on either
     * side, and the server never builds UI.
     */
    @Override
    public void onSimulatorInitialization() {
        if (initialized) return;
        initialized = true;

        if (UPUtils.isServer()) return;
        if (engine != null) return;

        this.engine = simulator.getGraphicsEngine();
        Dev.checkNotNull(engine);

        this.layer = engine.getUILayer();
        Dev.checkNotNull(layer);

        // Requires the layer to be a UILayer, since the cast would otherwise throw. The drop
        // target wraps the layer's drop area together with the game client's action controller.
        JettisonComponent dropTarget = new JettisonComponent<>(((UILayer) layer).creteDropTarget(), simulator.getGameClient().getActionController());

        // Registering the target with the shared libGDX DragAndDrop lets items dragged out of any
        // inventory view be dropped on it.
        DragAndDrop dragAndDrop = InventoryManager.getInstance(engine).getDragAndDrop();
        dragAndDrop.addTarget(dropTarget);

        // Registers this service for tutorial checks under the "service:inventory" key.
        Tutorials.registerCheckerObject("service:inventory", this);
    }

    @Override
    public void clear() {
        // Dialogs are closed first, because they hold references to inventories that no longer
        // exist after the reset.
        closeAllDialogs();
        defaultInventory = null;
        inspectionInventoryList.clear();
    }

    public boolean acceptsItem(UPAspectReference<InventoryStorageAspect> inventoryRef, UPObjectReference itemRef, Integer targetKey) {
        // Runs the storage's own acceptsItem inside a read-only context. targetKey is passed
        // through unchanged and may be null.
        return inReturningReadOnlyContext(inventoryRef, inventory -> inventory.acceptsItem(itemRef, targetKey));
    }

    public void closeAllDialogs() {
        // Iterate over a copy, since closing a dialog may modify the list
        for (VoidspaceInventoryDialog dialog : new ArrayList<>(dialogList)) try {
            dialog.close();
            dialog.destroy();
            SERVICE_Sound.get().playObjectlessSound(SOUND_CLOSE_INVENTORY, 1f, 1f);
        } catch (Throwable ex) {
            logger().error("Unable to close inventory window", ex);
        }
        // Clearing after the loop also drops the entries of dialogs whose close threw, because
        // onClose may not have run for them.
        dialogList.clear();
        openDialogs.clear();
        // Inspector windows close together with the inventory dialogs.
        SERVICE_Inspection.get().closeInspectors();
    }

    /**
     * Closes every open dialog first, so after this call exactly one dialog from this method is
     * open.
     */
    public GCWindow openDialog(UPAspectReference<InventoryStorageAspect> inventory) {
        closeAllDialogs();

        Dev.checkNotNull(inventory);

        SERVICE_Sound.get().playObjectlessSound(SOUND_OPEN_INVENTORY, 1f, 1f);

        // Must come before the dialog is built, because the constructor reads defaultInventory
        // through setDefaultInventory's field.
        setDefaultInventory(inventory);

        // In mobile mode the height is a fixed 325. Otherwise it scales with screen height using
        // integer maths: 1080 gives 325, 2160 gives 650, and anything below 1080 is held at 325.
        int height = layer.getEngine().isMobileMode() ? 325 : Math.max(325, (layer.getEngine().getHeight() * 325 / 1080));
        // Outside mobile mode the width is the larger of 350 and height*350/1920 in integer maths.
        // A screen height of 2160 gives 756000/1920 = 393.
        int width = layer.getEngine().isMobileMode() ? 350 : Math.max(350, (layer.getEngine().getHeight() * 350 / 1920));

        VoidspaceInventoryDialog dialog = new VoidspaceInventoryDialog(layer, width, height);

        // The active tab may be null if no tabs were built. When it is present, it is updated so
        // it shows current contents when the window appears.
        VoidspaceInventory activeTab = dialog.tabbedInventory.getActiveTabbedInventory();
        if (activeTab != null) {
            activeTab.update();
        }

        dialogList.add(dialog);
        dialog.open();
        // Positioning happens after open, which centres the window at half the width and half the
        // height of the layer.
        dialog.positionProportionally(.5f, .5f);

        // Every inventory shown in the dialog maps to this dialog. toggleControlObjectInventory
        // relies on this map to see that the control object's inventory is already on screen.
        for (UPAspectReference<InventoryStorageAspect> curRef : dialog.inventoryReferenceList) {
            if (!openDialogs.containsKey(curRef)) {
                List<VoidspaceInventoryDialog> dList = new ArrayList<>();
                dList.add(dialog);
                openDialogs.put(curRef, dList);
            } else {
                openDialogs.get(curRef).add(dialog);
            }
        }

        logger().debug("Inventory dialog is now open for " + inventory.getUid());

        Tutorials.trigger("window:inventory");

        return dialog;
    }

    public boolean dialogIsOpen() {
        // Depends on openDialogs rather than dialogList, so a dialog whose reference list ended up
        // empty leaves this false.
        return !openDialogs.isEmpty();
    }

    /**
     * Compares id with the name or nickname of the object owning each dialog's active tab.
     * Inventories on other tabs are not considered.
     */
    public boolean dialogIsOpen(String id) {
        for (VoidspaceInventoryDialog dialog : dialogList) {
            String objectName = inReturningReadOnlyContext(dialog.tabbedInventory.getActiveTabbedInventory().getInventoryRef().getObjectReference(), inventoryObject -> {
                return inventoryObject.getCoreAspect().getNameOrNichname();
            });
            if (id.equals(objectName))
                return true;
        }
        return false;
    }

    public void refreshDialog(UPAspectReference<? extends StorageBaseAspect> inventoryRef) {
        if (inventoryRef == null)
            return;
        // Refreshes by owning object, so every inventory on that object is updated, not just the
        // aspect passed in.
        refreshDialog(inventoryRef.getObjectReference());
    }

    public void refreshDialog(UPObjectReference inventoryRef) {
        if (inventoryRef == null)
            return;

        // Objects without inventory access are left alone, so their views are not updated.
        if (!hasAccess(inventoryRef, Permissions.ACCESS_INVENTORY))
            return;

        // Matches views by owning object, both in every open dialog and in the inspection list.
        // Inspectors and tutorial state are refreshed afterwards whether or not a view matched.
        for (VoidspaceInventoryDialog dialog : dialogList) {
            for (VoidspaceInventory inv : dialog.inventoryList) {
                if (inv.getInventoryRef().getObjectReference().equals(inventoryRef)) {
                    inv.update();
                }
            }
        }

        for (VoidspaceInventory inspectionInventory : inspectionInventoryList) {
            if (inspectionInventory.getInventoryRef().getObjectReference().equals(inventoryRef)) {
                inspectionInventory.update();
            }
        }
        SERVICE_Inspection.get().refreshInspectorInventories();
        Tutorials.update();
    }

    public void restartInventoryDialogs() {
        // Each dialog reloads its inventories from the current control object and rebuilds its
        // tabs. See restartInventoriesInDialog.
        for (VoidspaceInventoryDialog dialog : dialogList) {
            dialog.restartInventoriesInDialog();
        }
    }

    /**
     * Builds one entry for each item in the storage's item list. Items that are not simulating are
     * skipped, and so are items the predicate rejects when a predicate is given; a null predicate
     * accepts everything.
     */
    public VoidspaceInventoryData getInventoryData(UPAspectReference<InventoryStorageAspect> inventoryRef, boolean ignoreQuantity, ReturningCallable1Args<Boolean, UPObject> predicate) {

        return inReturningReadOnlyContext(inventoryRef, inventory -> {
            VoidspaceInventoryData inventoryData = new VoidspaceInventoryData(inventoryRef);

            inventoryData.setInventoryName(inventory.getName());

            List<UPAspectReference<UPPhysicalCoreAspect>> items = inventory.getItemList();

            for (UPAspectReference<UPPhysicalCoreAspect> itemRef : items) {
                if (!isSimulating(itemRef))
                    continue;

                String name;
                SpriteTypeReference iconRef;
                // try-with-resources closes the item's read-only context even when the predicate's
                // continue leaves the block early.
                try (UPPhysicalCoreAspect core = enterReadOnlyContext(itemRef)) {
                    if (predicate != null) {
                        boolean allowed = predicate.call(core.getObject());
                        if (!allowed)
                            continue;
                    }

                    // A missing info name falls back to "Unknown item", and a missing icon to the
                    // shared unknown sprite reference.
                    name = Dev.withDefault(core.getInfoName(), "Unknown item");
                    iconRef = Dev.withDefault(core.getIcon(), UPCoreAspect.UNKNOWN_SPRITE_TYPE_REF);
                }

                // Quantity stays 1 when ignoreQuantity is set or the item has no
                // SimpleStackableAspect. Otherwise it is the stack's current quantity.
                int quantity = 1;

                if (!ignoreQuantity) {
                    UPAspectReference<SimpleStackableAspect> stackable = getAspect(itemRef, SimpleStackableAspect.class);
                    if (stackable != null) {
                        try (StackableBaseAspect _stackable = enterReadOnlyContext(stackable)) {
                            quantity = _stackable.getQuantity();
                        }
                    }
                }

                logger().debug("Adding to inventory data: " + name + ", " + iconRef + ", " + quantity);

                // The entry added to the data is built from the item's object reference by
                // createAndUpdate.
                VoidspaceInventoryItem item = VoidspaceInventoryItem.createAndUpdate(this, itemRef.getObjectReference());

                inventoryData.addForInventory(item);
            }

            return inventoryData;
        });
    }

    /**
     * Detaches the item and places it in space beside its top parent. Nothing happens if the item
     * or its top parent is not simulating.
     */
    public void jettisonItem(UPObjectReference itemRef) {
        if (!isSimulating(itemRef))
            return;

        try (UPObject item = enterContext(itemRef)) {
            UPObjectReference topParentRef = item.getTopParentReference();
            if (!isSimulating(topParentRef))
                return;

            // Get the location and radius of the ship
            UPVector location;
            float collisionRadius;
            UPVector velocity;
            // The top parent's location, collision radius and velocity are read in their own
            // read-only context, while the item's writable context stays open around it.
            try (UPObject topParent = enterReadOnlyContext(topParentRef)) {
                location = topParent.getCoreAspect().getLocation();
                collisionRadius = VSUtils.get(this).getCollisionRadius(topParent);
                velocity = topParent.getCoreAspect().getVelocity();
            }

            // Release the item into open space
            Random rnd = getNewRandomGenerator();
            // One random angle sets both the placement direction and the push direction, so the
            // item drifts away from the parent along the line it was placed on.
            float direction = RandomUtils.random(rnd, 0f, 360f);
            UPVector directionVector = UPPhysicalCoreAspect.BASE_DIRECTION_VECTOR.rotateDeg(direction);
            // The distance clears the parent's collision radius by 10 to 30 units. With a radius
            // of 50 the item lands between 60 and 80 units from the parent's location.
            float distance = RandomUtils.random(rnd, 10f, 30f) + collisionRadius;
            UPVector stackLocation = location.add(directionVector.scale(distance));
            float rotation = RandomUtils.random(rnd, 0f, 360f);
            float velocityStrength = RandomUtils.random(rnd, 10f, 30f);

            UPPhysicalCoreAspect itemCore = item.getCoreAspect();
            // The parent link is cut before the location is set, so the new location applies to a
            // free object.
            if (itemCore.LINK_Parent.isConnected()) {
                itemCore.LINK_Parent.disconnect();
            }
            itemCore.setLocation(stackLocation);
            itemCore.setRotation(rotation);
            // The item keeps the parent's velocity plus a 10 to 30 unit push outward, so it does
            // not fall behind a moving ship.
            itemCore.setVelocity(velocity.add(directionVector.scale(velocityStrength)));
        }
        // The event fires only after the item's context has closed, so listeners see the item
        // already free.
        fireEvent(itemRef, StackableBaseAspect.EVENTTYPE_DroppedInSpace);
    }

    private UPAspectReference<InventoryStorageAspect> getControlObjectInventoryReference() {
        // Uses the local controlled object, which may be a suit, a character or a ship.
        UPObjectReference controlledObjectRef = simulator.getLocalControlledObject();
        return getInventoryReference(controlledObjectRef);
    }

    /**
     * Returns null when the owner is not simulating or access is denied. The owner's own
     * InventoryStorageAspect comes first; failing that, the storage in key 0 of a storage slot is
     * used.
     */
    public UPAspectReference<InventoryStorageAspect> getInventoryReference(UPObjectReference owner) {
        if (!isSimulating(owner))
            return null;
        if (!hasAccess(owner, Permissions.ACCESS_INVENTORY))
            return null;
        UPAspectReference<InventoryStorageAspect> inventoryRef = getAspect(owner, InventoryStorageAspect.class);
        if (inventoryRef != null)
            return inventoryRef;
        UPAspectReference<StorageSlotAspect> storageSlotRef = getAspectForSuperclass(owner, StorageSlotAspect.class);
        if (storageSlotRef == null)
            return null;
        return inReturningReadOnlyContext(storageSlotRef, storageSlot -> {
            // Only key 0 of the slot is checked. An empty key 0, or a storage there without an
            // InventoryStorageAspect, gives null.
            UPAspectReference<StorageBaseAspect> firstInventory = storageSlot.getItemMap().get(0);
            if (firstInventory == null)
                return null;
            return getAspect(firstInventory, InventoryStorageAspect.class);
        });
    }

    /**
     * Given an owner reference, we want to look up all of its direct and indirect connections that refer to a
     * StorageAspect or StorageSlotAspect. If this is done from an UPObject perspective, the code becomes more complex
     * due to trying to access the aspects of an object without entering the context for that object.
     *
     * @param owner The reference to the object for which to retrieve the inventory references.
     */
    public List<UPAspectReference<InventoryStorageAspect>> getAllInventoryReferences(UPObjectReference owner) {
        // Owners that are not simulating and owners without access both yield an immutable empty
        // list, never null.
        if (!isSimulating(owner) || !hasAccess(owner, Permissions.ACCESS_INVENTORY))
            return Collections.emptyList();
        // LinkedHashSet drops repeats while keeping first-seen order: direct inventories, then
        // cabin access, then weapons, then nearby storages.
        Set<UPAspectReference<InventoryStorageAspect>> allInventories = new LinkedHashSet<>();
        addNotNull(allInventories, getDirectInventories(owner));
        addNotNull(allInventories, getCabinAccessInventories(owner));
        addNotNull(allInventories, getWeaponInventoryReferences(owner));
        // If control object is not in space, do not allow access to nearby containers
        if (owner.equals(simulator.getLocalControlledObject()) && hasAspect(owner, SpaceSuitAspect.class)) {
            // Nearby storages are added only for the local controlled object, only when it has a
            // SpaceSuitAspect, and only while it has no parent, which is the floating-in-space
            // case.
            boolean inSpace = inReturningReadOnlyContext(owner, obj -> !obj.getCoreAspect().hasParent());
            if (inSpace)
                addNotNull(allInventories, getNearbyAccessibleInventories(owner));
        }
        // Return as list
        return new ArrayList<>(allInventories);
    }

    /**
     * Searches within INVENTORY_SERVICE_RADIUS of the owner's location, skipping the owner itself.
     */
    public List<UPAspectReference<InventoryStorageAspect>> getNearbyAccessibleInventories(UPObjectReference owner) {
        //TODO: pre-build base conditions, cache list or move to use mutable objects
        return findNearbyStorages(owner, INVENTORY_SERVICE_RADIUS);
    }

    /**
     * Collects storages from every object the collider service reports around objectRef's
     * location. The filter values passed to the collider service are used as they stand.
     */
    private List<UPAspectReference<InventoryStorageAspect>> findNearbyStorages(UPObjectReference objectRef, float radius) {
        List<UPAspectReference<InventoryStorageAspect>> list = new ArrayList<>();
        inReadOnlyContext(objectRef, object -> {
            UPPhysicalCoreAspect physical = object.getCoreAspect();
            UPVector location = physical.getLocation();
            // Visit nearby objects
            SERVICE_ColliderType.get().iterateObjectsInRadiusAtAnyDistance(location, radius, 1, 16401, (ref) -> {
                // The searching object is skipped, because its own storages come from
                // getDirectInventories.
                if (ref.equals(objectRef)) return;
                if (!hasAccess(ref, Permissions.ACCESS_INVENTORY)) return;
                inReadOnlyContext(ref, (nearbyObject) -> {
                    InventoryStorageAspect nearbyObjectInventory = nearbyObject.getAspect(InventoryStorageAspect.class);
                    if (nearbyObjectInventory != null)
                        list.add(nearbyObjectInventory.getReference());
                    // From a storage slot, only storages whose class is exactly
                    // InventoryStorageAspect are taken. The == check leaves out subclasses.
                    StorageSlotAspect storageSlot = nearbyObject.getAspect(StorageSlotAspect.class);
                    if (storageSlot != null) {
                        List<UPAspectReference<StorageBaseAspect>> inventories = storageSlot.getItemList();
                        for (UPAspectReference<StorageBaseAspect> storageRef : inventories) {
                            if ((Class<?>) storageRef.getAspectClass() == InventoryStorageAspect.class)
                                list.add((UPAspectReference<InventoryStorageAspect>) (UPAspectReference<?>) storageRef);
                        }
                    }
                });
            });
        });
        return list;
    }

    /**
     * Applies only to objects with a SpaceSuitAspect whose parent link leads to a simulating,
     * accessible cabin that grants the passenger inventory access. Every other case returns null,
     * which addNotNull ignores.
     */
    private List<UPAspectReference<InventoryStorageAspect>> getCabinAccessInventories(UPObjectReference ownerRef) {
        if (!hasAspect(ownerRef, SpaceSuitAspect.class))
            return null;
        // Get parent link
        ChildLinkReference<?> ownerParent = inReturningReadOnlyContext(ownerRef, owner -> {
            return owner.getCoreAspect().getParentLink();
        });
        // Return if not on a ship
        if (ownerParent == null ||
                !isSimulating(ownerParent.aspectReference) ||
                !hasAccess(ownerParent.aspectReference, Permissions.ACCESS_INVENTORY))
            return null;
        // Get cabin aspect link
        UPAspectReference<PassengerCabinAspect> passengerCabinRef = PassengerCabinAspect.getPassengerCabinLink(ownerParent);
        if (passengerCabinRef == null)
            return null;
        // The cabin context stays open while the ship's inventories are gathered, and
        // try-with-resources closes it on every return path.
        try (PassengerCabinAspect passengerCabin = enterReadOnlyContext(passengerCabinRef)) {
            // If the passenger does not qualify for access, return
            if (!passengerCabin.passengerHasInventoryAccess())
                return null;
            // Dock module?
            ChildLinkReference<?> cabinParentLink = passengerCabin.getCoreAspect().getParentLink();
            // The class check is exact. When the cabin sits in a PassengerCabinSlotAspect, the
            // owning ship's full inventory set is returned. Otherwise the cabin object's own set
            // is returned.
            if (cabinParentLink != null && cabinParentLink.aspectReference.getAspectClass() == PassengerCabinSlotAspect.class) {
                UPObjectReference cabinParentRef = cabinParentLink.aspectReference.getObjectReference();
                // Return null if the parent (ship) is no longer simulating
                if (!isSimulating(cabinParentRef))
                    return null;
                // Get the inventories of the ship
                return getAllInventoryReferences(cabinParentRef);
            } else {
                return getAllInventoryReferences(passengerCabin.getObjectReference());
            }
        }
    }

    /**
     * Returns the owner's own inventory first, then the inventory of each storage in its storage
     * slot, in item map order. Storages without an InventoryStorageAspect are skipped.
     */
    public List<UPAspectReference<InventoryStorageAspect>> getDirectInventories(UPObjectReference ownerRef) {
        if (!isSimulating(ownerRef) || !hasAccess(ownerRef, Permissions.ACCESS_INVENTORY))
            return Collections.emptyList();
        return inReturningReadOnlyContext(ownerRef, owner -> {
            List<UPAspectReference<InventoryStorageAspect>> inventoryList = new ArrayList<>();

            // First find own inventory
            InventoryStorageAspect ownInventoryAspect = owner.getAspect(InventoryStorageAspect.class);
            if (ownInventoryAspect != null)
                inventoryList.add(ownInventoryAspect.getReference());

            // Next look for any inventories inside containers
            StorageSlotAspect storageSlotAspect = owner.getAspect(StorageSlotAspect.class);
            if (storageSlotAspect != null) {
                for (UPAspectReference<StorageBaseAspect> baseRef : storageSlotAspect.getItemMap().values()) {
                    UPAspectReference<InventoryStorageAspect> ref = getAspect(baseRef, InventoryStorageAspect.class);
                    if (ref != null)
                        inventoryList.add(ref);
                }
            }
            // Return inventory list
            return inventoryList;
        });
    }

    /**
     * Appends depth-first into the given list and returns that same list. For a ship inventory
     * holding a crate that holds a box, the list gains ship, crate, box in that order. Recursion
     * stops at storages that are not simulating or not accessible.
     */
    public List<UPAspectReference<InventoryStorageAspect>> findNestedInventories(List<UPAspectReference<InventoryStorageAspect>> inventoryList, UPAspectReference<? extends StorageBaseAspect> inventoryRef) {
        UPAspectReference<InventoryStorageAspect> aspectRef = getAspectForSuperclass(inventoryRef, InventoryStorageAspect.class);
        if (!isSimulating(aspectRef) || !hasAccess(inventoryRef, Permissions.ACCESS_INVENTORY))
            return inventoryList;
        inventoryList.add(aspectRef);
        inReadOnlyContext(inventoryRef, inventory -> {
            List<UPAspectReference<?>> itemList = inventory.getItemList();
            for (UPAspectReference<?> itemRef : itemList) {
                // Only items that carry some StorageBaseAspect are followed, so plain items end
                // the descent.
                UPAspectReference<StorageBaseAspect> subInventory = getAspectForSuperclass(itemRef, StorageBaseAspect.class);
                if (subInventory != null)
                    findNestedInventories(inventoryList, subInventory);
            }
        });
        return inventoryList;
    }

    /**
     * Collects the InventoryStorageAspect of each weapon in the owner's weapon slot. Weapons
     * without one add null entries, which both callers filter out with addNotNull.
     */
    private List<UPAspectReference<InventoryStorageAspect>> getWeaponInventoryReferences(UPObjectReference owner) {
        if (!isSimulating(owner))
            return null;

        UPAspectReference<WeaponSlotAspect> weaponSlotRef = getAspectForSuperclass(owner, WeaponSlotAspect.class);

        if (weaponSlotRef == null)
            return null;

        return inReturningReadOnlyContext(weaponSlotRef, weaponSlot -> {
            List<UPAspectReference<WeaponAspect>> weaponStorageList = weaponSlot.getItemList();
            ArrayList<UPAspectReference<InventoryStorageAspect>> weaponInventoryList = new ArrayList<>();
            if (weaponStorageList == null) {
                return null;
            }
            for (UPAspectReference<WeaponAspect> inv : weaponStorageList) {
                weaponInventoryList.add(getAspect(inv, InventoryStorageAspect.class));
            }
            return weaponInventoryList;

        });
    }

    /**
     * Builds a view for each simulating reference and sorts by distance from location.
     * Collections.sort is stable, so equal distances keep their input order.
     */
    private List<VoidspaceInventory> getAllInventories(List<UPAspectReference<InventoryStorageAspect>> references, UPVector location) {
        List<VoidspaceInventory> inventories = new ArrayList<>();
        for (UPAspectReference<InventoryStorageAspect> ref : references) {
            if (!isSimulating(ref)) continue;
            inReadOnlyContext(ref, (inventoryAspect) -> {
                VoidspaceInventory inv = new VoidspaceInventory(
                        layer,
                        this,
                        ref,
                        inventoryAspect.getCount(),
                        inventoryAspect.getUsedCapacity(),
                        inventoryAspect.getCapacity()
                );
                // Stores the distance between the inventory object's location and the given
                // location. The sort below uses this value.
                inv.distance2 = inventoryAspect.getObject().getCoreAspect().getLocation().distance(location);
                inv.update();
                inventories.add(inv);
            });
        }
        Collections.sort(inventories, (first, second) -> Float.compare(first.distance2, second.distance2));
        return inventories;
    }

    /**
     * The target must not be null. A null source adds nothing, and null elements are skipped,
     * which is why the lookups above can return null or lists containing nulls.
     */
    private static <T> void addNotNull(Collection<T> target, Collection<T> source) {
        Dev.checkNotNull(target);
        if (source == null)
            return;
        for (T item : source) {
            if (item != null)
                target.add(item);
        }
    }

    /**
     * @param objectRef the object to get the suit for
     * @return the suit that would be used by the given object. An object can either be a character or a suit. If it is a suit, no search is performed.
     */
    public UPObjectReference getSuit(UPObjectReference objectRef) {
        // With a SuitConnectionAspect the object's own parent is returned. Otherwise a
        // ControllableAspect leads to its controller's object, and that object's parent is
        // returned. If neither aspect is present the result is null.
        UPAspectReference<SuitConnectionAspect> suitConnectionAspectRef = getAspect(objectRef, SuitConnectionAspect.class);
        UPObjectReference suitObjectRef = null;
        if (suitConnectionAspectRef == null) {
            UPAspectReference<ControllableAspect> controllableAspectRef = getAspect(objectRef, ControllableAspect.class);
            if (controllableAspectRef != null)
                suitObjectRef = inReturningReadOnlyContext(controllableAspectRef, controllableAspect -> {
                    UPAspectReference<ControllerAspect> controllerAspectRef = controllableAspect.getController().getAspectReference();
                    // A controllable with no controller yields null rather than failing.
                    if (controllerAspectRef == null)
                        return null;

                    return inReturningReadOnlyContext(controllerAspectRef.getObjectReference(),
                            character -> {
                                return character.getAspect(UPPhysicalCoreAspect.class).getParentObject();

                            });
                });
        } else
            suitObjectRef = inReturningReadOnlyContext(objectRef,
                    character -> {
                        return character.getAspect(UPPhysicalCoreAspect.class).getParentObject();

                    });
        return suitObjectRef;
    }

    /**
     * Lists the suit's slot storages first and the suit's own inventory last. If no suit is
     * simulating the list is empty, not null.
     */
    public List<UPAspectReference<InventoryStorageAspect>> getSuitInventories(UPObjectReference objectRef) {
        List<UPAspectReference<InventoryStorageAspect>> suitInventories = new ArrayList<>();

        // Add suit storage items and inventory
        UPObjectReference suitObjectRef = getSuit(objectRef);
        if (!isSimulating(suitObjectRef)) {
            logger().warn("Cannot get suit inventories - there is no suit");
            return suitInventories;
        }

        UPAspectReference<StorageSlotAspect> suitStorageSlotRef = getAspect(suitObjectRef, StorageSlotAspect.class);
        if (suitStorageSlotRef != null) {
            inReadOnlyContext(suitStorageSlotRef, suitStorageSlot -> {
                // Slot storages that are not simulating are skipped. Each remaining storage is
                // cast to InventoryStorageAspect.
                for (UPAspectReference<StorageBaseAspect> invRef : suitStorageSlot.getItemList()) {
                    if (!isSimulating(invRef)) continue;
                    inReadOnlyContext(invRef, (inv) -> {
                        suitInventories.add(((InventoryStorageAspect) inv).getReference());
                    });
                }
            });
        }

        UPAspectReference<InventoryStorageAspect> suitInventoryRef = getAspect(suitObjectRef, InventoryStorageAspect.class);
        if (suitInventoryRef != null)
            suitInventories.add(suitInventoryRef);

        return suitInventories;
    }

    public List<UPAspectReference<InventoryStorageAspect>> getAccessibleInventories(UPObjectReference objectRef) {
    // A null reference gives null rather than an empty list, so callers must check for null.
    if(objectRef == null){
        logger().warn("Cannot get inventories - object reference is null");
        return null;
    }
    List<UPAspectReference<InventoryStorageAspect>> allInventories = new ArrayList<>();

    // Add character storage items and inventory
    addNotNull(allInventories, getAllInventoryReferences(objectRef));
    addNotNull(allInventories, getWeaponInventoryReferences(objectRef));

    // Suit inventories are added only when the object itself has a SpaceSuitAspect.
    if(hasAspect(objectRef, SpaceSuitAspect.class))
        addNotNull(allInventories, getSuitInventories(objectRef));

    return allInventories;
}

    /**
     * Returns an empty list without access. Otherwise it wraps each simulating item in the
     * storage's item map as a GameObject, in map value order.
     */
    public <T extends StorageBaseAspect> List<GameObject> getItemsAsGameObjects(UPAspectReference<T> storageAspectRef) {
        if (!hasAccess(storageAspectRef, Permissions.ACCESS_INVENTORY))
            return Collections.emptyList();
        List<GameObject> gameObjectList = new ArrayList<>();

        inReadOnlyContext(storageAspectRef, storageAspect -> {
            for (UPAspectReference<UPPhysicalCoreAspect> itemRef : ((StorageBaseAspect<?>) storageAspect).getItemMap().values()) {
                if (isSimulating(itemRef))
                    inReadOnlyContext(itemRef, item -> gameObjectList.add(TypeAccessHelper.asGameObject(item.getObject())));
            }
        });
        return gameObjectList;
    }

    /**
     * Concatenates each storage's result in list order. Storages without access contribute
     * nothing.
     */
    public <T extends StorageBaseAspect> List<GameObject> getItemsAsGameObjects(List<UPAspectReference<T>> storageAspectRefList) {
        List<GameObject> gameObjectList = new ArrayList<>();
        for (UPAspectReference<T> storageAspectRef : storageAspectRefList) {
            gameObjectList.addAll(getItemsAsGameObjects(storageAspectRef));
        }
        return gameObjectList;
    }

    /**
     * Returns null when the control object has no reachable inventory. Otherwise it returns the
     * new dialog.
     */
    public GCWindow openControlObjectInventory() {
        UPAspectReference<InventoryStorageAspect> inventoryRef = getControlObjectInventoryReference();
        if (inventoryRef == null)
            return null;
        return openDialog(inventoryRef);
    }

    public void toggleControlObjectInventory() {
        UPAspectReference<InventoryStorageAspect> inventoryRef = getControlObjectInventoryReference();
        if (inventoryRef == null)
            return;

        // Any open dialog showing the control object's inventory counts as open, so pressing the
        // toggle closes every dialog.
        if (openDialogs.containsKey(inventoryRef)) {
            closeAllDialogs();
        } else {
            GCWindow window = openDialog(inventoryRef);
            if (window == null)
                Log.warn("Unable to open inventory dialog");
        }
    }

    @Override
    public void collectItemInfo(UPObjectReference itemRef, InspectionInfoCollector collector) {
        // Fires the collect event on the item, so each of its aspects can add entries to the
        // collector.
        fireEvent(itemRef, UPCoreAspect.EVENTTYPE_CollectInfoMap, collector);
    }

    @Override
    public boolean canJettison(VoidspaceInventoryItem item) {
        // Only items with a SpriteAspect can be jettisoned.
        return inReturningReadOnlyContext(item.getItemReference(), object -> {
            return object.getAspect(SpriteAspect.class) != null;
        });
    }

    public void setDefaultInventory(UPAspectReference<InventoryStorageAspect> newDefaultInventory) {
        this.defaultInventory = newDefaultInventory;
    }

    /**
     * Searches only inventories shown in open dialogs and kept by isSuitStorage, so it returns
     * false when no dialog is open. The name comparison is case-sensitive.
     */
    public boolean findItemInSuit(String itemName) {
        for (VoidspaceInventoryDialog dialog : dialogList) {
            for (VoidspaceInventory inventory : dialog.inventoryList) {
                boolean isSuitInventory = inReturningReadOnlyContext(inventory.getInventoryRef(), this::isSuitStorage);
                if (!isSuitInventory)
                    continue;

                List<GameObject> gameObjects = getItemsAsGameObjects(inventory.getInventoryRef());
                for (GameObject object : gameObjects) {
                    // Reads the raw FIELD_Name property of each item's UPPhysicalCoreAspect
                    // through the GameObject view.
                    if (object.getAspect("UPPhysicalCoreAspect").getProperty("FIELD_Name").equals(itemName))
                        return true;
                }
            }
        }
        return false;
    }

    public boolean findAccessibleItem(final String itemName) {
        UPObjectReference controlObjectRef = simulator.getLocalControlledObject();
        // Matches info names without regard to case, searching from the control object's top
        // parent and nearby objects.
        return visitAccessibleItems(controlObjectRef, (obj) -> itemName.equalsIgnoreCase(obj.getCoreAspect().getInfoName()));
    }

    public boolean visitAccessibleItems(UPObjectReference objectRefToSearch, ReturningCallable1Args<Boolean, UPObject> visitor) {
        // Starts from the object's root parent by default.
        return this.visitAccessibleItems(objectRefToSearch, visitor, true);
    }

    /**
     * Searches the object, its storages and nested storages, then objects near it, and returns
     * true as soon as the visitor returns true.
     */
    public boolean visitAccessibleItems(UPObjectReference objectRefToSearch, ReturningCallable1Args<Boolean, UPObject> visitor, boolean toTopParent) {
        if (!isSimulating(objectRefToSearch))
            return false;

        return inReturningReadOnlyContext(objectRefToSearch, objectToSearch -> {
            UPPhysicalCoreAspect physical = objectToSearch.getCoreAspect();

            // Recurse because we want to search from the root-most parent
            if (toTopParent && objectToSearch.hasParent()) {
                UPObjectReference topParentRef = physical.getTopParentObject();
                return visitAccessibleItems(topParentRef, visitor, false);
            }

            // If these items are in the top object, just visit them
            if (visitInventoryItems(objectToSearch, visitor))
                return true;

            // Ref holds the result because a lambda cannot assign a captured local variable.
            Ref<Boolean> found = new Ref<>(false);
            UPVector location = physical.getLocation();

            // Visit nearby objects
            SERVICE_ColliderType.get().iterateObjectsInRadiusAtAnyDistance(location, INVENTORY_SERVICE_RADIUS, (short) 1, (short) 16401, ref -> {
                // skip control target
                if (ref.equals(objectRefToSearch))
                    return true;

                // Each nearby object is searched with the same rules as the root, including its
                // nested storages.
                boolean matches = inReturningReadOnlyContext(ref, obj -> {
                    if (visitInventoryItems(ref, visitor))
                        return true;
                    return false;
                });

                if (matches) {
                    found.set(true);
                    return false;
                }

                return true;
            });

            return found.get();
        });
    }

    /**
     * Returns false for objects that are not simulating. Otherwise it searches inside the object's
     * read-only context.
     */
    public boolean visitInventoryItems(UPObjectReference objectToSearch, ReturningCallable1Args<Boolean, UPObject> visitor) {
        if (!isSimulating(objectToSearch))
            return false;

        return inReturningReadOnlyContext(objectToSearch, obj -> {
            return visitInventoryItems(obj, visitor);
        });
    }

    public boolean visitInventoryItems(UPObject objectToSearch, ReturningCallable1Args<Boolean, UPObject> visitor) {
        // The visitor sees the object itself before its contents, so a match on the container ends
        // the search at once.
        if (visitor.call(objectToSearch)) {
            return true;
        }

        // Only iterate over items if we have permission
        if (!hasAccess(objectToSearch.getReference(), VoidspacePermissions.ACCESS_INVENTORY))
            return false;

        // Find any inventories in objectToSearch's StorageAspects
        List<StorageBaseAspect> directStorageAspects = objectToSearch.getAspectsForSuperclass(StorageBaseAspect.class);

        for (StorageBaseAspect<?> storageAspect : directStorageAspects) {
            // If the storage has restricted access (e.g. trade container), skip
            if (storageAspect instanceof TradeAspect)
                continue;
            // Loop through all the items in the inventory
            for (UPAspectReference<UPPhysicalCoreAspect> itemRef : storageAspect.getItemList()) {
                if (!isSimulating(itemRef))
                    continue;

                // Each simulating item is passed to the visitor inside its own read-only context.
                // Items are not searched recursively here.
                boolean found = inReturningReadOnlyContext(itemRef.getObjectReference(), visitor);
                if (found)
                    return true;
            }
        }
        // Next, check for any inventories inside container items
        StorageSlotAspect storageSlotAspect = objectToSearch.getAspect(StorageSlotAspect.class);
        if (storageSlotAspect != null) {
            // Storages in a storage slot are searched recursively. The visitor sees each storage
            // object, then its items, then its own slot storages.
            for (UPAspectReference<StorageBaseAspect> storageRef : storageSlotAspect.getItemList()) {
                if (isSimulating(storageRef)) {
                    boolean found = visitInventoryItems(storageRef.getObjectReference(), visitor);
                    if (found)
                        return true;
                }
            }
        }

        return false;
    }

    /**
     * Looks only one level up. A storage is a suit storage if its own object is a suit, or if its
     * direct parent is a simulating suit.
     */
    public boolean isSuitStorage(InventoryStorageAspect inv) {
        // does this storage aspect belong to the actual suit itself?
        if (inv.getObject().hasAspect(SpaceSuitAspect.class))
            return true;

        // is the parent of this storage a suit (the storage is attached to the suit)
        UPObjectReference parentRef = inv.getObject().getParentReference();
        if (!isSimulating(parentRef) || !hasAspect(parentRef, SpaceSuitAspect.class))
            return false;

        return true;
    }

    public void addToInspectionInventoryList(VoidspaceInventory toAdd) {
        // Added views are updated by refreshDialog until clear() empties the list.
        inspectionInventoryList.add(toAdd);
    }


    @Override
    public void doTick() {
        // The count resets to 0 in the same tick that fires the finish hook, ready for the next
        // countdown.
        if (tabTickingDown) {
            if (tickCount < TICK_MAX) {
                tickCount++;
            } else {
                tabTickingDown = false;
                tickCount = 0;
                Hooks.call(TabButtonTarget.HOOK_OnFinishedTabCountdown, currentTabTarget);
            }
        }
    }

    /**
     * Inner class that reads the service's layer, simulator and defaultInventory and changes its
     * dialog bookkeeping. Its inventory set is taken from the local controlled object when it is
     * built.
     */
    private class VoidspaceInventoryDialog extends GCWindow {
        /**
         * Control object captured by the latest loadInventory. It stays as before when no control
         * object exists.
         */
        UPObjectReference controlObject;
        /**
         * Views shown as tabs. Views from getAllInventories are sorted by distance, and suit
         * inventories are inserted at the front.
         */
        private final List<VoidspaceInventory> inventoryList = new ArrayList<>();
        /**
         * Inventory references the tabbed inventory is built from. This is the same list handed to
         * VoidspaceTabbedInventory, and openDialog also registers these references in openDialogs.
         */
        private final List<UPAspectReference<InventoryStorageAspect>> inventoryReferenceList = new ArrayList<>();
        private final VoidspaceTabbedInventory tabbedInventory;

        public VoidspaceInventoryDialog(H5ELayer layer, int width, int height) {
            // loadInventory must run before the tabbed inventory is created, because the tabbed
            // inventory takes inventoryReferenceList.
            super(layer, width, height, "inspector-window");

            loadInventory();

            this.tabbedInventory = new VoidspaceTabbedInventory(layer, inventoryReferenceList);

            setTitle("Inventory");

            buildTabs();

            // The default tab is set after buildTabs so the tab it names already exists.
            tabbedInventory.setDefaultTab(InventoryService.this.defaultInventory);
            tabbedInventory.addToWindow(this);

            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Only clicks on the window background, not on its children, clear the active
                    // tab's selection.
                    if (event.getTarget() == VoidspaceInventoryDialog.this) {
                        tabbedInventory.getActiveTabbedInventory().select(null);
                    }
                }
            });

            // btnClose comes from GCWindow. Registering it lets tutorials point at the close
            // button.
            Tutorials.registerObject("button:inventory:close", btnClose);
            this.navigation = new EquipmentNavigation(layer, this);
        }

        private void loadInventory() {
            // Returns before clearing either list, so with no control object the lists keep
            // whatever they held.
            controlObject = simulator.getLocalControlledObject();
            if (controlObject == null) {
                InventoryService.this.logger().warn("There is no local control object");
                return;
            }

            inventoryReferenceList.clear();
            inReadOnlyContext(controlObject, obj -> {
                addNotNull(inventoryReferenceList, getAllInventoryReferences(controlObject));
            });

            // Makes sure the inventory the dialog was opened for is listed, even when the control
            // object cannot reach it by itself.
            if (defaultInventory != null && !inventoryReferenceList.contains(defaultInventory)) {
                inventoryReferenceList.add(defaultInventory);
            }

            inventoryList.clear();
            // Distances for sorting are measured from the control object's location.
            UPVector location = inReturningReadOnlyContext(controlObject, o -> o.getCoreAspect().getLocation());
            List<VoidspaceInventory> allInventories = getAllInventories(inventoryReferenceList, location);
            inventoryList.addAll(allInventories);

            // When controlling something other than a suit, such as a ship, the local character's
            // suit inventories are added to the front as well.
            if (!hasAspect(controlObject, SpaceSuitAspect.class)) {
                // Add suit storage items and inventory
                UPObjectReference suitObjectRef = getSuit(simulator.getLocalCharacter());
                if (suitObjectRef == null) {
                    InventoryService.this.logger().warn("There is no suit");
                    return;
                }

                UPAspectReference<StorageSlotAspect> suitStorageSlotRef = getAspect(suitObjectRef, StorageSlotAspect.class);
                // Slot storages go in before the suit's own inventory. Because each is inserted at
                // index 0, slot storages A then B followed by suit inventory S give the order S,
                // B, A, then the rest.
                loadSuitInventoryFromStorageSlot(suitStorageSlotRef);

                UPAspectReference<InventoryStorageAspect> suitInventoryRef = getAspect(suitObjectRef, InventoryStorageAspect.class);
                if (suitInventoryRef != null)
                    addInventoryToList(suitInventoryRef);
            }
        }

        private void loadSuitInventoryFromStorageSlot(UPAspectReference<StorageSlotAspect> storageSlot) {
            inReadOnlyContext(storageSlot, (_storageSlot) -> {
                List<UPAspectReference<StorageBaseAspect>> storages = _storageSlot.getItemList();
                for (UPAspectReference<StorageBaseAspect> storage : storages) {
                    // Each slot storage is treated as an inventory reference without checking its
                    // class.
                    UPAspectReference<InventoryStorageAspect> ref = (UPAspectReference<InventoryStorageAspect>) (UPAspectReference<?>) storage;
                    addInventoryToList(ref);
                }
            });
        }

        private void addInventoryToList(UPAspectReference<InventoryStorageAspect> ref) {
            // References already listed are skipped, so the control object's own lookup and the
            // suit lookup do not produce two tabs for one inventory.
            if (inventoryReferenceList.contains(ref))
                return;
            inventoryReferenceList.add(0, ref); // Add to first position in list

            inReadOnlyContext(ref, (inventory) -> {
                VoidspaceInventory inv = new VoidspaceInventory(InventoryService.this.layer, InventoryService.this, ref,
                        inventory.getCount(), inventory.getUsedCapacity(), inventory.getCapacity());
                inv.update();
                inventoryList.add(0, inv);
            });
        }

        /**
         * Rebuilds the dialog from the current control object. It keeps the previously active tab
         * if its inventory is still listed, and otherwise selects the first reference.
         */
        public void restartInventoriesInDialog() {
            UPAspectReference<InventoryStorageAspect> currentInventory = tabbedInventory.getActiveTabbedInventory().getInventoryRef();
            tabbedInventory.clearInventoriesFromTab();
            // Tutorial keys are built from inventory names, so the old tab keys are removed before
            // the views are dropped.
            for (VoidspaceInventory inv : inventoryList) {
                String inventoryName = inReturningReadOnlyContext(inv.getInventoryRef(), InventoryStorageAspect::getName);
                Tutorials.removeObject("button:inventory:tab:" + inventoryName);
            }
            inventoryList.clear();

            loadInventory();
            tabbedInventory.updateInventoryReferenceList(inventoryReferenceList);

            buildTabs();
            if (inventoryReferenceList.contains(currentInventory)) {
                refreshDialog(currentInventory);
                tabbedInventory.setDefaultTab(currentInventory);
            } else if (!inventoryList.isEmpty() && inventoryList.get(0) != null) {
                refreshDialog(inventoryReferenceList.get(0));
                tabbedInventory.setDefaultTab(inventoryReferenceList.get(0));
            }
        }

        private void buildTabs() {
            int count = 0;
            for (VoidspaceInventory inv : inventoryList) {
                // count rises for every view. From the 101st view on, only the view for the
                // default inventory still gets a tab. With 102 inventories and the default 101st,
                // 101 tabs are built.
                if (++count > InventoryService.MAX_INVENTORY_TABS && (defaultInventory == null || !defaultInventory.equals(inv.getInventoryRef())))
                    continue;

                buildTab(InventoryService.this.layer, inv);
            }
        }

        void triggerButton(String inventoryName) {
            // Fires a tutorial event keyed by the inventory name, matching the key registered for
            // that tab.
            Tutorials.trigger("window:inventory:" + inventoryName);
        }

        private boolean isKeyNull(String key) {
            // Treats the shared unknown sprite key the same as a missing key, so a placeholder
            // icon never stops the search for a real one.
            return key == null ||
                    key.equals(UPCoreAspect.UNKNOWN_SPRITE_TYPE_REF.key);
        }

        /**
         * Resolves the tab icon in this order: the first icon found walking from the inventory's
         * object up its parents, then the first sprite image found on the same walk, then a fixed
         * generic image.
         */
        private void buildTab(H5ELayer layer, VoidspaceInventory inv) {
            String inventoryName = inReturningReadOnlyContext(inv.getInventoryRef(), InventoryStorageAspect::getName);

            String iconKey = inReturningReadOnlyContext(inv.getInventoryRef(), inventory ->  {
                SpriteTypeReference icon = inventory.getObject().getCoreAspect().getIcon();
                String key = null;
                if (icon != null)
                    key = icon.key;

                // Walk up the parents until an icon is found
                UPObjectReference currentLevelRef = inventory.getObject().getReference();
                while (isKeyNull(key) &&
                        currentLevelRef != null) {
                    try (UPObject level = enterReadOnlyContext(currentLevelRef)) {
                        icon = level.getCoreAspect().getIcon();
                        if (icon != null)
                            key = icon.key;
                        currentLevelRef = level.getParentReference();
                    }
                }

                // Otherwise walk up the parents until a sprite image is found
                currentLevelRef = inventory.getObject().getReference();
                while (isKeyNull(key) &&
                        currentLevelRef != null) {
                    try (UPObject level = enterReadOnlyContext(currentLevelRef)) {
                        if (level.hasAspect(SpriteAspect.class)) {
                            SpriteType spriteType = level.getAspect(SpriteAspect.class).getSpriteType();
                            if (spriteType != null)
                                key = spriteType.getImageKey();
                        }
                        currentLevelRef = level.getParentReference();
                    }
                }

                // Used only when neither walk found an icon or sprite image key.
                if (isKeyNull(key)) key = "images/icons/ship-equipment/generic-inventory1.png";

                return key;
            });

            tabbedInventory.add(iconKey, inv);

            // getButton can return null. In that case no tutorial key, click listener or tooltip
            // is attached.
            H5EButton button = tabbedInventory.tabComp.getButton(inv);

            if (button != null) {
                Tutorials.registerObject("button:inventory:tab:" + inventoryName, button);

                // Clicking the tab fires the tutorial event for that inventory and hides tooltips
                // that are still showing.
                button.addButtonListener(() -> {
                    triggerButton(inventoryName);
                    TooltipManager.getInstance().hideAll();
                });

                button.setTooltip(inventoryName);
            }

            inv.background(layer.getEngine().getSkin().getDrawable("inventory-background"));
        }

        @Override
        protected void onClose() {
            // Closing a single dialog removes it from dialogList and openDialogs.
            super.onClose();
            // removeIf on values() removes whole map entries, so an inventory shown by no
            // remaining dialog disappears from openDialogs. This keeps dialogIsOpen and the toggle
            // accurate.
            dialogList.remove(VoidspaceInventoryDialog.this);
            openDialogs.values().removeIf(dList -> {
                dList.remove(VoidspaceInventoryDialog.this);
                return dList.isEmpty();
            });
            Tutorials.removeObject("button:inventory:close");
            Tutorials.trigger("close:window:inventory");
        }
    }
}

/*
 * Runs a ship accessory that, while open, gathers nearby objects in front of it every ten ticks
 * and passes them to the pickup service. The start, stop and toggle events set FIELD_IsCollecting
 * and add or remove the periodic executeCollecting handler. Each change also refreshes equipment
 * status, rebuilds the top parent's menu, restarts inspectors and plays a sound. The installed
 * flag is recomputed by checkInstalled and blocks starting; it also makes a running pass stop
 * itself once the accessory is no longer in its parent's slot list. Range and speed limits come
 * from the object's volume at construction.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.Log;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand0Args;
import com.elvovel.networking.framework.aspects.SlotAspect;
import com.elvovel.networking.framework.services.ColliderTypeService;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.Action;
import com.elvovel.networking.framework.types.DynamicEventHandler0Args;
import com.elvovel.networking.framework.types.NetworkEventType0Args;
import com.elvovel.networking.framework.types.SimpleDynamicEventHandler0Args;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler0Args;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler1Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler0Args;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.actionbar.ActionList;
import com.elvovel.voidspace.client.inputs.EquipmentToggleActionBuilder;
import com.elvovel.voidspace.shared.SoundConfiguration;
import com.elvovel.voidspace.shared.services.InspectionService;
import com.elvovel.voidspace.shared.services.ObjectPickupService;
import com.elvovel.voidspace.shared.services.SoundEffectService;
import com.elvovel.voidspace.shared.services.VoidspacePermissionService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ObjectScoopAspect<T extends ObjectScoopAspect<T>> extends AccessoryAspect<T> {

    public static final NetworkEventType0Args EVENTTYPE_StartCollecting = new NetworkEventType0Args();
    public static final NetworkEventType0Args EVENTTYPE_StopCollecting = new NetworkEventType0Args();
    public static final NetworkEventType0Args EVENTTYPE_ToggleCollecting = new NetworkEventType0Args();

    /**
     * Is true only while this object's reference appears in the item list of its parent's
     * AccessorySlotAspect. It is rewritten on every checkInstalled call.
     */
    private boolean installed =false;

    private final ServiceProvider<ObjectPickupService> SERVICE_ObjectPickup = ServiceProvider.forAspect(this, ObjectPickupService.class);
    private final ServiceProvider<InspectionService> SERVICE_InspectionService = ServiceProvider.forAspect(this, InspectionService.class);
    private final ServiceProvider<ColliderTypeService> SERVICE_ColliderType = ServiceProvider.forAspect(this, ColliderTypeService.class);
    protected final ServiceProvider<SoundEffectService> SERVICE_Sound = ServiceProvider.forAspect(this, SoundEffectService.class);

    public ObjectScoopAspect(Simulator simulator) {
        super(simulator);
    }

    //region fields

    private final SimpleField<Float> FIELD_RangeCoefficient = new SimpleField<>(this, Float.class, 0.3f, value -> {
        // The validator passes the value through unchanged after checking that it is non-null and
        // positive; the two fields below use the same pattern.
        Dev.check(value != null && value > 0);
        return value;
    });
    private final SimpleField<Float> FIELD_MaxSpeedCoefficient = new SimpleField<>(this, Float.class, 100.0f, value -> {
        Dev.check(value != null && value > 0);
        return value;
    });
    private final SimpleField<Float> FIELD_MaxVolume = new SimpleField<>(this, Float.class, 2973000.0f, value -> {
        Dev.check(value != null && value >= 0);
        return value;
    });
    private final SimpleField<SoundConfiguration> FIELD_SoundOpenScoop = new SimpleField<>(this, SoundConfiguration.class, null);
    private final SimpleField<SoundConfiguration> FIELD_SoundCloseScoop = new SimpleField<>(this, SoundConfiguration.class, null);
    private final SimpleField<SoundConfiguration> FIELD_SoundPickUp = new SimpleField<>(this, SoundConfiguration.class, null);
    /**
     * These defaults are overwritten by initializeFields during construction, so they only apply
     * before that runs.
     */
    private final SimpleField<Float> FIELD_MaxRange = new SimpleField<>(this, Float.class, 10.0f);
    private final SimpleField<Float> FIELD_MaxSpeed = new SimpleField<>(this, Float.class, 2.0f);

    /**
     * Is the single on/off state read by the menu, the status messages and the toggle action;
     * startCollecting and stopCollecting are the only methods here that change it.
     */
    private final SimpleField<Boolean> FIELD_IsCollecting = new SimpleField<>(this, Boolean.class, false);

    //endregion

    //region event handlers

    private final StaticEventHandler0Args HANDLER_ParentRemoved = new SimpleStaticEventHandler0Args(this, this::onParentChanged);
    private final StaticEventHandler0Args HANDLER_StartCollecting = new SimpleStaticEventHandler0Args(this, this::startCollecting);
    private final StaticEventHandler0Args HANDLER_ToggleCollecting = new SimpleStaticEventHandler0Args(this, this::toggleCollecting);
    private final StaticEventHandler1Args<ActionList> HANDLER_RegisterItemAction = new SimpleStaticEventHandler1Args<>(this, list -> {
        list.add(ACTION_ToggleItemScoop, getObjectReference()).setActionBarTarget("all", null);
    });
    private final StaticEventHandler0Args HANDLER_StopCollecting = new SimpleStaticEventHandler0Args(this, this::stopCollecting);
    /**
     * Is a dynamic handler, subscribed to the ten-tick system event only while collecting.
     */
    private final DynamicEventHandler0Args HANDLER_ExecuteCollecting = new SimpleDynamicEventHandler0Args(this, this::executeCollecting);

    //endregion

    //region behavior

    private void startCollecting() {
        // Returning early when already open makes repeated start events harmless and keeps the
        // periodic handler from being subscribed twice.
        if (FIELD_IsCollecting.get()) {
            return;
        }
        // Refreshes installed before relying on it; an uninstalled scoop stays closed with no
        // sound or menu change.
        checkInstalled();
        if (!installed) {
            return;
        }

        // Subscribes before setting the flag and updating status, so the status aspect sees the
        // open state together with the active handler.
        this.subscribe(EVENTTYPE_SystemEvery10Ticks, HANDLER_ExecuteCollecting);
        FIELD_IsCollecting.set(true);
        updateEquipmentStatus();
        logger().info("Starting collecting at tick " + getUniverseTick());
        UPObjectReference parentObjectRef = getCoreAspect().getTopParentObject();
        // The menu is rebuilt on the top parent (the ship) because that is where the open/close
        // entry is offered.
        fireEvent(parentObjectRef, SelectableAspect.EVENTTYPE_RebuildMenu);
        restartInspectors();
        SERVICE_Sound.get().playSoundEffect(getObjectReference(), FIELD_SoundOpenScoop, getAspectDirect(UPPhysicalCoreAspect.class).getLocation());
    }

    /**
     * The service may be absent, so the null check turns the restart into a no-op instead of a
     * failure.
     */
    private void restartInspectors() {
        InspectionService inspectionService = SERVICE_InspectionService.get();
        if (inspectionService != null) {
            inspectionService.restartInspectors();
        }
    }

    private void stopCollecting() {
        // Mirrors the start guard: a second stop, including one from executeCollecting, leaves the
        // subscription and sound untouched.
        if (!FIELD_IsCollecting.get()) return;

        this.unsubscribe(EVENTTYPE_SystemEvery10Ticks, HANDLER_ExecuteCollecting);
        FIELD_IsCollecting.set(false);
        updateEquipmentStatus();
        logger().info("Stopping collecting at tick " + getUniverseTick());
        UPObjectReference parentObjectRef = getCoreAspect().getTopParentObject();
        fireEvent(parentObjectRef, SelectableAspect.EVENTTYPE_RebuildMenu);
        restartInspectors();

        SERVICE_Sound.get().playSoundEffect(getObjectReference(), FIELD_SoundCloseScoop, getAspectDirect(UPPhysicalCoreAspect.class).getLocation());
    }

    /**
     * Runs every ten ticks while open. Failing conditions only skip this pass; collecting stays on
     * and is retried on the next pass, except when the scoop is uninstalled.
     */
    private void executeCollecting() {
        if (!installed) {
            stopCollecting();
            return;
        }

        // 1. Is the ship slow enough to collect?
        UPPhysicalCoreAspect physical = getCoreAspect();
        UPVector currentVelocity = physical.getVelocity();
        float currentSpeed = currentVelocity.length();
        // Compares the magnitude of the parent's velocity with FIELD_MaxSpeed. For example, a
        // speed of 5 against a limit of 3 skips the pass without closing the scoop.
        if (currentSpeed > FIELD_MaxSpeed.get()) {
            logger().debug("Stop collecting - the player is moving too fast");
            return;
        }

        // Target search and pickup run under internal permissions so they can read and move
        // objects the scoop does not own.
        VoidspacePermissionService.withInternalPermissions(this,()->{
            List<UPObjectReference> targetCollectibleItems = getTargetsInRange();
            // getTargetsInRange signals both "no marker" and "nothing found" with null, so both
            // null and empty are treated as no work.
            if (targetCollectibleItems == null || targetCollectibleItems.isEmpty()) {
                logger().debug("Stop collecting - no targets in range");
                return;
            }
            // Now we need to verify if each one can be collected - to stop the entire collecting process if
            // any of them can't be collected
            for (UPObjectReference target : targetCollectibleItems) {
                // All-or-nothing: if any candidate exceeds FIELD_MaxVolume or lacks
                // SelectableAspect, none of the candidates are picked up on this pass.
                boolean canPickup = inReturningReadOnlyContext(target, this::canPickupObject);
                if (!canPickup) {
                    logger().debug("Stop collecting - the target's volume exceeds the scoop's volume");
                    return;
                }
            }

            updateEquipmentStatus();
            // If we reach here, it means the conditions are right for pickup, so let's pick them up
            pickup(targetCollectibleItems);
        });

    }

    /**
     * Does nothing when the object has no EquipmentStatusAspect; otherwise it runs that aspect's
     * update in its context.
     */
    private void updateEquipmentStatus() {
        UPAspectReference<EquipmentStatusAspect> equipmentStatusRef = getAspect(EquipmentStatusAspect.class);
        if (equipmentStatusRef != null) {
            inContext(equipmentStatusRef, EquipmentStatusAspect::update);
        }
    }

    /**
     * Accepts a target only when its volume is at most FIELD_MaxVolume and it has a
     * SelectableAspect. A volume exactly equal to the limit passes.
     */
    private boolean canPickupObject(UPObject targetObj) {
        UPPhysicalCoreAspect targetPhysical = targetObj.getAspect(UPPhysicalCoreAspect.class);
        float targetVolume = targetPhysical.getVolume();
        // 2. Can the ITEMS selected be picked up with regards to the mass/volume?
        if (targetVolume > FIELD_MaxVolume.get()) {
            return false;
        }
        if (!targetObj.hasAspect(SelectableAspect.class)) {
            return false;
        }

        return true;
    }

    /**
     * Finds candidates in two stages: first a radius query around the marker position, then a
     * directional filter that keeps only objects in front of the marker that the scoop is closing
     * on. It returns null rather than an empty list when there is no marker, the position cannot
     * be computed, or nothing is found.
     */
    private List<UPObjectReference> getTargetsInRange() {
        UPPhysicalCoreAspect physical = getCoreAspect();
        UPVector shipPos = physical.getLocation();
        UPObjectReference topParent = physical.getTopParentObject();

        List<UPObjectReference> collectibleTargets = new ArrayList<>();
        // Step 1: Raw Range check using the Engine Object Grid

        findTargetIndexMarker();
        if (marker == null) {
            return null;
        }
        UPVector markerLocation;
        try {
            // Exceptions here are caught and logged, and the method returns null so the periodic
            // pass simply skips.
            markerLocation = marker.calculatePosition(shipPos, physical.getRotation(), ownerSpriteType);
        } catch (Throwable ex) {
            Log.error("No marker, perhaps the scene hasn't finished loading", ex);
            return null;
        }
        if (markerLocation == null) return null;
        float rangeMultiplier = 1.0f;
        float range = FIELD_MaxRange.get() * rangeMultiplier;
        // The radius is FIELD_MaxRange; with a multiplier of 1.0 the search is centred on the
        // marker rather than on the ship.
        SERVICE_ColliderType.get().iterateObjectsInRadius(markerLocation, range, "SHIP", (ref) -> {
            try (UPObject target = enterContext(ref)) {
                // Is this the ship itself that we are looking for potential targets for?
                // If so - skip it.
                UPPhysicalCoreAspect targetPhysical = target.getCoreAspect();
                // Skips anything that shares this scoop's top parent, so the ship and its own
                // attachments are never collected.
                if (topParent.equals(targetPhysical.getTopParentObject())) return;

                collectibleTargets.add(ref);
            }
        });




        if (collectibleTargets.isEmpty()) {
            return null;
        }

        // scoopRotation is the unit vector (0,1) turned by the marker's angle, giving the
        // direction the scoop faces.
        UPVector scoopVelocity = getObject().getCoreAspect().getVelocity();
        UPVector scoopRotation = new UPVector(0,1).rotateDeg(marker.calculateRotation(physical.getRotation()));
        UPVector scoopPosition = markerLocation;

        // An explicit iterator is used so rejected targets can be removed with it.remove() during
        // the loop, which a for-each loop would not allow.
        for (Iterator<UPObjectReference> it =  collectibleTargets.iterator(); it.hasNext(); ) {
            UPObjectReference objRef = it.next();
            try (UPObject object = enterContext(objRef)) {
                UPPhysicalCoreAspect core = object.getCoreAspect();

                // Subtracting from a copy leaves scoopVelocity as read for the next target.
                UPVector relativeVelocity = scoopVelocity.copy().subtract(core.getVelocity());
                UPVector relativePosition = core.getLocation().subtract(scoopPosition);

                float angleDotProduct = relativeVelocity.dot(scoopRotation);
                float posDotProduct = relativePosition.dot(scoopRotation);

                // Keeps a target only if it is ahead and being approached. Example: facing (0,1),
                // scoop velocity (0,1), a resting target at (0,3) from the marker gives 1 and 3,
                // so it is kept. At (0,-2) the position product is -2, so it is dropped.
                if (angleDotProduct <= 0 || posDotProduct <= 0) {
                    it.remove();
                }
            }
        }

        return collectibleTargets;
    }


    /**
     * Each item is picked up separately, so one failed pickup does not stop the rest. The pickup
     * sound plays once per item that was actually taken.
     */
    private void pickup(List<UPObjectReference> targetCollectibleItems) {
        for (UPObjectReference collectibleItem : targetCollectibleItems) {
            boolean pickedUp = SERVICE_ObjectPickup.get().pickup(getObjectReference(), collectibleItem, (validator) -> {
            });
            if (pickedUp) {
                // Play sound
                SERVICE_Sound.get().playSoundEffect(getObjectReference(), FIELD_SoundPickUp, getAspectDirect(UPPhysicalCoreAspect.class).getLocation());
            }
        }
    }

    //endregion

    //region Instance helpers
    private void onParentChanged() {
        checkInstalled();
    }

    /**
     * Clearing installed first means every early return and every caught exception leaves the
     * scoop marked as uninstalled.
     */
    private void checkInstalled() {
        installed = false;
        UPPhysicalCoreAspect coreAspect = getCoreAspect();
        if (!coreAspect.hasParent()) return;
        UPObjectReference parentObject = coreAspect.getParentObject();
        UPAspectReference<AccessorySlotAspect> parentAccessory = getAspect(parentObject, AccessorySlotAspect.class);
        if (parentAccessory == null) return;
        try {
            final List<UPAspectReference<AccessoryAspect>> items = inReturningReadOnlyContext(parentAccessory, (aspect) -> aspect.getItemList());

            for (UPAspectReference<AccessoryAspect> aspect : items) {
                // Matches by object reference: the scoop counts as installed only if the parent's
                // slot list contains this object.
                if (aspect.getObjectReference().equals(coreAspect.getObjectReference())) {
                    installed = true;
                    // Refreshes the target marker as soon as installation is confirmed, so later
                    // range checks use the marker for the current mount.
                    findTargetIndexMarker();
                    return;
                }
            }
        } catch (Throwable ex) {
            Log.error("LIGHT GRAPHIC COMPONENT: ", ex);
        }
    }

    //endregion

    //region static events

    @Override
    protected void onConstruction() {
        super.onConstruction();

        // Derives range and speed limits before the start event, so the first collecting pass
        // already sees the computed values.
        initializeFields();

        // Tries to open the scoop on construction; startCollecting keeps it closed unless it is
        // already installed.
        fireEvent(EVENTTYPE_StartCollecting);
    }

    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();

        subscribeStatic(EVENTTYPE_StartCollecting, HANDLER_StartCollecting);
        subscribeStatic(EVENTTYPE_StopCollecting, HANDLER_StopCollecting);
        subscribeStatic(EVENTTYPE_ToggleCollecting, HANDLER_ToggleCollecting);
        // Registers the toggle action whenever the object's action list is composed.
        subscribeStatic(SelectableAspect.EVENTTYPE_ComposeActionList, HANDLER_RegisterItemAction);
        subscribeStatic(UPPhysicalCoreAspect.EVENTTYPE_RemovedFromParent, HANDLER_ParentRemoved);

    }

    //endregion

    @Override
    protected void onActivationClient() {
        super.onActivationClient();

        // Adds an open or close entry only when the selected object is the scoop itself or its
        // top-level parent. The entry shown depends on FIELD_IsCollecting.
        subscribeClient(SelectableAspect.EVENTTYPE_BuildMenuControlled, (menuBuilder) -> {
            UPPhysicalCoreAspect physical = getObject().getAspect(UPPhysicalCoreAspect.class);
            UPObjectReference rootObjectRef = physical.getTopParentObject();
            UPObject itemScoop = getObject();
            if (rootObjectRef == null || itemScoop == null){
                return;
            }

            boolean rootSelected = inReturningReadOnlyContext(rootObjectRef, (rootObject) ->
                    inReturningReadOnlyContext(menuBuilder.getSelectedObject(), (selectedObject) -> selectedObject.equals(rootObject))
            );
            boolean scoopSelected = inReturningReadOnlyContext(menuBuilder.getSelectedObject(), (selectedObject) -> selectedObject.equals(itemScoop));

            if (!rootSelected && !scoopSelected) {
                return;
            }

            if (!FIELD_IsCollecting.get()) {
                menuBuilder.addItem("/Open Item Scoop", EVENTTYPE_StartCollecting, getObjectReference());
            }
            else {
                menuBuilder.addItem("/Close Item Scoop", EVENTTYPE_StopCollecting, getObjectReference());
            }

        });

        subscribeClient(EquipmentStatusAspect.EVENTTYPE_GetStatusMessages, statusMessages -> {
            statusMessages.add(new EquipmentStatusAspect.EquipmentStatusMessage(
                    "The cargo scoop is " + (FIELD_IsCollecting.get() ? "open" : "closed"),
                    EquipmentStatusAspect.EquipmentStatusMessage.MessageType.INFO));

            if (FIELD_IsCollecting.get()) {
                UPPhysicalCoreAspect physical = getCoreAspect();
                // Compares squared lengths, which avoids a square root but gives the same
                // threshold as the speed check in executeCollecting. For example, a limit of 3
                // means comparing against 9.
                if (physical.getVelocity().length2() > FIELD_MaxSpeed.get() * FIELD_MaxSpeed.get()) {
                    statusMessages.add(new EquipmentStatusAspect.EquipmentStatusMessage(
                            "Moving too fast to pick up items",
                            EquipmentStatusAspect.EquipmentStatusMessage.MessageType.WARNING));
                }
            }
        });

        // Re-checks installation when the scoop is connected in a slot locally, then checks once
        // immediately for the current state.
        subscribeClient(SlotAspect.EVENTTYPE_LocalConnectedInSlot, this::onParentChanged);
        checkInstalled();
    }

    /**
     * Routes through the start and stop events rather than calling the methods directly, so the
     * same handlers used by the menu and the action run.
     */
    private void toggleCollecting() {
        if (FIELD_IsCollecting.get()) fireEvent(EVENTTYPE_StopCollecting);
        else fireEvent(EVENTTYPE_StartCollecting);
    }

    private void initializeFields() {
        UPPhysicalCoreAspect physical = getObject().getAspect(UPPhysicalCoreAspect.class);
        // Range grows with the cube root of the object's volume. Example: a volume of 1000 gives a
        // root of 10, so a range of 0.3 × 10 = 3.0.
        FIELD_MaxRange.set((float) (FIELD_RangeCoefficient.get() * Math.pow(physical.getVolume(), 1.0f/3.0f)));
        // Continuing that example, the max speed is 100 × 3.0 = 300. This must run after the range
        // line, because it reads the new FIELD_MaxRange.
        FIELD_MaxSpeed.set(FIELD_MaxSpeedCoefficient.get()*FIELD_MaxRange.get());
    }

    //region Actions
    public static final Action<H5ECommand0Args> ACTION_ToggleItemScoop = EquipmentToggleActionBuilder.forEquipmentAndInventoryItemsHaving(ObjectScoopAspect.class)
            .withOnIcon("images/aspect-action-icons/open-cargo-scoop1.png")
            .withOffIcon("images/aspect-action-icons/close-cargo-scoop1.png")
            .withIsOnFunction(object -> {
                // The on state is read straight from FIELD_IsCollecting. The monitor accessor
                // below lets the action bar follow changes without polling.
                return object.getAspect(ObjectScoopAspect.class).FIELD_IsCollecting.get();
            })
            .withIsOnMonitorAccessor(object -> {
                return  object.getAspect(ObjectScoopAspect.class).FIELD_IsCollecting.getMonitor();
            })
            .withTurnOffCallback((context, target, params) -> {
                // The callbacks fire the stop and start events at the target object, so the same
                // guarded handlers decide whether anything changes.
                context.fireEvent(target.getReference(), EVENTTYPE_StopCollecting);
            })
            .withTurnOnCallback((context, target, params) -> {
                context.fireEvent(target.getReference(), EVENTTYPE_StartCollecting);
            })
            .withNameAndDescription("Toggle Scoop", "")
            .build();
    //endregion

}

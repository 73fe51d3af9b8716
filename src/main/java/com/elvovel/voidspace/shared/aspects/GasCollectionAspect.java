/*
 * Runs a gas collector accessory that, while switched on, periodically draws gas from nearby
 * objects carrying CollectibleGasAspect into a fluid tank found in its required fluid slot. Start
 * and stop requests arrive as events from the action-bar toggle or the context menu and are routed
 * to startCollecting and stopCollecting. startCollecting checks the equipment and tank state, then
 * subscribes the periodic handler. On each run, executeCollecting calls doCollecting, and
 * collection stops as soon as that returns false. FIELD_IsCollecting is the shared on/off state
 * that the toggle, the menu entry and the client status messages all read.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand0Args;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.InspectionInfoCollector;
import com.elvovel.networking.framework.services.ColliderTypeService;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.Action;
import com.elvovel.networking.framework.types.AspectRequirement;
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
import com.elvovel.networking.framework.types.UPCoreAspect;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.actionbar.ActionBindingOperation;
import com.elvovel.voidspace.client.actionbar.ActionList;
import com.elvovel.voidspace.client.inputs.EquipmentToggleActionBuilder;
import com.elvovel.voidspace.shared.SizeClass;
import com.elvovel.voidspace.shared.communication.packets.MessagePacket;
import com.elvovel.voidspace.shared.services.InspectionService;
import com.elvovel.voidspace.shared.services.MessageService;
import com.elvovel.voidspace.shared.services.VoidspacePermissionService;

import java.util.ArrayList;
import java.util.List;

public class GasCollectionAspect<T extends GasCollectionAspect<T>> extends AccessoryAspect<T> {

    /**
     * Start and StopCollecting are requests, handled by startCollecting and stopCollecting.
     * Started and StoppedCollecting are fired after the state has changed, and the client
     * refreshes equipment status on them.
     */
    public static final NetworkEventType0Args EVENTTYPE_StartCollecting = new NetworkEventType0Args();
    public static final NetworkEventType0Args EVENTTYPE_StopCollecting = new NetworkEventType0Args();
    public static final NetworkEventType0Args EVENTTYPE_StartedCollecting = new NetworkEventType0Args();
    public static final NetworkEventType0Args EVENTTYPE_StoppedCollecting = new NetworkEventType0Args();

    /**
     * Action-bar toggle whose on state is read from FIELD_IsCollecting and watched through its
     * monitor. Turning it on or off only fires the Start or Stop request at the target, so every
     * check in startCollecting still applies. Both states use the same icon.
     */
    public static final Action<H5ECommand0Args> ACTION_ToggleCollection = EquipmentToggleActionBuilder.forEquipmentAndInventoryItemsHaving(
                    GasCollectionAspect.class)
            .withOnIcon(
                    "images/aspect-action-icons/power-off.png")
            .withOffIcon("images/aspect-action-icons/power-off.png")
            .withIsOnFunction(object -> object.getAspect(GasCollectionAspect.class).FIELD_IsCollecting.get())
            .withIsOnMonitorAccessor(object -> object.getAspect(GasCollectionAspect.class).FIELD_IsCollecting.getMonitor())
            .withTurnOffCallback((context, target, params) -> context.fireEvent(target.getReference(), EVENTTYPE_StopCollecting))
            .withTurnOnCallback((context, target, params) -> context.fireEvent(target.getReference(), EVENTTYPE_StartCollecting))
            .withNameAndDescription("Toggle Collection", "").build();

    private final ServiceProvider<InspectionService> SERVICE_Inspection = ServiceProvider.forAspect(this, InspectionService.class);
    private final ServiceProvider<ColliderTypeService> SERVICE_ColliderType = ServiceProvider.forAspect(this, ColliderTypeService.class);
    private final ServiceProvider<MessageService> SERVICE_Message =
            ServiceProvider.forAspect(this, MessageService.class);

    /**
     * doCollecting divides this by 50, so the default gives a multiplier of 1 and a value of 100
     * doubles the amount collected per run.
     */
    private final SimpleField<Float> FIELD_CollectionPower = new SimpleField<>(this, Float.class, 50f, FieldValidators.greaterThanZero());
    /**
     * Must lie in (0, 1]. It is passed to each target's getCollectibleAmount to limit how much of
     * that target's gas one run may see.
     */
    private final SimpleField<Float> FIELD_CollectibleFraction = new SimpleField<>(this, Float.class, 0.5f, value -> {
        Dev.check(value != null && value > 0f && value <= 1f);
        return value;
    });
    /**
     * Multiplies the clamped speed in doCollecting. With the default of 1/1000, a speed of 1000
     * gives a factor of 1.
     */
    private final SimpleField<Float> FIELD_CollectionCoefficient = new SimpleField<>(this, Float.class, 1f / 1000f, value -> {
        Dev.check(value != null && value >= 0f);
        return value;
    });
    /**
     * Below this speed a run collects nothing, but collection stays switched on.
     */
    private final SimpleField<Float> FIELD_MinimumCollectionSpeed = new SimpleField<>(this, Float.class, 1f, value -> {
        Dev.check(value != null && value >= 0f);
        return value;
    });
    // Collecting faster than this will no longer increase the collection rate.
    private final SimpleField<Float> FIELD_MaximumCollectionSpeed = new SimpleField<>(this, Float.class, 5000f, value -> {
        Dev.check(value != null && value >= 0f);
        return value;
    });
    /**
     * Guards start and stop against repeated calls, picks the menu entry and status message, and
     * drives the toggle action's on state.
     */
    private final SimpleField<Boolean> FIELD_IsCollecting = new SimpleField<>(this, Boolean.class, false);

    /**
     * The slot whose item list getFluidContainer searches for a tank.
     */
    private final AspectRequirement<FluidTankInventoryStorageAspect> REQ_FluidSlot = new AspectRequirement<>(this, FluidTankInventoryStorageAspect.class);

    /**
     * Binds the toggle action to this object with no target parameter and the target set "all".
     */
    private final StaticEventHandler1Args<ActionList> HANDLER_RegisterItemAction = new SimpleStaticEventHandler1Args<>(this, list -> {
        ActionBindingOperation operation = list.add(ACTION_ToggleCollection, getObjectReference());
        operation.setActionBarTargetParam(null);
        operation.setActionBarTargetSet("all");
    });
    private final StaticEventHandler0Args HANDLER_StartCollecting = new SimpleStaticEventHandler0Args(this, this::startCollecting);
    private final StaticEventHandler0Args HANDLER_StopCollecting = new SimpleStaticEventHandler0Args(this, this::stopCollecting);
    /**
     * Dynamic, so startCollecting can subscribe it to the every-10-ticks event and stopCollecting
     * can remove it again.
     */
    private final DynamicEventHandler0Args HANDLER_ExecuteCollecting = new SimpleDynamicEventHandler0Args(this, this::executeCollecting);
    /**
     * Called when the tank contents change and by doCollecting when the tank is already full. It
     * does nothing if this object has no EquipmentStatusAspect.
     */
    private final StaticEventHandler0Args HANDLER_UpdateEquipmentStatus = new SimpleStaticEventHandler0Args(this, () -> {
        UPAspectReference<EquipmentStatusAspect> equipmentStatusRef = getAspect(EquipmentStatusAspect.class);
        if (equipmentStatusRef != null)
            inContext(equipmentStatusRef, EquipmentStatusAspect::update);
    });

    private final StaticEventHandler1Args<InspectionInfoCollector> HANDLER_SetupInfoMap = new StaticEventHandler1Args<InspectionInfoCollector>(this) {
        @Override
        public void call(InspectionInfoCollector collector) {
            collector.addInfoFloat("Collection Power", FIELD_CollectionPower);
        }
    };

    public GasCollectionAspect(Simulator simulator) {
        super(simulator);
    }

    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();
        subscribeStatic(EVENTTYPE_StartCollecting, HANDLER_StartCollecting);
        subscribeStatic(EVENTTYPE_StopCollecting, HANDLER_StopCollecting);

        // Tank volume changes refresh the equipment status, so the full-tank warning appears or
        // clears without waiting for a start or stop.
        subscribeStatic(FluidTankInventoryStorageAspect.EVENTTYPE_OnContentsChanged, HANDLER_UpdateEquipmentStatus);

        subscribeStatic(SelectableAspect.EVENTTYPE_ComposeActionList, HANDLER_RegisterItemAction);

        subscribeStatic(UPCoreAspect.EVENTTYPE_CollectInfoMap, HANDLER_SetupInfoMap);
    }

    @Override
    protected void onActivationClient() {
        super.onActivationClient();

        // Subscribe to "build action menu" event
        subscribeClient(SelectableAspect.EVENTTYPE_BuildMenuControlled, menuBuilder -> {
            // The entry is offered only when the selected object is this collector or its top
            // parent, and only when the collector's parent has no parent of its own.
            UPPhysicalCoreAspect physical = getObject().getAspect(UPPhysicalCoreAspect.class);
            UPObjectReference rootObjectRef = physical.getTopParentObject();
            UPObject gasCollectionObject = getObject();
            if (rootObjectRef == null || gasCollectionObject == null)
                return;
            boolean rootSelected = inReturningReadOnlyContext(rootObjectRef, rootObject ->
                    inReturningReadOnlyContext(menuBuilder.getSelectedObject(), selectedObject -> selectedObject.equals(rootObject))
            );
            boolean pumpSelected = inReturningReadOnlyContext(menuBuilder.getSelectedObject(), selectedObject -> selectedObject.equals(gasCollectionObject));
            if (!rootSelected && !pumpSelected)
                return;
            // True when this object's parent is itself a top-level object.
            boolean parentCanCollect = inReturningReadOnlyContext(getObject().getParentReference(), parentObject -> parentObject.getParentReference() == null);
            if (!parentCanCollect)
                return;
            // The label follows FIELD_IsCollecting, and the parent-menu rebuild fired in
            // startCollecting and stopCollecting swaps it after each change.
            if (!FIELD_IsCollecting.get()) {
                menuBuilder.addItem("/Start Collecting Gas", EVENTTYPE_StartCollecting, getObjectReference());
            } else {
                menuBuilder.addItem("/Stop Collecting Gas", EVENTTYPE_StopCollecting, getObjectReference());
            }
        });

        subscribeClient(UPCoreAspect.EVENTTYPE_CollectInfoMap, collector -> collector.addInfoFloat("Collection Power", FIELD_CollectionPower));

        // At most one message is added, chosen in priority order: collecting (info), then no tank
        // (error), then full tank (warning). An idle collector whose tank has room reports
        // nothing.
        subscribeClient(EquipmentStatusAspect.EVENTTYPE_GetStatusMessages, statusMessages -> inReadOnlyContext(REQ_FluidSlot.getTarget(), inventory -> {
            UPAspectReference<FluidStorageAspect> fluidContainerPhysical = getFluidContainer();
            if (FIELD_IsCollecting.get()) {
                statusMessages.add(new EquipmentStatusAspect.EquipmentStatusMessage("Collecting gas", EquipmentStatusAspect.EquipmentStatusMessage.MessageType.INFO));
            } else if (fluidContainerPhysical == null) {
                statusMessages.add(new EquipmentStatusAspect.EquipmentStatusMessage("No fluid container detected", EquipmentStatusAspect.EquipmentStatusMessage.MessageType.ERROR));
            } else {
                boolean containerIsFull = inReturningReadOnlyContext(fluidContainerPhysical, FluidStorageAspect::isFull);
                if (containerIsFull) {
                    statusMessages.add(new EquipmentStatusAspect.EquipmentStatusMessage("Fluid container is full", EquipmentStatusAspect.EquipmentStatusMessage.MessageType.WARNING));
                }
            }
        }));

        subscribeClient(EVENTTYPE_StoppedCollecting, this::updateStatus);
        subscribeClient(EVENTTYPE_StartedCollecting, this::updateStatus);
    }

    /**
     * Checks run in order: already collecting, no tank, full tank, not equipped, suit-mounted
     * while inside. Each failure sends a system message and returns before any state changes.
     */
    private void startCollecting() {
        if (FIELD_IsCollecting.get())
            return; // already collecting

        UPAspectReference<FluidStorageAspect> fluidStorageAspectRef = getFluidContainer();

        if (fluidStorageAspectRef == null) {
            SERVICE_Message.get().sendSystemMessage("Unable to start collecting: no storage attached", MessagePacket.Importance.MEDIUM, getReference());
            return;
        }

        boolean fluidContainerFull = inReturningReadOnlyContext(fluidStorageAspectRef, FluidStorageAspect::isFull);
        if (fluidContainerFull) {
            SERVICE_Message.get().sendSystemMessage("Unable to start collecting: storage is full", MessagePacket.Importance.MEDIUM, getReference());
            return;
        } else if (!isEquipped()) {
            SERVICE_Message.get().sendSystemMessage("Unable to start collecting: this device must be equipped in a tool slot of either the space suit or a ship", MessagePacket.Importance.MEDIUM, getReference());
            return;
        } else if (isEquippedInTheSuit() && isInsideTheShip()) {
            SERVICE_Message.get().sendSystemMessage("Unable to start collecting: you must be outside the ship", MessagePacket.Importance.MEDIUM, getReference());
            return;
        } else {
            SERVICE_Message.get().sendSystemMessage("Gas collector is turned on", MessagePacket.Importance.MEDIUM, getReference());
        }


        // Run the collection every 10 ticks
        subscribe(EVENTTYPE_SystemEvery10Ticks, HANDLER_ExecuteCollecting);

        // Track collecting var
        FIELD_IsCollecting.set(true);
        // Fired after the flag is set, so listeners that read FIELD_IsCollecting see the new
        // state.
        fireEvent(EVENTTYPE_StartedCollecting);
        logger().info("Starting collecting at tick " + getUniverseTick());

        // Force-refresh the parent object's menu, because our context menu options may have changed
        UPObjectReference parentObjectRef = getCoreAspect().getParentObject();
        fireEvent(parentObjectRef, SelectableAspect.EVENTTYPE_RebuildMenu);
        SERVICE_Inspection.get().restartInspectors();
    }

    private void updateStatus() {
        if (getObject().hasAspect(EquipmentStatusAspect.class)) {
            getObject().getAspect(EquipmentStatusAspect.class).update();
        }
    }

    /**
     * Undoes startCollecting in the same order: unsubscribe, clear the flag, notify, rebuild the
     * parent menu, restart inspectors. A second call returns at once, so it is harmless for both a
     * user request and executeCollecting to reach it.
     */
    private void stopCollecting() {
        if (!FIELD_IsCollecting.get())
            return;

        SERVICE_Message.get().sendSystemMessage("Gas collector is NOT turned on anymore.", MessagePacket.Importance.MEDIUM, getReference());

        // Stop the periodic collection
        unsubscribe(EVENTTYPE_SystemEvery10Ticks, HANDLER_ExecuteCollecting);

        // Untrack collecting var
        FIELD_IsCollecting.set(false);
        fireEvent(EVENTTYPE_StoppedCollecting);
        logger().info("Stopping collecting at tick " + getUniverseTick());

        // Force-refresh the parent object's menu, because our context menu options may have changed
        UPObjectReference parentObjectRef = getCoreAspect().getParentObject();
        fireEvent(parentObjectRef, SelectableAspect.EVENTTYPE_RebuildMenu);
        SERVICE_Inspection.get().restartInspectors();
    }

    /**
     * Runs doCollecting with internal permissions and stops collection the first time doCollecting
     * reports that it cannot go on.
     */
    private void executeCollecting() {
        VoidspacePermissionService.withInternalPermissions(this, () -> {
            boolean doContinue = doCollecting();
            if (!doContinue) {
                stopCollecting();
            }
        });
    }

    private boolean isEquippedInTheSuit() {
        // True when the collector is in an accessory slot and its direct parent object has a
        // SpaceSuitAspect.
        return isEquipped() && hasAspect(getCoreAspect().getParentObject(), SpaceSuitAspect.class);
    }

    private boolean isEquipped(){
        return isInSlot(AccessorySlotAspect.class);
    }

    /**
     * Counts as inside when the parent (the suit, for a suit-mounted collector) has a parent of
     * its own; false when there is no parent.
     */
    private boolean isInsideTheShip() {
        UPObjectReference parentSuitRef = getObject().getParentReference();
        if (parentSuitRef == null)
            return false;
        return inReturningReadOnlyContext(parentSuitRef, object -> object.hasParent());
    }

    @Override
    public SizeClass getDefaultSizeClass() {
        return SizeClass.CLASS_0;
    }

    /**
     * Returns false only for conditions that end collection: not equipped, suit-mounted while
     * inside, no tank, or a full tank. Having no targets or zero power returns true, so the
     * periodic handler stays subscribed and tries again on the next run.
     */
    private boolean doCollecting() {
        UPAspectReference<FluidStorageAspect> fluidStorageAspectRef = getFluidContainer();
        if (!isEquipped()) {
            // The collector isn't equipped and thus can't collect anything
            SERVICE_Message.get().sendSystemMessage("The gas collector must be equipped.", MessagePacket.Importance.MEDIUM, getReference());
            return false;
        } else if(isEquippedInTheSuit() && isInsideTheShip()) {
            SERVICE_Message.get().sendSystemMessage("You must be outside of the ship to collect gas.", MessagePacket.Importance.MEDIUM, getReference());
            return false;
        }else if (fluidStorageAspectRef == null) {
            // The collector doesn't have a fluid container in the internal slot
            SERVICE_Message.get().sendSystemMessage("The gas collector needs a fluid tank in it in order to collect gas. Click on the gas collector and drag a fluid tank into it first.", MessagePacket.Importance.MEDIUM, getReference());
            return false;
        }
        boolean fluidContainerFull = inReturningReadOnlyContext(fluidStorageAspectRef, FluidStorageAspect::isFull);
        if (fluidContainerFull) {
            // The fluid container is full
            SERVICE_Message.get().sendSystemMessage("The gas collector's tank is full.", MessagePacket.Importance.MEDIUM, getReference());
            return false;
        }

        // Find all collectible gas targets in range
        List<UPAspectReference<CollectibleGasAspect>> targetCollectibleGasAspects = getTargetsInRange();
        if (targetCollectibleGasAspects.isEmpty()) {
            return true;
        }

        // Collection power scales with speed (clamped to the maximum) and with how well
        // the collector's facing lines up with its direction of travel.
        float collectionPower;
        UPPhysicalCoreAspect physical = getCoreAspect();
        UPVector currentVelocity = physical.getVelocity();
        float currentSpeed = currentVelocity.length();
        // The offset is the difference between the facing angle and the travel direction. Because
        // cos is even and periodic, abs and the modulo do not change the cosine: facing along
        // travel gives 1, facing sideways gives 0, and facing backwards gives a negative value.
        float velocityAngle = UPPhysicalCoreAspect.BASE_DIRECTION_VECTOR.angle(currentVelocity);
        float rotationAngle = UPMath.toRadians(physical.getRotation());
        float offsetAngle = Math.abs(rotationAngle - velocityAngle) % 6.2831855f; // 2 * PI
        float offsetCosine = UPMath.cos(offsetAngle);

        float rawCollectionPower = FIELD_CollectionPower.get() / 50f;
        // The base amount per run is raw power times secondsPerTick times 10, which matches the
        // time covered by the ten ticks between runs.
        collectionPower = FrameworkSettings.secondsPerTick * rawCollectionPower * 10;

        // Power drops to zero when the collector moves slower than the minimum speed, or when it
        // faces 90 degrees or more away from its direction of travel.
        if (currentSpeed < FIELD_MinimumCollectionSpeed.get() || offsetCosine <= 0) {
            collectionPower = 0;
        } else {
            // Example with raw power 1, speed 200, coefficient 0.001 and cosine 0.5: the base is
            // scaled by 200 × 0.001 × 0.5 = 0.1. A speed of 8000 is clamped to 5000, giving a
            // speed factor of 5 before the cosine.
            collectionPower *= Math.min(currentSpeed, FIELD_MaximumCollectionSpeed.get()) * FIELD_CollectionCoefficient.get() * offsetCosine;
        }
        if (collectionPower == 0f) {
            return true;
        }

        float fraction = FIELD_CollectibleFraction.get();

        float totalCollectedAmount = 0f;
        // collectionPower caps each target separately, so three targets can yield up to three
        // times that amount in one run, limited only by tank space.
        for (UPAspectReference<CollectibleGasAspect> collectibleAspectReference : targetCollectibleGasAspects) {
            // Don't bother collecting from objects that are being removed
            if (!isSimulating(collectibleAspectReference))
                continue;

            float collectibleAmount = inReturningReadOnlyContext(collectibleAspectReference, collectible -> collectible.getCollectibleAmount(fraction));
            if (collectibleAmount == 0)
                continue;

            // Example: a target offering 4 when collectionPower is 1.5 gives 1.5; a target
            // offering 0.2 gives 0.2.
            float amountToCollect = Math.min(collectibleAmount, collectionPower);
            if (amountToCollect == 0f)
                continue;

            // A tank with no fluid type takes the target's type. A different type, compared
            // ignoring case, makes this target yield 0 while the loop moves on to the rest.
            float collected = inReturningContext(fluidStorageAspectRef, fluidAspect -> {
                final float curFluidStorageVolume = fluidAspect.FIELD_CurrentVolume.get();
                final float maxFluidStorageVolume = fluidAspect.FIELD_MaxVolume.get();
                final String fluidType = fluidAspect.FIELD_FluidType.get();

                final String otherFluidType = inReturningReadOnlyContext(collectibleAspectReference, collectible -> collectible.FIELD_Type.get());
                if (fluidType == null) {
                    fluidAspect.FIELD_FluidType.set(otherFluidType);
                } else if (!fluidType.equalsIgnoreCase(otherFluidType)) {
                    return 0.0f;
                }

                // A full tank refreshes the status and yields 0 for this target. The full-tank
                // check at the start of the next run then ends collection.
                if (curFluidStorageVolume >= maxFluidStorageVolume) {
                    logger().debug("Stopped collecting from this object - no storage space");
                    HANDLER_UpdateEquipmentStatus.call();
                    return 0f;
                }

                // Clamped to the free space. Example: a tank at 90 of 100 with amountToCollect 15
                // asks for 10. The volume then grows by whatever collect actually returned, which
                // may be less.
                final float volumeToCollect = Math.min(amountToCollect, maxFluidStorageVolume - curFluidStorageVolume);
                float quantity = inReturningContext(collectibleAspectReference, collectible -> collectible.collect(volumeToCollect));
                fluidAspect.FIELD_CurrentVolume.set(curFluidStorageVolume + quantity);
                SERVICE_Inspection.get().refreshInspector(getObjectReference());
                return quantity;
            });

            totalCollectedAmount += collected;
        }

        logger().debug("Collected " + totalCollectedAmount + " at tick " + getUniverseTick());
        return true;
    }

    /**
     * Returns the first item in the fluid slot that is still simulating and has a
     * FluidStorageAspect, or null when there is none; callers treat null as no tank.
     */
    private UPAspectReference<FluidStorageAspect> getFluidContainer() {
        List<UPAspectReference<UPPhysicalCoreAspect>> fluidList = getAspect(REQ_FluidSlot).getItemList();
        for (UPAspectReference<UPPhysicalCoreAspect> fluidPhysical : fluidList) {
            if (isSimulating(fluidPhysical)) {
                UPAspectReference<FluidStorageAspect> fluidStorageRef = getAspect(fluidPhysical, FluidStorageAspect.class);
                if (fluidStorageRef != null) {
                    return fluidStorageRef;
                }
            }
        }

        return null;
    }

    /**
     * Queries the collider service around the collector's location and keeps objects that have
     * CollectibleGasAspect, do not share this collector's top parent, and lie inside that target's
     * own collectible radius.
     */
    private List<UPAspectReference<CollectibleGasAspect>> getTargetsInRange() {
        UPPhysicalCoreAspect physical = getCoreAspect();
        final UPVector location = physical.getLocation();
        final UPObjectReference topParent = physical.getTopParentObject();
        final List<UPAspectReference<CollectibleGasAspect>> collectibleTargets = new ArrayList<>();

        // Iterate nearby objects
        SERVICE_ColliderType.get().iterateObjectsInRadiusAtAnyDistance(location, 10f, (short) 32767, (short) 16, ref -> {
            UPAspectReference<CollectibleGasAspect> targetCollectibleGasAspectRef = getAspect(ref, CollectibleGasAspect.class);
            if (targetCollectibleGasAspectRef == null)
                return; // There's no collectible gas aspect on this object


            // try-with-resources closes the entered physical context after each object, including
            // on the early return.
            try (UPPhysicalCoreAspect targetPhysical = enterContext(getAspect(ref, UPPhysicalCoreAspect.class))) {
                // Skip targets that share this collector's top parent object
                if (topParent.equals(targetPhysical.getTopParentObject())) {
                    return;
                }

                // Filter out the ones that aren't within range
                UPVector distanceVec = targetPhysical.getLocation().subtract(location);

                float collectionRadius = inReturningReadOnlyContext(targetCollectibleGasAspectRef, targetCollectible -> targetCollectible.FIELD_CollectibleRadius.get());
                // Compares squared lengths to avoid a square root. Example: radius 3 and distance
                // 2.5 gives 6.25 < 9, so the target is included; a distance of exactly 3 is
                // excluded.
                if (distanceVec.length2() < collectionRadius * collectionRadius) {
                    collectibleTargets.add(targetCollectibleGasAspectRef);
                }
            }
        });

        return collectibleTargets;
    }
}

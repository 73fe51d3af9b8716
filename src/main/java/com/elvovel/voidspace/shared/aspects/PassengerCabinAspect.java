/*
 * Models a passenger cabin that characters' suits can be moved into. It keeps three fields: the
 * lock state, the passenger slot count and whether passengers may use the inventory. Entering is
 * refused while the cabin is locked, and otherwise needs the ENTER_CABIN permission. On the client
 * it adds context-menu entries and two action-bar actions. Their icons show the state of a single
 * targeted cabin, and they emit toggle events. Static handlers that need the CONTROL permission
 * apply those events by flipping a field and messaging the parent object.
 */
package com.elvovel.voidspace.shared.aspects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand0Args;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.InspectionInfoCollector;
import com.elvovel.networking.framework.SelectionMenuBuilder;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.Action;
import com.elvovel.networking.framework.types.ChildLinkReference;
import com.elvovel.networking.framework.types.FieldMonitor;
import com.elvovel.networking.framework.types.NetworkEventTrigger1Args;
import com.elvovel.networking.framework.types.NetworkEventType0Args;
import com.elvovel.networking.framework.types.NetworkEventType1Args;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler0Args;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler1Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler0Args;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.TargetWatcherCollection;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPCoreAspect;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.actionbar.ActionList;
import com.elvovel.voidspace.client.inputs.ActionBuilder;
import com.elvovel.voidspace.client.inputs.TargetResolutionContext;
import com.elvovel.voidspace.shared.VoidspacePermissions;
import com.elvovel.voidspace.shared.services.InspectionService;
import com.elvovel.voidspace.shared.services.MessageService;
import com.elvovel.voidspace.shared.services.StationService;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class PassengerCabinAspect extends EnterableSlotBaseAspect<PassengerCabinAspect> {

    /**
     * The two toggle events carry no argument. EnterCabin and RemoveBodyFromCabin carry an object
     * reference: the local character for entering, and the chosen body for removal.
     */
    public static final NetworkEventType0Args EVENTTYPE_ToggleLock = new NetworkEventType0Args();
    public static final NetworkEventType0Args EVENTTYPE_ToggleInventoryAccess = new NetworkEventType0Args();
    public static final NetworkEventType1Args<UPObjectReference> EVENTTYPE_EnterCabin = new NetworkEventType1Args<>(UPObjectReference.class);
    public static final NetworkEventType1Args<UPObjectReference> EVENTTYPE_RemoveBodyFromCabin = new NetworkEventType1Args<>(UPObjectReference.class);


    /**
     * Targets are the cabins that findPassengerCabins reaches from the locally controlled object.
     * An empty target set shows a hint instead of emitting anything, and a single target receives
     * EVENTTYPE_ToggleLock.
     */
    public static final Action<H5ECommand0Args> ACTION_ToggleCabinLock = ActionBuilder
            .withDefaultTargetSet0Args(b -> b
                    .usingLocalControlledObject(PassengerCabinAspect::findPassengerCabins)
                    .withSmartIcon(PassengerCabinAspect::findToggleCabinLockIcon))
            .forNoTargetDo((ctx, args) -> ctx.getGameClient().showSystemMessage("You must first take control of the vessel to manage passenger cabin access"))
            .forSingleTargetEmit(EVENTTYPE_ToggleLock)
            .withNameAndDescription("Lock/unlock cabin", "")
            .build();
    /**
     * Built the same way as the lock action, except that it emits EVENTTYPE_ToggleInventoryAccess
     * and uses the inventory-access icon chooser.
     */
    public static final Action<H5ECommand0Args> ACTION_ToggleCabinInventoryAccess = ActionBuilder
            .withDefaultTargetSet0Args(b -> b
                    .usingLocalControlledObject(PassengerCabinAspect::findPassengerCabins)
                    .withSmartIcon(PassengerCabinAspect::findToggleCabinInventoryAccessIcon))
            .forNoTargetDo((ctx, args) -> ctx.getGameClient().showSystemMessage("You must first take control of the vessel to manage inventory access for passengers"))
            .forSingleTargetEmit(EVENTTYPE_ToggleInventoryAccess)
            .withNameAndDescription("Grant/Deny inventory access for passengers", "")
            .build();

    // Services
    private final ServiceProvider<MessageService> SERVICE_Message = ServiceProvider.forAspect(this, MessageService.class);

    /**
     * The defaults are an unlocked cabin with two passenger slots and inventory access granted.
     * The slot count is validated to be zero or more, and the booleans must not be null.
     */
    private final SimpleField<Boolean> FIELD_IsLocked = new SimpleField<>(this, Boolean.class, false, FieldValidators.notNull());
    private final SimpleField<Integer> FIELD_PassengerSlots = new SimpleField<>(this, Integer.class, 2, FieldValidators.greaterOrEqualToZero_Int());
    private final SimpleField<Boolean> FIELD_HasInventoryAccess = new SimpleField<>(this, Boolean.class, true, FieldValidators.notNull());


    // Monitors
    public final FieldMonitor<Boolean> MONITOR_IsLocked = FIELD_IsLocked.getMonitor();


    public PassengerCabinAspect(Simulator simulator) {
        super(simulator);
    }

    /**
     * Any target count other than one, including zero, gets the locked icon. For exactly one
     * target, it reads that target's FIELD_IsLocked in a read-only context and picks the locked or
     * unlocked icon. The lookup assumes the target carries a PassengerCabinAspect.
     */
    private static String findToggleCabinLockIcon(Simulator simulator, TargetWatcherCollection watchers, Collection<UPObjectReference> targets) {
        if (targets.size() != 1) return "images/aspect-action-icons/passenger-cabin-locked1.png";

        UPObjectReference targetRef = targets.iterator().next();
        TargetResolutionContext ctx = new TargetResolutionContext(watchers, simulator);
        final boolean locked = ctx.<Boolean>inReturningReadOnlyContext(targetRef,
                obj -> obj.<PassengerCabinAspect>getAspect(PassengerCabinAspect.class).FIELD_IsLocked.get());
        if (locked) return "images/aspect-action-icons/passenger-cabin-locked1.png";
        return "images/aspect-action-icons/passenger-cabin-unlocked1.png";
    }

    /**
     * Mirrors findToggleCabinLockIcon. The fallback for zero or several targets is the full-access
     * icon, and a single target shows full-access or no-access depending on its
     * FIELD_HasInventoryAccess.
     */
    private static String findToggleCabinInventoryAccessIcon(Simulator simulator, TargetWatcherCollection watchers, Collection<UPObjectReference> targets) {
        if (targets.size() != 1) return "images/aspect-action-icons/passenger-cabin-full-access1.png";

        UPObjectReference targetRef = targets.iterator().next();
        TargetResolutionContext ctx = new TargetResolutionContext(watchers, simulator);
        final boolean hasInventoryAccess = ctx.<Boolean>inReturningReadOnlyContext(targetRef,
                obj -> obj.<PassengerCabinAspect>getAspect(PassengerCabinAspect.class).FIELD_HasInventoryAccess.get());
        if (hasInventoryAccess) return "images/aspect-action-icons/passenger-cabin-full-access1.png";
        return "images/aspect-action-icons/passenger-cabin-no-access1.png";

    }

    /**
     * Gathers cabins in two ways: the items held in the controlled object's
     * PassengerCabinSlotAspect, and the controlled object itself if it is a cabin. The HashSet
     * keeps a cabin reached both ways from being counted twice. An empty result makes the actions
     * run their no-target message.
     */
    private static Collection<UPObjectReference> findPassengerCabins(TargetResolutionContext context, UPObject localControlledObject) {
        PassengerCabinSlotAspect slotAspect = localControlledObject.getAspect(PassengerCabinSlotAspect.class);
        Set<UPObjectReference> targets = new HashSet<>();
        if (slotAspect != null) {
            context.iterateReadonlySlotItems(slotAspect, object -> targets.add(object.getReference()));
        }
        PassengerCabinAspect cabinAspect = localControlledObject.getAspect(PassengerCabinAspect.class);
        if (cabinAspect != null) {
            targets.add(localControlledObject.getReference());
        }
        return targets;

    }

    /**
     * Relies on the inherited findFreeSlotOrNull. buildMenu checks free space differently, by
     * comparing the LINK_Items count with FIELD_PassengerSlots.
     */
    public boolean hasFreeSlot() {

        return findFreeSlotOrNull() != null;
    }

    public boolean isLocked() {

        return FIELD_IsLocked.get();
    }

    @Override
    protected void enter(UPObjectReference charRef) {
        // The lock check runs before checkAccess, so a locked cabin gives the character the lock
        // message and returns whatever its permissions are.
        if (FIELD_IsLocked.get()) {
            SERVICE_Message.get().sendSystemMessage("Unable to enter Passenger Cabin: the door is locked", charRef);

            logger().info(charRef + " is unable to enter Passenger Cabin " + getObjectReference() + ": the door is locked");
            return;
        }

        checkAccess(VoidspacePermissions.ENTER_CABIN);

        super.enter(charRef);
    }

    @Override
    protected boolean processSuitEntered(UPObject charObject, UPObject suitObject) {
        // Fires SomeoneEntered on the cabin, then Entered on the suit with the character and cabin
        // as arguments. It then restarts inventory dialogs and stops the suit's running events,
        // and finally asks the top parent object to rebuild its selection menu. Returning true
        // reports the move as handled.
        logger().info("Moved suit of " + charObject.getUid() + " to " + getUid());
        fireEvent(EVENTTYPE_SomeoneEntered);
        fireEvent(suitObject.getReference(), EVENTTYPE_Entered, charObject.getReference(), getObjectReference());
        SERVICE_Inventory.get().restartInventoryDialogs();
        stopAllRunningEvents(suitObject.getReference());
        fireEvent(getCoreAspect().getTopParentObject(), SelectableAspect.EVENTTYPE_RebuildMenu);


        return true;
    }

    @Override
    protected void processSuitLeft(UPObjectReference charObject, UPObjectReference suitObject) {

        // Mirrors processSuitEntered for leaving, but fires no per-suit event and stops no running
        // events.
        fireEvent(EVENTTYPE_SomeoneLeft);
        SERVICE_Inventory.get().restartInventoryDialogs();
        fireEvent(getCoreAspect().getTopParentObject(), SelectableAspect.EVENTTYPE_RebuildMenu);
    }

    ///region Context Menu (Selection Menu)
    @Override
    public void onActivationClient() {
        super.onActivationClient();

        // Menu entries are only built on the client, when the selection menu is being assembled
        // for this object.
        subscribeClient(SelectableAspect.EVENTTYPE_BuildMenuSelected, this::buildMenu);
    }

    private void buildMenu(SelectionMenuBuilder menuBuilder) {

        // Works out whether the locally controlled object's parent link points to a
        // PassengerCabinAspect on this very object. That flag is isInside.
        UPObjectReference localControlledObjectRef = getSimulator().getLocalControlledObject();

        // check if controlled object is parented to this cabin
        ChildLinkReference<?> potentialPassengerCabinLink = inReturningReadOnlyContext(localControlledObjectRef, obj -> obj
                .getCoreAspect()
                .getParentLink());
        boolean isInside = false;

        // isPassengerCabinLink is null-safe, so an unparented controlled object simply leaves
        // isInside false.
        if (isPassengerCabinLink(potentialPassengerCabinLink)) {
            isInside = getObjectReference().equals(potentialPassengerCabinLink.aspectReference.getObjectReference());
        }

        final boolean isInsideStation = SERVICE_Station.get().isPlayerInside(getObjectReference());

        //If the controlled character is not inside passenger cabin or inside station
        if (!isInside || isInsideStation) {

            // Entries are offered when the controlled object is not in this cabin, or when the
            // player is inside a station. For example, a character already seated here and not in
            // a station gets no entries at all.
            List<UPObjectReference> bodies = findBodies();
            if (!bodies.isEmpty()) {
                //Bodies can still be stuffed into the slots of a passenger cabin
                for (final UPObjectReference body : bodies) {
                    // Adds one entry per body, each passing that body's reference as the event
                    // argument. These entries come before the permission check, so body removal is
                    // offered even without ENTER_CABIN.
                    menuBuilder.addItem("/Remove Body from Cabin", 150.0f, EVENTTYPE_RemoveBodyFromCabin, getObjectReference(), body);
                }
            }


            if (!hasAccess(VoidspacePermissions.ENTER_CABIN)) {
                return;
            }

            // Counts the occupied links against the configured capacity. For example, with 2 items
            // and FIELD_PassengerSlots at 2 there is no free slot, so no move or enter entry is
            // added.
            boolean hasFreeSlots = LINK_Items.getTargets().size() < FIELD_PassengerSlots.get();
            if (!hasFreeSlots) {
                return;
            }

            // If the controlled object is this cabin's top parent, as when it is the vessel
            // itself, the user gets "Move to cabin". Otherwise, "Enter cabin" is offered only to a
            // suit or a player inside a station whose controlled object has no parent.
            boolean isSameTopObject = localControlledObjectRef.equals(getCoreAspect().getTopParentObject());

            boolean controlledObjectIsSuit = hasAspectForSuperclass(localControlledObjectRef, SpaceSuitAspect.class);
            if (isSameTopObject) {
                menuBuilder.addItem("/Move to cabin", 110.0f, this::onEnterClicked);
            } else if (controlledObjectIsSuit || isInsideStation) {
                boolean controlObjectSuitIsTopObject = inReturningReadOnlyContext(localControlledObjectRef, obj -> !obj.getAspect(UPPhysicalCoreAspect.class).hasParent());
                if (controlObjectSuitIsTopObject) {
                    menuBuilder.addItem("/Enter cabin", 120.0f, this::onEnterClicked);
                }
            }
        }
    }

    /**
     * Compares the linked aspect's class exactly, which works because this class is final. A null
     * link gives false.
     */
    public static boolean isPassengerCabinLink(ChildLinkReference<?> potentialPassengerCabinLink) {
        return potentialPassengerCabinLink != null && potentialPassengerCabinLink.aspectReference.getAspectClass() == PassengerCabinAspect.class;
    }

    /**
     * The unchecked cast holds because isPassengerCabinLink has just confirmed the aspect class.
     * Any other link, including null, yields null.
     */
    public static UPAspectReference<PassengerCabinAspect> getPassengerCabinLink(ChildLinkReference<?> ownerParent) {
        if (isPassengerCabinLink(ownerParent))
            return (UPAspectReference<PassengerCabinAspect>) ownerParent.aspectReference;
        return null;
    }

    private void onEnterClicked() {
        // Reads the lock state through executeInSource at the current tick before firing. A locked
        // cabin messages the local character, and nothing is sent. Otherwise EnterCabin is fired
        // with the local character, and enter() checks the lock again when it handles the event.
        Boolean isLocked = getSimulator().getContext().executeInSource(getObjectReference(), getObjectReference(), getSimulator().getCurrentTick(), true,
                FIELD_IsLocked::get);
        if (isLocked) {
            SERVICE_Message.get().sendSystemMessage("Unable to enter Passenger Cabin: the door is locked", getSimulator().getLocalCharacter());
        } else {
            new NetworkEventTrigger1Args<>(getSimulator(), getObjectReference(), EVENTTYPE_EnterCabin).fireEvent(getSimulator().getLocalCharacter());
        }
    }

    // endregion

    public boolean passengerHasInventoryAccess() {
        return FIELD_HasInventoryAccess.get();
    }


    /**
     * Both toggle handlers require the CONTROL permission before running toggleLock or
     * toggleInventoryAccess.
     */
    private final StaticEventHandler0Args HANDLER_ToggleLock = new SimpleStaticEventHandler0Args(this, VoidspacePermissions.CONTROL, this::toggleLock);


    private final StaticEventHandler0Args HANDLER_ToggleInventoryAccess = new SimpleStaticEventHandler0Args(this, VoidspacePermissions.CONTROL, this::toggleInventoryAccess);


    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();
        // HANDLER_Enter and HANDLER_RemoveBody come from the base class. This method only ties
        // them to this cabin's event types, next to the toggles, action-list and info-map
        // handlers.
        subscribeStatic(EVENTTYPE_EnterCabin, HANDLER_Enter);
        subscribeStatic(EVENTTYPE_RemoveBodyFromCabin, HANDLER_RemoveBody);
        subscribeStatic(EVENTTYPE_ToggleLock, HANDLER_ToggleLock);
        subscribeStatic(EVENTTYPE_ToggleInventoryAccess, HANDLER_ToggleInventoryAccess);
        subscribeStatic(SelectableAspect.EVENTTYPE_ComposeActionList, HANDLER_RegisterItemAction);
        subscribeStatic(UPCoreAspect.EVENTTYPE_CollectInfoMap, HANDLER_SetupInfoMap);
    }
    ///region Event Handlers


    private void toggleLock() {
        // Flips the stored lock and reports the new state to the parent object of this cabin. Two
        // toggles restore the original state.
        final boolean isNowLocked = !FIELD_IsLocked.get();
        FIELD_IsLocked.set(isNowLocked);
        if (isNowLocked) {
            SERVICE_Message.get().sendSystemMessage("Passenger Cabin locked", getObject().getParentReference());
        } else {
            SERVICE_Message.get().sendSystemMessage("Passenger Cabin unlocked", getObject().getParentReference());
        }

    }

    private void toggleInventoryAccess() {
        // Works like toggleLock, but on the inventory-access flag. The message again goes to the
        // parent object reference.
        final boolean accessIsNowGranted = !FIELD_HasInventoryAccess.get();
        FIELD_HasInventoryAccess.set(accessIsNowGranted);

        if (accessIsNowGranted) {
            SERVICE_Message.get().sendSystemMessage("Passengers now have inventory access", getObject().getParentReference());
        } else {
            SERVICE_Message.get().sendSystemMessage("Passengers are now blocked from inventory access", getObject().getParentReference());
        }
    }
    ///endregion.


    ///region Info Collection
    private final ServiceProvider<StationService> SERVICE_Station = ServiceProvider.forAspect(this, StationService.class);
    /**
     * When an action list is composed, contributes both cabin actions, so they appear wherever a
     * cabin is being composed.
     */
    private final StaticEventHandler1Args<ActionList> HANDLER_RegisterItemAction = new SimpleStaticEventHandler1Args<>(this, list -> {
        list.add(ACTION_ToggleCabinLock);
        list.add(ACTION_ToggleCabinInventoryAccess);
    });

    /**
     * Adds the capacity in people, the lock state (LOCKED in red or OPEN in green) and the
     * inventory-access state to the inspection info.
     */
    private final StaticEventHandler1Args<InspectionInfoCollector> HANDLER_SetupInfoMap =
            new StaticEventHandler1Args<InspectionInfoCollector>(this) {
                @Override
                public void call(InspectionInfoCollector collector) {
                    collector.addInfoInt("Passenger Capacity", FIELD_PassengerSlots, "people");

                    if (FIELD_IsLocked.get()) {
                        collector.addInfoString("Passenger Cabin Lock", "LOCKED", Color.RED);
                    } else {
                        collector.addInfoString("Passenger Cabin Lock", "OPEN", Color.GREEN);
                    }
                    if (FIELD_HasInventoryAccess.get()) {
                        collector.addInfoString("Passenger Cabin Access", "Passenger has access to the ship");
                    } else {
                        collector.addInfoString("Passenger Cabin Access", "Passenger Cabin is isolated");
                    }
                }
            };


    @Override
    protected void onFieldsSetOnClient() {
        super.onFieldsSetOnClient();


        // postRunnable defers the inspector refresh to the libGDX application thread. The refresh
        // then runs after the client-side field update has finished and shows the new values.
        Gdx.app.postRunnable(() -> getSimulator()
                .getServiceConfiguration()
                .getBinding(InspectionService.class).refreshInspector(getObjectReference()));
    }
}

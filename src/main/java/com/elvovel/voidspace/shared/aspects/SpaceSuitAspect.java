/*
 * Binds a character object to a suit object and manages how the character gets in and out of it.
 * Static handlers subscribed in subscribeStaticEventHandlers route network and internal events to
 * connectCharacter, the three leave paths, updateClass, recoverHealth, pickup validation and death
 * handling. connectCharacter links the character through LINK_Character, and each leave path
 * requires that link. All leave paths share executeSuitLeave, which detaches the suit from its
 * parent, places it beside its former container and points the character's controller back at the
 * suit. On the client, the linked character's info name drives status messages, and its position
 * in the object tree decides whether a Leave menu item is offered.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.log.Logger;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand0Args;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.html5engine.shared.abstractFramework.Marker;
import com.elvovel.html5engine.shared.abstractFramework.MarkerVector;
import com.elvovel.html5engine.shared.abstractFramework.SpriteType;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.InspectionInfoCollector;
import com.elvovel.networking.framework.SelectionMenuBuilder;
import com.elvovel.networking.framework.VetoCollectingVerifier;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.aspects.CollisionBaseAspect;
import com.elvovel.networking.framework.aspects.ControllableAspect;
import com.elvovel.networking.framework.aspects.ControllerAspect;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.aspects.StorageBaseAspect;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.Action;
import com.elvovel.networking.framework.types.AspectRequirement;
import com.elvovel.networking.framework.types.DestructionCause;
import com.elvovel.networking.framework.types.FrameworkDestructionCauses;
import com.elvovel.networking.framework.types.InternalEventType2Args;
import com.elvovel.networking.framework.types.NetworkEventType0Args;
import com.elvovel.networking.framework.types.NetworkEventType1Args;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler0Args;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler1Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.SingleChildLink;
import com.elvovel.networking.framework.types.StaticEventHandler0Args;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPCoreAspect;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.inputs.ActionBuilder;
import com.elvovel.voidspace.shared.communication.packets.MessagePacket;
import com.elvovel.voidspace.shared.services.EquipmentService;
import com.elvovel.voidspace.shared.services.InventoryService;
import com.elvovel.voidspace.shared.services.MessageService;
import com.elvovel.voidspace.shared.services.VoidspacePermissionService;
import com.elvovel.vsdata.shared.SlotLockState;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A space suit is a vehicle worn by a character.
 */
public class SpaceSuitAspect extends UPAspect<SpaceSuitAspect> {

    /**
     * Always used as the info class, and as the info name until the character's state in
     * updateClass picks the final name.
     */
    public static final String CLASS_Default = "Space Suit";

    /**
     * Type label that executeSuitLeave looks for among the sprite markers of the top parent to
     * choose the exit point.
     */
    public static final String MARKER_TYPE_SUIT_EXIT = "SuitExit";
    /**
     * Label of the menu item that addLeaveMenuOption adds; clicking it goes through the permission
     * service.
     */
    public static final String LEAVE_MENU_OPTION = "/Leave";

    private static final Logger log = Logger.getLogger(SpaceSuitAspect.class);
    /**
     * Routed to connectCharacter with the character to link into this suit.
     */
    public static final NetworkEventType1Args<UPObjectReference> EVENTTYPE_InputConnectCharacter = new NetworkEventType1Args<>(
            UPObjectReference.class);
    /**
     * Routed to leave(charRef), which fires EVENTTYPE_SuitLeft and EVENTTYPE_Left when the move
     * succeeds.
     */
    public static final NetworkEventType1Args<UPObjectReference> EVENTTYPE_Leave = new NetworkEventType1Args<>(
            UPObjectReference.class);
    /**
     * Routed to leaveForTransfer, which runs the same checks and move as EVENTTYPE_Leave but fires
     * no leave events.
     */
    public static final NetworkEventType1Args<UPObjectReference> EVENTTYPE_LeaveForTransfer = new NetworkEventType1Args<>(
            UPObjectReference.class);
    /**
     * Carries no character; leaveForBodyRemoval uses whatever character LINK_Character currently
     * holds.
     */
    public static final NetworkEventType0Args EVENTTYPE_LeaveForBodyRemoval = new NetworkEventType0Args();

    /**
     * SuitLeft is fired at the former parent with (character, suit); Left is fired on this suit
     * with (character, former parent).
     */
    public static final InternalEventType2Args<UPObjectReference, UPObjectReference> EVENTTYPE_SuitLeft = new InternalEventType2Args<>();
    public static final InternalEventType2Args<UPObjectReference, UPObjectReference> EVENTTYPE_Left = new InternalEventType2Args<>();

    /**
     * Targets are computed from the local character: its parent is taken as the suit, and that
     * suit is offered only when it has a parent of its own.
     */
    public static final Action<H5ECommand0Args> ACTION_Leave =
            ActionBuilder.withDefaultTargetSet0Args((builder) -> builder.using((context) -> {
                        final UPObjectReference character = context.getLocalCharacter();
                        return context.inReturningReadOnlyContext(character, (o) -> {
                            UPObjectReference suitRef = o.getCoreAspect().getParentObject();
                            // A character with no parent yields null here, while a parent-less
                            // suit yields an empty set below.
                            if (suitRef == null) return null;

                            // Leaving is only offered while the suit itself has a parent
                            UPObjectReference suitParent = context.inReturningReadOnlyContext(
                                    suitRef,
                                    (suit) -> suit.getCoreAspect().getParentObject());
                            return (suitParent != null) ?
                                    Collections.singleton(suitRef) :
                                    Collections.emptySet();
                        });
                    })
                    .withStaticIcon(null))
                    .forSingleTargetDo((context, target, params) -> {
                        // The action does not move anything itself; like onLeaveClicked, it hands
                        // the suit reference to the permission service.
                        VoidspacePermissionService permissionService = context.getService(VoidspacePermissionService.class);
                        permissionService.leaveWithAccessCheck(target);
                    })
                    .withNameAndDescription("Leave", "").build();

    /**
     * Holds the character inside this suit; connectCharacter attaches the character's LINK_Parent
     * to it, and every leave path compares against its target.
     */
    public final SingleChildLink<SpaceSuitAspect, UPPhysicalCoreAspect> LINK_Character = new SingleChildLink<>(this);

    /**
     * Fraction of max health restored per recoverHealth call, which happens once every 50 ticks;
     * the default is about 0.000278, so with 100 max health about 0.028 health is restored per
     * call. Negative values fail the validator.
     */
    private final SimpleField<Float> FIELD_BaseHealthRecoveryRate = new SimpleField<>(this,
            Float.class, .001f / 3.6f, FieldValidators.greaterOrEqualToZero());

    /**
     * Handler objects wrap the private methods so that subscribeStaticEventHandlers can register
     * them against their event types.
     */
    private final StaticEventHandler1Args<UPObjectReference> HANDLER_ConnectCharacter = new SimpleStaticEventHandler1Args<>(this,
            this::connectCharacter);

    private final StaticEventHandler1Args<VetoCollectingVerifier> HANDLER_ValidatePickup = new SimpleStaticEventHandler1Args<>(this,
            this::validatePickup);

    /**
     * Reruns updateClass on every health change, so the info name follows thresholds such as the
     * -10 unconscious/dying boundary.
     */
    private final StaticEventHandler0Args HANDLER_HealthChanged = new SimpleStaticEventHandler0Args(this, this::updateClass);

    /**
     * Resolved through getAspect in updateClass, recoverHealth and executeSuitLeave, which assume
     * these aspects are present on the suit object.
     */
    private final AspectRequirement<DamageableAspect> REQ_Damageable = new AspectRequirement<>(this, DamageableAspect.class);
    private final AspectRequirement<ControllableAspect> REQ_Controllable = new AspectRequirement<>(this, ControllableAspect.class);

    /**
     * Used only to tell the character that a leave move was rejected.
     */
    private final ServiceProvider<MessageService> SERVICE_Message = ServiceProvider.forAspect(this, MessageService.class);

    /**
     * Both leave handlers end in leave(charRef, boolean); only the flag that controls the
     * follow-up events differs.
     */
    private final StaticEventHandler1Args<UPObjectReference> HANDLER_Leave = new SimpleStaticEventHandler1Args<>(this, this::leave);
    private final StaticEventHandler1Args<UPObjectReference> HANDLER_LeaveForTransfer = new SimpleStaticEventHandler1Args<>(this, this::leaveForTransfer);
    private final StaticEventHandler0Args HANDLER_LeaveForBodyRemoval = new SimpleStaticEventHandler0Args(this, this::leaveForBodyRemoval);
    /**
     * Bound to the every-50-ticks system event, not to each tick.
     */
    private final StaticEventHandler0Args HANDLER_RecoverHealth = new SimpleStaticEventHandler0Args(this, this::recoverHealth);

    private final ServiceProvider<EquipmentService> SERVICE_Equipment = ServiceProvider.forAspect(this, EquipmentService.class);
    private final ServiceProvider<InventoryService> SERVICE_Inventory = ServiceProvider.forAspect(this, InventoryService.class);
    private final ServiceProvider<VoidspacePermissionService> SERVICE_Permission = ServiceProvider.forAspect(this, VoidspacePermissionService.class);

    public SpaceSuitAspect(Simulator sim) {
        super(sim);
    }

    /**
     * super is called first so that base subscriptions exist before this aspect's handlers are
     * added.
     */
    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();

        log.info("[SPAWN-DEBUG] SpaceSuitAspect.subscribeStaticEventHandlers called for suit=" + getUid() +
            ", EVENTTYPE_InputConnectCharacter=" + System.identityHashCode(EVENTTYPE_InputConnectCharacter));
        subscribeStatic(EVENTTYPE_InputConnectCharacter, HANDLER_ConnectCharacter);
        subscribeStatic(CollectorAspect.EVENTTYPE_ValidatePickup, HANDLER_ValidatePickup);
        subscribeStatic(DamageableAspect.EVENTTYPE_HealthChanged, HANDLER_HealthChanged);
        subscribeStatic(EVENTTYPE_Leave, HANDLER_Leave);
        subscribeStatic(EVENTTYPE_LeaveForTransfer, HANDLER_LeaveForTransfer);
        subscribeStatic(EVENTTYPE_LeaveForBodyRemoval, HANDLER_LeaveForBodyRemoval);
        // Recovery therefore happens in steps of maxHealth × rate, once per 50 ticks.
        subscribeStatic(EVENTTYPE_SystemEvery50Ticks, HANDLER_RecoverHealth);
        subscribeStatic(UPCoreAspect.EVENTTYPE_CollectInfoMap, this::collectInfoMap);

        // Runs onCharacterDeath, which jettisons the suit's equipment and, when allowed, its
        // storage contents.
        subscribeStatic(CharacterAspect.EVENTTYPE_CharacterDied, this::onCharacterDeath);
    }

    /**
     * Unload is the expected way a suit goes away; any other cause is only logged, and nothing
     * else is done here.
     */
    @Override
    public void onFinalDestruction(DestructionCause cause) {
        if (!FrameworkDestructionCauses.isUnload(cause)) {
            // Any destruction other than an unload is unexpected; log it to help find its origin.
            logger().warn("Suit " + getUid() + " destroyed with cause " + cause);
        }
    }

    /**
     * Fills the inspection panel with the linked character's name and state; without a simulating
     * character it shows "<None>" and an empty status.
     */
    private void collectInfoMap(InspectionInfoCollector infoCollector) {
        UPObjectReference charRef = this.LINK_Character.getTargetObjectRef();
        if (isSimulating(charRef)) {
            this.inReadOnlyContext(charRef, (c) -> {
                final CharacterAspect character = c.getAspect(CharacterAspect.class);
                infoCollector.addInfoString("Character", character.getName());
                // The state enum's name is capitalized for display, for example a constant named
                // ALIVE would show as its capitalized form.
                infoCollector.addInfoString("Status", UPUtils.capitalize(character.getCharacterState().name()));
            });
        } else {
            infoCollector.addInfoString("Character", "<None>");
            infoCollector.addInfoString("Status", "");
        }
    }

    /**
     * Empties the suit when its character dies: each simulating accessory item is jettisoned, and
     * the storage items are jettisoned too, but only if the storage slot is OPEN.
     */
    private void onCharacterDeath() {
        AccessorySlotAspect suitEquipment = getAspectDirect(AccessorySlotAspect.class);
        if (suitEquipment != null) {
            // Iterates a copy, so any change that jettisonItem makes to the live item list cannot
            // disturb the loop.
            for (UPAspectReference<AccessoryAspect> itemRef : new ArrayList<>(suitEquipment.getItemList())) {
                if (!isSimulating(itemRef)) continue;

                SERVICE_Inventory.get().jettisonItem(itemRef.getObjectReference());
            }
        }

        // Presence is checked for InventoryStorageAspect, but the items are read from
        // StorageSlotAspect, which may still be null and is tested below.
        if (getObject().hasAspect(InventoryStorageAspect.class)) {
            StorageSlotAspect storageSlotAspect = getObject().getAspect(StorageSlotAspect.class);
            // A slot in any lock state other than OPEN keeps its items when the character dies.
            if (storageSlotAspect != null && storageSlotAspect.getLockState() == SlotLockState.OPEN) {
                for (UPAspectReference<StorageBaseAspect> itemRef : new ArrayList<>(storageSlotAspect.getItemList())) {
                    if (!isSimulating(itemRef)) continue;

                    SERVICE_Inventory.get().jettisonItem(itemRef.getObjectReference());
                }
            }
        }
    }

    /**
     * Client-only subscriptions: status messages, the selection menu and reactions to parent
     * changes.
     */
    @Override
    protected void onActivationClient() {
        subscribeClient(EquipmentStatusAspect.EVENTTYPE_GetStatusMessages, (messages) -> {
            String itemClass = getCoreAspect().getInfoName();
            // The info name set by updateClass picks the message: "Human" gives INFO, "Unconscious
            // Human" gives WARNING and "Dying Human" gives ERROR; "Dead Human" and any other name
            // add nothing.
            switch (itemClass) {
                case "Human":
                    messages.add(new EquipmentStatusAspect.EquipmentStatusMessage("Human is healthy",
                            EquipmentStatusAspect.EquipmentStatusMessage.MessageType.INFO));
                    break;
                case "Unconscious Human":
                    messages.add(new EquipmentStatusAspect.EquipmentStatusMessage("Human is unconscious",
                            EquipmentStatusAspect.EquipmentStatusMessage.MessageType.WARNING));
                    break;
                case "Dying Human":
                    messages.add(new EquipmentStatusAspect.EquipmentStatusMessage("Human is dying",
                            EquipmentStatusAspect.EquipmentStatusMessage.MessageType.ERROR));
                    break;
            }
        });
        subscribeClient(SelectableAspect.EVENTTYPE_BuildMenuSelected, this::buildMenu);
        subscribeClient(UPPhysicalCoreAspect.EVENTTYPE_ParentsChanged, this::onParentChange);
    }

    /**
     * Acts only when the local player's character is the one linked to this suit, and then
     * rebuilds the menu of the suit's top parent.
     */
    private void onParentChange() {
        //If the local player moved within the entity tree, this may have affected controlled; update that just in case
        if (getSimulator().getLocalCharacter() != null &&
                getSimulator().getLocalCharacter().equals(LINK_Character.getTargetObjectRef())) {
            SERVICE_Equipment.get().updateControlledEquipment();
            fireEvent(getCoreAspect().getTopParentObject(), SelectableAspect.EVENTTYPE_RebuildMenu);

        }
    }

    /**
     * Offers Leave only when the local character is simulating, is linked to this suit, and shares
     * this suit's top parent without that top parent being the suit itself. Example: character in
     * suit in ship gives both top parents as the ship, so Leave is shown; a free-floating suit
     * makes the character's top parent the suit, so it is hidden.
     */
    protected void buildMenu(SelectionMenuBuilder menuBuilder) {
        UPObjectReference charRef = getSimulator().getLocalCharacter();

        if (charRef == null || !isSimulating(charRef)) {
            return;
        }

        if (!charRef.equals(LINK_Character.getTargetObjectRef())) {
            return;
        }

        this.inReadOnlyContext(charRef, (character) -> {
            final UPObjectReference charTopParentRef = character.getTopParentReference();
            // if the character is on this entity, don't show the leave option
            if (charTopParentRef.equals(getObjectReference())) {
                return;
            }

            // if the character is on a completely different entity and not merely a disconnected child, don't show the
            // leave option
            if (!charTopParentRef.equals(getCoreAspect().getTopParentObject())) {
                return;
            }

            addLeaveMenuOption(menuBuilder);
        });
    }

    /**
     * Public so that other code can add the same Leave entry to a menu it builds.
     */
    public void addLeaveMenuOption(SelectionMenuBuilder menuBuilder) {
        menuBuilder.addItem(LEAVE_MENU_OPTION, 140f,
                this::onLeaveClicked);
    }

    /**
     * Leaving from the menu passes through the permission check instead of calling leave directly.
     */
    private void onLeaveClicked() {
        // request leaving
        SERVICE_Permission.get().leaveWithAccessCheck(getObjectReference());
    }

    /**
     * Same validation and move as leave, but no SuitLeft or Left events are fired.
     */
    protected void leaveForTransfer(UPObjectReference charRef) {
        leave(charRef, false);
    }

    /**
     * Normal leave; on success both leave events are fired.
     */
    protected void leave(UPObjectReference charRef) {
        leave(charRef, true);
    }

    /**
     * Detaches the suit for body removal; the character may be missing, and the only refusal
     * besides a missing parent is a simulating character that is still alive and conscious.
     */
    private void leaveForBodyRemoval() {
        final UPObjectReference suitParentRef = getCoreAspect().getParentObject();

        if (suitParentRef == null || !isSimulating(suitParentRef)) {
            logger().warn("leaveForBodyRemoval called without valid parent on " + getReference());
            return;
        }

        UPObjectReference charRef = this.LINK_Character.getTargetObjectRef();
        boolean charIsSimulating = isSimulating(charRef);

        // A character that is not simulating skips the death check entirely and the move still
        // proceeds.
        if (charIsSimulating) {
            boolean dead = this.inReturningReadOnlyContext(charRef, (c) -> c.getAspect(CharacterAspect.class).isDeadOrUnconscious());

            if (!dead) {
                logger().warn("leaveForBodyRemoval called with living character " + getReference());
                return;
            }
        }

        // charRef may not be simulating here; executeSuitLeave checks that itself before touching
        // the character.
        boolean success = executeSuitLeave(charRef, suitParentRef);

        // The events are fired only when a real character is present, so an empty suit leaves
        // silently.
        if (success && charIsSimulating) {
            fireEvent(suitParentRef, EVENTTYPE_SuitLeft, charRef, this.getObjectReference());
            fireEvent(EVENTTYPE_Left, charRef, suitParentRef);
        }
    }

    /**
     * The guards run in order: valid parent, simulating character, then the character must be the
     * one in LINK_Character; each failure only logs a warning and returns.
     */
    protected void leave(UPObjectReference charRef, boolean fireLeaveEvents) {
        final UPObjectReference suitParentRef = getCoreAspect().getParentObject();

        if (suitParentRef == null || !isSimulating(suitParentRef)) {
            logger().warn("Leave called without valid parent on " + getReference());
            return;
        }

        if (charRef == null || !isSimulating(charRef)) {
            logger().warn("Leave called with a invalid character " + charRef + " on " + getReference());
            return;
        }

        // Stops one character from pulling out a suit that holds someone else.
        if (!this.LINK_Character.getTargetObjectRef().equals(charRef)) {
            logger().warn("Leave called with a different character " + charRef + " on " + getReference());
            return;
        }

        // Events are fired only after a successful move, so listeners never see a leave that was
        // rejected.
        boolean success = executeSuitLeave(charRef, suitParentRef);
        if (success && fireLeaveEvents) {
            fireEvent(suitParentRef, EVENTTYPE_SuitLeft, charRef, this.getObjectReference());
            fireEvent(EVENTTYPE_Left, charRef, suitParentRef);
        }
    }

    /**
     * Returns false only when the parent link refuses to disconnect; otherwise it places the suit,
     * sets its velocity, rebinds the controller and stops the suit's running events, then returns
     * true.
     */
    private boolean executeSuitLeave(UPObjectReference charRef, UPObjectReference suitParentRef) {
        UPPhysicalCoreAspect suitPhysical = getCoreAspect();
        // suitParentRef was captured by the caller before this call, so the former parent can
        // still be read after the link is gone.
        boolean moveToParentSuccessful = suitPhysical.LINK_Parent.disconnect();
        // On rejection nothing else is changed: no position, no controller and no events.
        if (!moveToParentSuccessful) {
            if (charRef != null) {
                SERVICE_Message.get().sendSystemMessage(
                        "Move was rejected",
                        MessagePacket.Importance.MEDIUM,
                        charRef
                );
            }
            logger().info(
                    "Unable to move the suit " + getUid() + " out of " + suitParentRef.getUid() +
                    " because the disconnect was rejected"
            );
            return false;
        }

        // Despite its name, characterCenter holds the former parent's location; the parent's
        // rotation and velocity are also read here.
        this.inContext(suitParentRef, (suitParent) -> {
            final UPPhysicalCoreAspect suitParentPhysical = suitParent.getCoreAspect();
            final UPVector characterCenter = suitParentPhysical.getLocation();
            final UPVector velocity = suitParentPhysical.getVelocity();
            final float defaultRotation = suitParentPhysical.getRotation();
            final UPObjectReference suitTopParentRef = suitParent.getTopParentReference();

            // These defaults remain when the top parent is not simulating, so the suit is then
            // placed exactly at the parent's location and rotation.
            UPVector newLocation = characterCenter;
            float newRotation = defaultRotation;

            // Get information on the parent's top parent - the outermost layer of the suit. So if in a space suit or
            // ship, we want the ship, not the suit.
            final UPAspectReference<CollisionBaseAspect> suitTopParentCollisionRef = this.getAspectForSuperclass(suitTopParentRef, CollisionBaseAspect.class);
            // Three placements: an exit marker of the top parent's sprite, an offset by the top
            // parent's collision radius, or a fixed 50-unit offset when there is no collision
            // aspect.
            if (isSimulating(suitTopParentCollisionRef)) {
                try (CollisionBaseAspect topParentCollisionAspect = this.enterReadOnlyContext(suitTopParentCollisionRef)) {
                    // When leaving a vehicle of suit, we ideally spawn the character exactly on a 'suit exit' marker,
                    // if available, of the sprite of the suit's top parent. If not available, we instead simply use the
                    // maximum collision radius of the suit's top parent.
                    SpriteAspect spriteAspect = topParentCollisionAspect.getObject().getAspect(SpriteAspect.class);
                    MarkerVector exitMarker = null;

                    // Only the first vector marker carrying the SuitExit label is used.
                    if (spriteAspect != null && spriteAspect.getSpriteType() != null) {
                        SpriteType spriteType = spriteAspect.getSpriteType();
                        for (Marker marker : spriteType.getMarkers()) {
                            // Markers are matched by their global type label
                            if (marker instanceof MarkerVector && MARKER_TYPE_SUIT_EXIT.equals(marker.getTypeLabel())) {
                                exitMarker = (MarkerVector) marker;
                                break;
                            }
                        }

                        // Marker position and rotation are computed from the top parent's own
                        // location, rotation, sprite type and scale, not from the direct parent.
                        if (exitMarker != null) {
                            final UPPhysicalCoreAspect coreAspect = topParentCollisionAspect.getObject().getCoreAspect();
                            newLocation = exitMarker.calculatePosition(coreAspect.getLocation(), coreAspect.getRotation(), spriteAspect.getSpriteType(), spriteAspect.getScale());
                            newRotation = exitMarker.calculateRotation(coreAspect.getRotation());
                        }
                    }

                    // Example: parent rotation 30 and radius 80 give the base direction rotated by
                    // 120 degrees, scaled to 80 and added to the parent's location, with rotation
                    // 120; a zero radius uses 100 instead.
                    if (exitMarker == null) {
                        float maximumCollisionRadius = topParentCollisionAspect.getMaximumCollisionRadius();
                        UPVector offset = UPPhysicalCoreAspect.BASE_DIRECTION_VECTOR
                                .rotateDeg(defaultRotation + 90f)
                                .scale(maximumCollisionRadius != 0 ? maximumCollisionRadius : 100);

                        newLocation = characterCenter.add(offset);
                        newRotation = defaultRotation + 90f;
                    }
                }

            } else if (isSimulating(suitTopParentRef)) {
                // Maybe the parent has no collision, just use some arbitrary low offset
                UPVector offset = UPPhysicalCoreAspect.BASE_DIRECTION_VECTOR
                        .rotateDeg(defaultRotation + 90f)
                        .scale(50);
                // Same sideways direction as the collision case, but always 50 units from the
                // parent's location.
                newLocation = characterCenter.add(offset);
                newRotation = defaultRotation + 90f;
            }

            suitPhysical.setLocation(newLocation);
            suitPhysical.setRotation(newRotation);
            // The suit keeps 90% of the parent's velocity, so (10, 0) becomes (9, 0).
            suitPhysical.setVelocity(velocity.scale(0.9f));
        });

        // The character's controller is pointed at this suit's ControllableAspect, so input drives
        // the suit again once it is outside.
        if (isSimulating(charRef)) {
            this.inContext(charRef, (character) -> {
                UPAspectReference<ControllableAspect> controllableRef = getAspect(REQ_Controllable).getReference();
                ControllerAspect controllerAspect = character.getAspect(ControllerAspect.class);
                if (controllerAspect != null) {
                    controllerAspect.setControllable(controllableRef);
                } else {
                    logger().error("Character without controller-aspect: " + charRef);
                }
            });
        }
        // Runs after the move and the controller change, on the suit object.
        stopAllRunningEvents(getObjectReference());
        return true;
    }

    /**
     * Vetoes a pickup of an occupied suit when the requester's top parent is itself a suit with a
     * linked character; empty suits and other requesters pass.
     */
    private void validatePickup(VetoCollectingVerifier validator) {
        UPObjectReference characterObjRef = LINK_Character.getTargetObjectRef();
        if (characterObjRef == null) return;


        // The requester's top parent is checked, so a player sitting inside a ship or another suit
        // still counts as a player.
        boolean isPlayer = this.inReturningReadOnlyContext(validator.getRequestingEntityRef(), (requestingEntity) -> {
            final UPObjectReference rootRef = requestingEntity.getTopParentReference();
            final UPAspectReference<SpaceSuitAspect> spaceSuitRef = this.getAspect(rootRef, SpaceSuitAspect.class);
            if (spaceSuitRef == null) {
                return false;
            }
            return this.inReturningReadOnlyContext(spaceSuitRef, (spaceSuit) -> spaceSuit.LINK_Character.getTargetObjectRef() != null);
        });
        if (isPlayer) {
            validator.veto("Players cannot pick up other players.");
        }
    }

    /**
     * Links a parent-less character into this suit and then refreshes the info name.
     */
    public void connectCharacter(UPObjectReference characterObjectRef) {
        log.info("[SPAWN-DEBUG] connectCharacter called for suit=" + getUid() +
            " with characterRef=" + characterObjectRef.getUid() +
            " at tick=" + getSimulator().getCurrentTick());
        
        // An already linked suit returns here before updateClass, so a second connect has no
        // effect at all.
        if (this.LINK_Character.isConnected()) {
            log.info("[SPAWN-DEBUG] connectCharacter: LINK_Character already connected, returning early");
            return;
        }

        log.info("[SPAWN-DEBUG] connectCharacter: About to call inContext for character=" + characterObjectRef.getUid());
        this.inContext(characterObjectRef, (characterObj) -> {
            log.info("[SPAWN-DEBUG] connectCharacter: Inside inContext callback, characterObj found: " + (characterObj != null));
            final UPPhysicalCoreAspect characterPhysical = characterObj.getAspect(UPPhysicalCoreAspect.class);
            // This return leaves only the lambda, so updateClass below still runs even when the
            // character was not linked.
            if (characterPhysical.hasParent()) {
                log.info("[SPAWN-DEBUG] connectCharacter: Character already has parent, returning");
                return;
            }

            log.info("[SPAWN-DEBUG] connectCharacter: Connecting LINK_Character to character's LINK_Parent");
            this.LINK_Character.connect(characterPhysical.LINK_Parent);
            log.info("[SPAWN-DEBUG] connectCharacter: Connection done, LINK_Character.isConnected()=" + this.LINK_Character.isConnected());
        });
        log.info("[SPAWN-DEBUG] connectCharacter: After inContext, LINK_Character.isConnected()=" + this.LINK_Character.isConnected());

        // Sets the info class and name from the freshly linked character's state.
        this.updateClass();
    }

    /**
     * True when no character is linked, when it is not simulating, or when it is dead; an
     * unconscious character counts as not dead.
     */
    public boolean isDeadOrEmpty() {
        if (!LINK_Character.isConnected()) return true;

        UPObjectReference charRef = LINK_Character.getTargetObjectRef();
        if (!isSimulating(charRef)) return true;

        return this.inReturningReadOnlyContext(charRef, (c) -> {
            return c.getAspect(CharacterAspect.class).isDead();
        });
    }

    /**
     * Names the suit after the linked character's state; without a simulating character, only the
     * info class is reset and the info name keeps its previous value.
     */
    private void updateClass() {
        UPPhysicalCoreAspect core = getCoreAspect();
        DamageableAspect damageable = getAspect(REQ_Damageable);
        if (LINK_Character.isConnected() && isSimulating(LINK_Character.getTargetObjectRef())) {
            this.inContext(LINK_Character.getTargetObjectRef(), characterObj -> {
                final CharacterAspect character = characterObj.getAspect(CharacterAspect.class);
                core.setInfoClass(CLASS_Default);
                core.setInfoName(CLASS_Default);

                // The health read here comes from the suit's DamageableAspect, not from the
                // character.
                float health = damageable.getHealth();
                if (character.isDead()) {
                    core.setInfoName("Dead Human");
                } else if (!character.isConscious()) {
                    // Unconscious at health above -10: -5 gives "Unconscious Human", while -10 or
                    // lower gives "Dying Human".
                    if (health > -10) {
                        core.setInfoName("Unconscious Human");
                    } else {
                        core.setInfoName("Dying Human");
                    }
                } else {
                    core.setInfoName("Human");
                }
            });

            // Refreshes the equipment status so the client messages follow the new info name.
            UPAspectReference<EquipmentStatusAspect> equipmentStatusRef = getAspect(EquipmentStatusAspect.class);
            if (equipmentStatusRef != null) {
                inContext(equipmentStatusRef, EquipmentStatusAspect::update);
            }
        } else {
            core.setInfoClass(CLASS_Default);
        }
    }

    /**
     * Adds maxHealth × rate each call, capped at maxHealth.
     */
    private void recoverHealth() {
        float recoveryRate = FIELD_BaseHealthRecoveryRate.get();

        if (recoveryRate == 0) return; // health recovery disabled

        DamageableAspect damageableAspect = getAspect(REQ_Damageable);

        float health = damageableAspect.getHealth();
        float maxHealth = damageableAspect.getMaxHealth();

        // A suit at or above max health is left as it is, so recovery never lowers health.
        if (health >= maxHealth) return; // already at max health

        // Example: max health 100, health 99.99 and rate 0.000278 give 99.99 + 0.0278 = 100.0178,
        // which is capped to 100.
        final float recovery = maxHealth * recoveryRate;

        final float summedHealth = health + recovery;

        // cap the new health to the max
        final float newHealth = UPMath.capMax(summedHealth, maxHealth);

        damageableAspect.setHealth(newHealth);
    }
}

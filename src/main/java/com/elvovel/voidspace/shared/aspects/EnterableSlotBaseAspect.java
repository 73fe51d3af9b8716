/*
 * Base for slots that a character's space suit can be plugged into, driven by events. An enter
 * request checks three things: the suit exists, it is in the same top-level hierarchy as this slot
 * (or inside this ship's station), and it is within range. The suit is then named after the
 * character, linked into a free item key, and handed to the subclass through processSuitEntered. A
 * suit already held by another enterable slot is released through that slot's
 * EVENTTYPE_DisconnectForTransfer, which asks the suit to leave for transfer. The suit's own
 * suit-left event later plays the exit sound and calls processSuitLeft. Body cleanup targets items
 * whose object is gone or whose suit is dead or empty.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.ChildLinkReference;
import com.elvovel.networking.framework.types.InternalEventType0Args;
import com.elvovel.networking.framework.types.InternalEventType2Args;
import com.elvovel.networking.framework.types.NetworkEventType1Args;
import com.elvovel.networking.framework.types.ParentLinkReference;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler1Args;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler2Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.StaticEventHandler2Args;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.SoundConfiguration;
import com.elvovel.voidspace.shared.communication.packets.MessagePacket;
import com.elvovel.voidspace.shared.services.InventoryService;
import com.elvovel.voidspace.shared.services.MessageService;
import com.elvovel.voidspace.shared.services.SoundEffectService;
import com.elvovel.voidspace.shared.services.StationService;
import com.elvovel.vsdata.shared.SlotLockState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class EnterableSlotBaseAspect<T extends EnterableSlotBaseAspect<T>> extends VoidspaceSlotAspect<T, SpaceSuitAspect> {

    /**
     * Text sent to the character when linking the suit into the chosen free key is refused.
     */
    final static public String MSG_MOVE_REJECTED = "Move was rejected";

    // Event types
    final static public InternalEventType2Args<UPObjectReference, UPObjectReference> EVENTTYPE_Entered = new InternalEventType2Args<>();
    /**
     * Sent to the slot currently holding the suit, with the character reference as its argument;
     * handled here by transfer.
     */
    final static public NetworkEventType1Args<UPObjectReference> EVENTTYPE_DisconnectForTransfer = new NetworkEventType1Args<>(UPObjectReference.class);
    final static public InternalEventType0Args EVENTTYPE_SomeoneEntered = new InternalEventType0Args();
    final static public InternalEventType0Args EVENTTYPE_SomeoneLeft = new InternalEventType0Args();

    // Fields
    private final SimpleField<Integer> FIELD_EnterDistance =
            new SimpleField<>(this, Integer.class, 100, FieldValidators.notNull(Integer.class));
    /**
     * Played at this slot's location only when the entering suit had no parent link;
     * SOUND_ExitSound is played on every suit-left event.
     */
    private final SimpleField<SoundConfiguration> SOUND_EnterSound =
            new SimpleField<>(this, SoundConfiguration.class);
    private final SimpleField<SoundConfiguration> SOUND_ExitSound =
            new SimpleField<>(this, SoundConfiguration.class);

    // Handlers
    protected final StaticEventHandler1Args<UPObjectReference> HANDLER_Enter = new SimpleStaticEventHandler1Args<>(this, this::enter);
    /**
     * Subscribed to EVENTTYPE_DisconnectForTransfer, so another slot's enter request reaches
     * transfer on this slot.
     */
    protected final StaticEventHandler1Args<UPObjectReference> HANDLER_Transfer = new SimpleStaticEventHandler1Args<>(this, this::transfer);
    /**
     * Subscribed to SpaceSuitAspect.EVENTTYPE_SuitLeft, with the character and suit references as
     * arguments.
     */
    private final StaticEventHandler2Args<UPObjectReference,UPObjectReference> HANDLER_SuitLeft = new SimpleStaticEventHandler2Args<>(this, this::onSuitLeft);
    protected final StaticEventHandler1Args<UPObjectReference> HANDLER_RemoveBody = new SimpleStaticEventHandler1Args<>(this, this::removeBody);

    // Services
    protected final ServiceProvider<InventoryService> SERVICE_Inventory = ServiceProvider.forAspect(this, InventoryService.class);
    protected final ServiceProvider<SoundEffectService> SERVICE_Sound = ServiceProvider.forAspect(this, SoundEffectService.class);
    protected final ServiceProvider<MessageService> SERVICE_Message = ServiceProvider.forAspect(this, MessageService.class);
    protected final ServiceProvider<StationService> SERVICE_Station = ServiceProvider.forAspect(this, StationService.class);


    public EnterableSlotBaseAspect(Simulator simulator) {
        super(simulator);
    }

    ///////////////////////////
    // Method Implementations
    ///////////////////////////

    protected void enter(UPObjectReference charRef) {
        // Every rejection below sends the character a system message, logs, and returns false from
        // the context lambda. Only a suit that is actually linked reaches processSuitEntered, and
        // that call's result becomes the result of the whole request.
        inReturningContext(charRef, charObject -> {
            // The character's parent object is taken as its suit, so a character with no parent
            // cannot enter.
            UPObjectReference suitObjectRef = charObject.getCoreAspect().getParentObject();
            if (suitObjectRef == null) {
                logger().warn("Unable to move suit of character " + charRef.getUid() + " to " + getUid() + " because the suit is null");
                SERVICE_Message.get().sendSystemMessage("Suit is null", charRef);
                return false;
            }
            // A suit reference whose object is no longer simulated is treated as destroyed.
            if (!isSimulating(suitObjectRef)) {
                logger().warn("Unable to move suit " + suitObjectRef.getUid() + " of character " + charRef.getUid() + " to " + getUid() + " because the suit is destroyed");
                SERVICE_Message.get().sendSystemMessage("Suit is destroyed", charRef);
                return false;
            }
            // Nested context on the suit, so both the character and suit objects are available for
            // the checks and for the final handoff.
            return inReturningContext(suitObjectRef, suitObject -> {

                var suitPhysical = suitObject.getCoreAspect();
                var physical = getCoreAspect();


                // Computed once because it waives both the hierarchy check and the distance check.
                // The station service is consulted only when this slot's attachments link is
                // connected.
                var isSuitInsideShipStation = getCoreAspect().LINK_Attachments.isConnected() && SERVICE_Station.get().isSuitInside(getObjectReference(), suitObjectRef);
                // First let's check the suit, make sure it's in the same hierarchy we are
                // If it's not and the suit has actual parent, then reject this transfer request
                if (suitPhysical.LINK_Parent.isConnected() && !suitPhysical.getTopParentObject().equals(physical.getTopParentObject()) && !isSuitInsideShipStation) {
                    SERVICE_Message.get().sendSystemMessage("Suit is inside another object", MessagePacket.Importance.MEDIUM, charRef);
                    logger().info("Unable to move suit " + suitObject.getUid() + " to " + getUid() + " because it is in another object");
                    return false;
                }


                // Now let's check the distance because that suit better be nearby
                int enterDistance = FIELD_EnterDistance.get();
                UPVector location = physical.getLocation();
                UPVector suitLocation = suitPhysical.getLocation();
                // Squared distances are compared, avoiding a square root. With the default enter
                // distance of 100 the limit is 10000, so a suit 120 units away (14400) is rejected
                // unless it is inside this ship's station.
                if ((location.distance2(suitLocation) > (enterDistance * enterDistance)) && !isSuitInsideShipStation) {
                    SERVICE_Message.get().sendSystemMessage("You are too far away", MessagePacket.Importance.MEDIUM, charRef);
                    logger().info("Unable to move the suit " + suitObject.getUid() + " to " + getUid() + " because it is too far away (suit=" + suitLocation + ", slot=" + location + ")");
                    return false;
                }

                // Set the nickname of the suit to the name of the character
                suitObject.getCoreAspect().setNickname(charObject.getAspect(CharacterAspect.class).getName());

                // Here's the part where we find free slot, i.e. a space where we can plug the incoming suit
                Integer freeSlot = findFreeSlotOrNull();
                // findFreeSlotOrNull yields null when no item key is free.
                if (freeSlot == null) {
                    SERVICE_Message.get().sendSystemMessage("No free slots", MessagePacket.Importance.MEDIUM, charRef);
                    logger().info("Unable to move the suit " + suitObject.getUid() + " to " + getUid() + " because there are no free slots");
                    return false;
                }

                // Disconnect the suit from the parent (if any) right now
                ChildLinkReference<?> suitParentLink = suitPhysical.getParentLink();
                // A suit that is already linked somewhere must be released before it can be linked
                // here. If its holder is another enterable slot, the release goes through that
                // slot's DisconnectForTransfer event; otherwise the parent link is cut directly.
                if (suitParentLink != null) {
                    logger().info("Disconnecting suit " + suitObject.getUid() + " from " + suitParentLink.getAspectReference().getUid() + " for its move to " + getUid());
                    if (isAspectSubclassOf(suitParentLink.getAspectReference(), EnterableSlotBaseAspect.class)) {
                        fireEvent(suitParentLink.aspectReference.getObjectReference(), EVENTTYPE_DisconnectForTransfer, charRef);
                    } else {
                        suitPhysical.LINK_Parent.disconnect();
                    }
                } else {
                    // Play a sound if the suit is actually entering this cockpit
                    final SoundEffectService soundEffectService = SERVICE_Sound.get();
                    // The sound service may be absent, in which case the enter sound is skipped
                    // and entry still proceeds.
                    if (soundEffectService != null) {
                        soundEffectService.playSoundEffect(getObjectReference(), SOUND_EnterSound, getCoreAspect().getLocation());
                    }
                }
                // Connects the suit's parent link under the free key; false means the link refused
                // the suit.
                boolean itemLinked = LINK_Items.connect(freeSlot, suitPhysical.LINK_Parent);
                if (!itemLinked) {
                    SERVICE_Message.get().sendSystemMessage(MSG_MOVE_REJECTED, MessagePacket.Importance.MEDIUM, charRef);
                    logger().info("Unable to move the suit " + suitObject.getUid() + " to " + getUid() + " because the connect was rejected");
                    return false;
                }

                // Subclass hook whose boolean is the outcome of the enter request.
                return processSuitEntered(charObject, suitObject);
            });
        });
    }

    /**
     * Enterable slots report INVISIBLE whatever they contain.
     */
    @Override
    public SlotLockState getLockState() {
        return SlotLockState.INVISIBLE;
    }

    /**
     * Runs on the suit's SuitLeft event. It plays the exit sound at this slot's location before
     * letting the subclass react.
     */
    protected void onSuitLeft(UPObjectReference charRef, UPObjectReference suitRef) {
        SERVICE_Sound.get().playSoundEffect(this.getObjectReference(), SOUND_ExitSound, getCoreAspect().getLocation());

        processSuitLeft(charRef, suitRef);
    }

    /**
     * The radius that enter uses for its distance check; it defaults to 100.
     */
    public int getEnterDistance() {
        return FIELD_EnterDistance.get();
    }

    /**
     * Runs on the slot currently holding the suit when another slot wants it. It reads the
     * character's parent (its suit) read-only and fires LeaveForTransfer at it. It does nothing
     * when the character has no parent.
     */
    private void transfer(UPObjectReference charObjectRef) {
        UPObjectReference charParent = inReturningReadOnlyContext(charObjectRef, object -> object.getParentReference());
        if (charParent == null) return;

        // Send event to the SpaceSuitAspect
        fireEvent(charParent, SpaceSuitAspect.EVENTTYPE_LeaveForTransfer, charObjectRef);
    }

    /**
     * Collects items counted as bodies: those whose object is no longer simulated, plus suits
     * reporting dead or empty. Null link values in the map are skipped, and a new list is built on
     * each call.
     */
    public List<UPObjectReference> findBodies() {
        List<UPObjectReference> list = new ArrayList<>();
        for (ParentLinkReference<UPPhysicalCoreAspect> linkRef : LINK_Items.getTargets().values()) {
            if (linkRef == null) continue;

            UPObjectReference ref = linkRef.getAspectReference().getObjectReference();

            // An unsimulated object cannot be queried, so it counts as a body without a suit
            // check.
            if (!isSimulating(ref)) {
                list.add(ref);
            } else {
                boolean deadOrEmpty = inReturningReadOnlyContext(ref, obj -> obj.getAspect(SpaceSuitAspect.class).isDeadOrEmpty());
                if (deadOrEmpty) {
                    list.add(ref);
                }
            }
        }
        return list;
    }

    /**
     * Uses the same body test as findBodies. A suit not held here is logged and ignored, and a
     * living, occupied suit is left in place. The actual removal is left to the suit through
     * LeaveForBodyRemoval.
     */
    public void removeBody(UPObjectReference suitRef) {
        final Integer key = findKey(suitRef);
        if (key == null) {
            logger().warn("Attempted to call removeBody " + suitRef + " while not in slot");
            return;
        }

        boolean remove;
        if (!isSimulating(suitRef)) {
            remove = true;
        } else {
            boolean deadOrEmpty = inReturningReadOnlyContext(suitRef, obj -> obj.getAspect(SpaceSuitAspect.class).isDeadOrEmpty());
            if (deadOrEmpty) {
                remove = true;
            } else {
                remove = false;
            }
        }

        if (!remove) return;

        fireEvent(suitRef, SpaceSuitAspect.EVENTTYPE_LeaveForBodyRemoval);
    }

    /**
     * Calls super first to keep the base slot subscriptions, then adds the suit-left and transfer
     * handlers.
     */
    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();

        subscribeStatic(SpaceSuitAspect.EVENTTYPE_SuitLeft, HANDLER_SuitLeft);
        subscribeStatic(EVENTTYPE_DisconnectForTransfer, HANDLER_Transfer);
    }

    /**
     * Exposes the LINK_Items targets keyed by slot key; as findBodies shows, values may be null.
     */
    public Map<Integer, ParentLinkReference<UPPhysicalCoreAspect>> getSuitLinks() {
        return LINK_Items.getTargets();
    }

    /**
     * Restricts items in this slot to SpaceSuitAspect.
     */
    @Override
    protected Class<SpaceSuitAspect> getItemClass() {
        return SpaceSuitAspect.class;
    }


    ///////////////////////////
    // Abstract methods
    ///////////////////////////

    protected abstract boolean processSuitEntered(UPObject charObject, UPObject suitObject);

    /**
     * Called after the exit sound on every suit-left event.
     */
    protected abstract void processSuitLeft(UPObjectReference charRef, UPObjectReference suitRef);
}

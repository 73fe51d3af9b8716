/*
 * Lets an object anchor itself to another by welding onto it. A searching flag drives the flow:
 * input events turn it on or off, and while it is on, the first suitable collision creates an
 * anchor attachment object that welds this object to the other one, then the flag is cleared.
 * Starting anchor mode while a weld already exists releases the weld instead of searching. Every
 * change to the searching or connected state is followed by a call to
 * AnchoringService.updateAnchoringAspect, so the service sees the current state.
 */
package com.elvovel.voidspace.shared.aspects;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.aspects.AttachmentBaseAspect;
import com.elvovel.networking.framework.aspects.CollisionBaseAspect;
import com.elvovel.networking.framework.services.ColliderTypeService;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.CollisionData;
import com.elvovel.networking.framework.types.FrameworkDestructionCauses;
import com.elvovel.networking.framework.types.GraphicComponentDefinition;
import com.elvovel.networking.framework.types.InternalEventType1Args;
import com.elvovel.networking.framework.types.LinkReference;
import com.elvovel.networking.framework.types.NetworkEventType0Args;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler0Args;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler1Args;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler2Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler0Args;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.StaticEventHandler2Args;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.communication.packets.MessagePacket;
import com.elvovel.voidspace.shared.constructs.AnchorAttachmentConstruct;
import com.elvovel.voidspace.shared.services.AnchoringService;
import com.elvovel.voidspace.shared.services.MessageService;
import com.elvovel.voidspace.shared.services.ObjectPickupService;
import com.elvovel.voidspace.shared.services.TutorialService;
import com.elvovel.voidspace.shared.services.VoidspacePermissionService;

import java.util.ArrayList;
import java.util.List;

/**
 * Satisfies AnchoringService.IsAnchoring through isSearching, which reads FIELD_Searching.
 */
public class AnchoringAspect<T extends AnchoringAspect<T>> extends CollisionEffectBaseAspect<T> implements AnchoringService.IsAnchoring {

    private static final String ANIMATION_ATTACH = "Attach";
    protected static final float DEFAULT_SUIT_RADIUS = 5;

    public static final NetworkEventType0Args EVENTTYPE_InputStartAnchorMode = new NetworkEventType0Args();
    public static final NetworkEventType0Args EVENTTYPE_InputLeaveAnchorMode = new NetworkEventType0Args();
    public static final NetworkEventType0Args EVENTTYPE_InputToggleAnchorMode = new NetworkEventType0Args();

    public static final InternalEventType1Args<UPObjectReference> EVENTTYPE_Attached = new InternalEventType1Args<>();
    public static final InternalEventType1Args<UPObjectReference> EVENTTYPE_Detached = new InternalEventType1Args<>();

    private final StaticEventHandler0Args HANDLER_StartAnchorMode = new SimpleStaticEventHandler0Args(this, this::startAnchorMode);
    private final StaticEventHandler0Args HANDLER_LeaveAnchorMode = new SimpleStaticEventHandler0Args(this, this::leaveAnchorMode);
    private final StaticEventHandler0Args HANDLER_ToggleAnchorMode = new SimpleStaticEventHandler0Args(this, this::toggleAnchorMode);
    private final StaticEventHandler2Args<UPObjectReference, UPObjectReference> HANDLER_Entered = new SimpleStaticEventHandler2Args<>(this, this::entered);
    private final StaticEventHandler2Args<UPObjectReference, UPObjectReference> HANDLER_Left = new SimpleStaticEventHandler2Args<>(this, this::left);
    private final StaticEventHandler1Args<UPObjectReference> HANDLER_Attached = new SimpleStaticEventHandler1Args<>(this, this::onAttached);
    private final StaticEventHandler1Args<UPObjectReference> HANDLER_Detatched = new SimpleStaticEventHandler1Args<>(this, this::onDetached);

    private final StaticEventHandler0Args HANDLER_OnBeforeParentChangeAttachmentDisconnect =

            new SimpleStaticEventHandler0Args(this, this::onBeforeParentChangeAttachmentDisconnect);

    /**
     * Package-private so AnchoringGraphicComponent can watch its monitor; it is true only while
     * the object waits for a collision to anchor to.
     */
    final SimpleField<Boolean> FIELD_Searching = new SimpleField<>(this, Boolean.class, false, FieldValidators.notNull());
    /**
     * Set true once processCollision has created and connected a weld, and false whenever
     * disconnectAttachments runs from startAnchorMode or before a parent change.
     */
    private final SimpleField<Boolean> FIELD_Connected = new SimpleField<>(this, Boolean.class, false, FieldValidators.notNull());
    // This represents the momentum (m * v) diff that must be experienced by an object in order to disconnect from the anchor
    public final SimpleField<Float> FIELD_DisconnectMomentumDifference =
            new SimpleField<>(this, Float.class, 10000f,
                    FieldValidators.greaterOrEqualToZero());

    public final ServiceProvider<AnchoringService> SERVICE_Anchoring = ServiceProvider.forAspect(this, AnchoringService.class);
    public final ServiceProvider<ObjectPickupService> SERVICE_ObjectPickup = ServiceProvider.forAspect(this, ObjectPickupService.class);
    public final ServiceProvider<MessageService> SERVICE_Message = ServiceProvider.forAspect(this, MessageService.class);
    private final ServiceProvider<TutorialService> SERVICE_Tutorial = ServiceProvider.forAspect(this, TutorialService.class);
    private final ServiceProvider<ColliderTypeService> SERVICE_ColliderType = ServiceProvider.forAspect(this, ColliderTypeService.class);

    private final GraphicComponentDefinition<AnchoringGraphicComponent> GRAPHIC_Anchoring = new GraphicComponentDefinition<>(this, AnchoringGraphicComponent.class);

    public AnchoringAspect(Simulator simulator) {
        super(simulator);
    }

    /**
     * The Entered event from EnterableSlotAspect and the Left event from SpaceSuitAspect both end
     * up in entered, so entering or leaving a slot cancels any search in progress.
     */
    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();
        subscribeStatic(EVENTTYPE_InputStartAnchorMode, HANDLER_StartAnchorMode);
        subscribeStatic(EVENTTYPE_InputLeaveAnchorMode, HANDLER_LeaveAnchorMode);
        subscribeStatic(EVENTTYPE_InputToggleAnchorMode, HANDLER_ToggleAnchorMode);
        subscribeStatic(EnterableSlotAspect.EVENTTYPE_Entered, HANDLER_Entered);
        subscribeStatic(SpaceSuitAspect.EVENTTYPE_Left, HANDLER_Left);
        subscribeStatic(EVENTTYPE_Attached, HANDLER_Attached);
        subscribeStatic(EVENTTYPE_Detached, HANDLER_Detatched);
        subscribeStatic(UPPhysicalCoreAspect.EVENTTYPE_OnBeforeParentChangeAttachmentDisconnect, HANDLER_OnBeforeParentChangeAttachmentDisconnect);
    }

    /**
     * Pushes the initial field values to the anchoring service as soon as the aspect becomes
     * active.
     */
    @Override
    protected void onActivation() {
        super.onActivation();
        SERVICE_Anchoring.get().updateAnchoringAspect(this);
    }

    private void onDetached(UPObjectReference objectRef) {
        SERVICE_Message.get().sendSystemMessage("Detached", MessagePacket.Importance.MEDIUM, getReference());
    }

    private void onAttached(UPObjectReference objectRef) {
        SERVICE_Message.get().sendSystemMessage("Attached", MessagePacket.Importance.MEDIUM, getReference());
    }

    /**
     * Acts as "release" when something is attached. If one or more weld attachments exist, they
     * are all removed, FIELD_Connected becomes false and searching stays off. Only when nothing
     * was attached does searching begin and the "Searching for anchor" message go out. A second
     * call while searching does nothing.
     */
    public void startAnchorMode() {
        if (FIELD_Searching.get())
            return;

        //If we are already connected, disconnect everything
        boolean foundAny = disconnectAttachments();
        if (foundAny) {
            FIELD_Connected.set(false);
        } else {
            FIELD_Searching.set(true);
        }

        if (!foundAny) {
            SERVICE_Message.get().sendSystemMessage("Searching for anchor", MessagePacket.Importance.MEDIUM, getReference());
        }

        SERVICE_Anchoring.get().updateAnchoringAspect(this);

        SERVICE_Tutorial.get().triggerObjective("anchor:on", getReference());

        if (getObject().hasAspect(SpaceSuitAspect.class)) {
//            This handles the case where we're beginning to search for an anchor point
//            while already entangled with an object (we want to call processCollision on that object)
            checkAlreadyExistingInitialCollision();
        }
    }

    /**
     * Looks for objects of collider type "SHIP" within 15 units of this object's location. It
     * skips this object itself and any object that has an aspect derived from CollisionBaseAspect,
     * then anchors to the first match.
     */
    private void checkAlreadyExistingInitialCollision() {
        UPVector location = getCoreAspect().getLocation();

        List<UPObjectReference> objects = new ArrayList<>();

        float radius = 15f;
        SERVICE_ColliderType.get().iterateObjectsInRadius(location, radius, "SHIP", ref -> {
            if (getObjectReference().equals(ref)) {
                return;
            }
            if (hasAspectForSuperclass(ref, CollisionBaseAspect.class)) {
                return;
            }
            objects.add(ref);
        });

        if (objects.isEmpty()) {
            return;
        }

        // Passing null collision data and a null collider works because processCollision reads
        // neither argument.
        processCollision(objects.get(0), null, null);
    }

    /**
     * Only clears searching; existing welds stay in place, so a connected anchor is not released
     * here.
     */
    public void leaveAnchorMode() {
        FIELD_Searching.set(false);
        SERVICE_Anchoring.get().updateAnchoringAspect(this);
        SERVICE_Tutorial.get().triggerObjective("anchor:off", getReference());
    }

    /**
     * Called once for each weld that disconnectAttachments destroys. The attach animation is
     * stopped on the top parent every time, but the Detached event and the menu rebuild happen
     * only when the anchored object is still simulating.
     */
    public void onDisconnect(UPObjectReference anchored) {
        SERVICE_Anchoring.get().updateAnchoringAspect(this);
        fireEvent(getCoreAspect().getTopParentObject(), AnimationManagerAspect.EVENTTYPE_StopAnimation, ANIMATION_ATTACH);
        if (isSimulating(anchored)) {
            fireEvent(EVENTTYPE_Detached, anchored);
            fireEvent(anchored, SelectableAspect.EVENTTYPE_RebuildMenu);
        }
    }

    /**
     * Chooses the branch by searching state alone, so while attached and not searching, a toggle
     * calls startAnchorMode, which releases the weld.
     */
    public void toggleAnchorMode() {
        if (FIELD_Searching.get()) {
            leaveAnchorMode();
        } else {
            startAnchorMode();
        }
    }

    @Override
    public boolean isSearching() {
        return FIELD_Searching.get();
    }

    /**
     * Before the parent changes, releases every anchor weld and then picks up the objects that
     * were welded. Side B of each weld has to be read first, because disconnectAttachments
     * destroys the weld aspects. The pickups run with internal permissions and a validator that
     * does nothing.
     */
    private void onBeforeParentChangeAttachmentDisconnect() {
        UPPhysicalCoreAspect physical = getObject().getAspect(UPPhysicalCoreAspect.class);
        List<UPObjectReference> objectsForPickup = new ArrayList<>();
        for (LinkReference<AttachmentBaseAspect> link : physical.LINK_Attachments.getTargets()) {
            if (!isSimulating(link.getAspectReference()))
                continue;
            //Find the object on the other side of the attachment link's weld aspect
            UPObjectReference sideBRef = inReturningReadOnlyContext(link.getAspectReference(), aspect -> {
                if (aspect instanceof BreakingWeldAttachmentAspect && isSimulating(aspect.getSideB())) {
                    return aspect.getSideB().getObjectReference();
                }
                return null;
            });
            objectsForPickup.add(sideBRef);
        }
        disconnectAttachments();
        FIELD_Connected.set(false);
        VoidspacePermissionService.withInternalPermissions(this, () -> {
            for (UPObjectReference ref : objectsForPickup) {
                SERVICE_ObjectPickup.get().pickup(getObjectReference(), ref, validator -> {
                    // Don't validate
                });
            }
        });
    }

    /**
     * Cancels the search, stops the attach animation on the top parent and refreshes the anchoring
     * state for the character who entered or left.
     */
    private void entered(UPObjectReference charRef, UPObjectReference ignored) {
        FIELD_Searching.set(false);
        //Stop the attach animation on the top parent object
        fireEvent(getCoreAspect().getTopParentObject(), AnimationManagerAspect.EVENTTYPE_StopAnimation, ANIMATION_ATTACH);
        SERVICE_Anchoring.get().updateAnchoringAspectForCharacter(this, charRef);
    }

    private void left(UPObjectReference charRef, UPObjectReference ignored) {
        entered(charRef, ignored);
    }

    /**
     * Does nothing unless searching. The other object must have no parent, and both objects need a
     * physics body. The weld stores the other body's position in this body's local frame, scaled
     * by box2dInvFactor, together with the rotation difference. For example, if the other object
     * is at 90 and this one at 30, the stored offset is 60.
     */
    @Override
    protected void processCollision(UPObjectReference otherRef, CollisionData collisionData, CollisionBaseAspect.Collider collider) {
        if (!FIELD_Searching.get())
            return;

        inContext(otherRef, other -> {
            boolean hasParent = other.getCoreAspect().hasParent();
            if (hasParent) return;

            Body myBody = getCoreAspect().getBody();
            Body otherBody = other.getCoreAspect().getBody();

            if (myBody == null || otherBody == null) return;

            // getLocalPoint works in Box2D body units, and the scale factor converts the point
            // back to the framework's coordinates before it is stored as a UPVector.
            Vector2 localPoint = myBody.getLocalPoint(otherBody.getPosition()).scl(FrameworkSettings.box2dInvFactor);

            float otherRotation = other.getCoreAspect().getRotation();
            float myRotation = getCoreAspect().getRotation();
            logger().info("Anchoring to " + otherRef);
            // The construct is placed at this object's location and takes the current disconnect
            // momentum threshold, so later changes to the field affect only anchors created
            // afterwards.
            UPObjectReference attachmentObjectRef =
                    createObject(new AnchorAttachmentConstruct(
                            getCoreAspect().getLocation(),
                            FIELD_DisconnectMomentumDifference.get()
                    ));
            String[] errorMessage = {""};
            inContext(getAspect(attachmentObjectRef, BreakingWeldAttachmentAspect.class), attachment -> {
                attachment.FIELD_AttachmentLocationSideA.set(UPUtils.toUPVector(localPoint));
                attachment.FIELD_AttachmentRotationOffset.set(otherRotation - myRotation);
                // Side A is always this object and side B the collided object;
                // disconnectAttachments and onBeforeParentChangeAttachmentDisconnect depend on
                // this order when they read getSideB.
                attachment.connect(getObjectReference(), otherRef);

                fireEvent(AnchoringAspect.EVENTTYPE_Attached, otherRef);
                fireEvent(otherRef, SelectableAspect.EVENTTYPE_RebuildMenu);
            });

            FIELD_Connected.set(true);
            SERVICE_Tutorial.get().triggerObjective("anchor:anchored", getReference());
            // Clearing the search right after connecting means later collisions are ignored, so
            // each search creates at most one anchor.
            leaveAnchorMode();

            fireEvent(getCoreAspect().getTopParentObject(), AnimationManagerAspect.EVENTTYPE_StartAnimation, getObjectReference(), ANIMATION_ATTACH);
        });
    }

    /**
     * Destroys every simulating BreakingWeldAttachmentAspect linked to this object and reports
     * whether there was at least one. Side B is read before disconnect and destroySelf, because it
     * is needed afterwards for onDisconnect.
     */
    private boolean disconnectAttachments() {
        UPPhysicalCoreAspect physical = getCoreAspect();
        boolean foundAny = false;
        for (LinkReference<AttachmentBaseAspect> link : physical.LINK_Attachments.getTargets()) {
            if (!isSimulating(link.aspectReference))
                continue;
            // The |= on a boolean result runs the context call for every link, so no later link is
            // skipped once one weld has been found.
            foundAny |= inReturningContext(link.getAspectReference(), aspect -> {
                if (aspect instanceof BreakingWeldAttachmentAspect) {
                    UPObjectReference sideBRef = isSimulating(aspect.getSideB()) ? aspect.getSideB().getObjectReference() : null;
                    ((BreakingWeldAttachmentAspect) aspect).disconnect();
                    aspect.destroySelf(FrameworkDestructionCauses.ATTACHMENT_BROKEN);
                    onDisconnect(sideBRef);
                    return true;
                } else {
                    return false;
                }
            });
        }
        return foundAny;
    }

    /**
     * On clients the replicated fields arrive without going through the server-side setters, so
     * the anchoring service is refreshed here as well.
     */
    @Override
    protected void onFieldsSetOnClient() {
        SERVICE_Anchoring.get().updateAnchoringAspect(this);
    }
}

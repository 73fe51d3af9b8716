/*
 * Joins two physical objects through an attachment object: the attachment's own body is welded to
 * side A, and the subclass joins side A to side B in setupJoint. Both side links share one change
 * handler; when both are connected it runs onConnected, builds the joints and fires
 * AttachedSuccessfully, and unlinking either side disconnects the other and then destroys the
 * attachment. Destruction of a side object informs the surviving side and destroys the attachment.
 * A body update on one side makes the other side refresh from its body at most once per tick,
 * tracked by two tick caches. ownJoint and the settingUpJoint guard are shared by setup and
 * teardown.
 */
package com.elvovel.networking.framework.aspects;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.joints.WeldJointDef;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.SimpleLinkChangeAdapter;
import com.elvovel.networking.framework.SimpleLinkChangeHandler;
import com.elvovel.networking.framework.services.AttachmentService;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.DestructionCause;
import com.elvovel.networking.framework.types.DirectLinkReference;
import com.elvovel.networking.framework.types.FrameworkDestructionCauses;
import com.elvovel.networking.framework.types.InternalEventType2Args;
import com.elvovel.networking.framework.types.LinkReference;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.SingleDirectLink;
import com.elvovel.networking.framework.types.SingleTickCache;
import com.elvovel.networking.framework.types.StaticEventHandler2Args;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;

public abstract class AttachmentBaseAspect<T extends AttachmentBaseAspect<T>>
        extends UPAspect<T> implements BodyAwareAspect {

    /**
     * Fired on the surviving side's object when the other side is destroyed, with the survivor's
     * link first and the destroyed side's link second.
     */
    public static final InternalEventType2Args<DirectLinkReference, DirectLinkReference> EVENTTYPE_AttachedObjectDestroyed = new InternalEventType2Args<>();
    /**
     * Fired on this attachment once both sides are linked and the joints are set up, carrying the
     * side A and side B links.
     */
    public static final InternalEventType2Args<DirectLinkReference, DirectLinkReference> EVENTTYPE_AttachedSuccessfully = new InternalEventType2Args<>();

    /**
     * Weld between this attachment's own body and side A's body; null until setupJoints creates
     * it, and reset to null by destroyJoints.
     */
    private Joint ownJoint;

    /**
     * Neither location field nor the rotation offset is read in this class; the validators reject
     * null (and NaN for the offset), and both locations start at the zero vector.
     */
    public final SimpleField<UPVector> FIELD_AttachmentLocationSideA = new SimpleField<>(this, UPVector.class, UPVector.ZERO_VECTOR, FieldValidators.notNull(UPVector.class));
    public final SimpleField<UPVector> FIELD_AttachmentLocationSideB = new SimpleField<>(this, UPVector.class, UPVector.ZERO_VECTOR, FieldValidators.notNull(UPVector.class));
    public final SimpleField<Float> FIELD_AttachmentRotationOffset = new SimpleField<>(this, Float.class,0f, FieldValidators.notNullOrNaN_Float());

    /**
     * Used by setupJoints to report each finished setup to the AttachmentService.
     */
    private final ServiceProvider<AttachmentService> SERVICE_Attachment = ServiceProvider.forAspect(this, AttachmentService.class);

    /**
     * Shared by both side links, so each callback runs for a change on either side and has to
     * inspect both links itself.
     */
    private final SimpleLinkChangeHandler<UPPhysicalCoreAspect> linkChangeHandler = new SimpleLinkChangeAdapter<UPPhysicalCoreAspect>() {
        @Override
        public boolean approveUnlink(LinkReference<UPPhysicalCoreAspect> targetAspect) {
            // Unlinking either side is allowed only if the subclass approves.
            return approveDisconnect();
        }

        @Override
        public void postLink(LinkReference<UPPhysicalCoreAspect> targetAspect) {
            // We only care if both sides are linked so we know we have a valid and full connection
            if (!LINK_SideA.isConnected() || !LINK_SideB.isConnected()) return;

            UPAspectReference<UPPhysicalCoreAspect> physicalSideA = LINK_SideA.getTargetAspectRef();
            UPAspectReference<UPPhysicalCoreAspect> physicalSideB = LINK_SideB.getTargetAspectRef();

            // The subclass hook runs before any joint exists.
            onConnected(physicalSideA, physicalSideB);

            // Unlike the public setupJoints, this path does not check that both sides are
            // simulating.
            setupJoints(physicalSideA, physicalSideB);

            // Fired only after the joints are set up.
            fireEvent(EVENTTYPE_AttachedSuccessfully, LINK_SideA.getTarget(), LINK_SideB.getTarget());
        }

        @Override
        public void postUnlink(LinkReference<UPPhysicalCoreAspect> targetAspect) {
            // Look for a non-null side
            DirectLinkReference<?> sideA = LINK_SideA.getTarget();
            DirectLinkReference<?> sideB = LINK_SideB.getTarget();
            // Only one remaining side is disconnected per call; the attachment destroys itself
            // through onDisconnected only when a call finds both targets already null.
            if (sideA != null) {
                LINK_SideA.disconnect();
            } else if (sideB != null) {
                LINK_SideB.disconnect();
            } else {
                onDisconnected();
            }
        }
    };
    /**
     * Declared after the handler that reads them; this works because the handler touches these
     * fields only when it is called, not at construction.
     */
    protected final SingleDirectLink<AttachmentBaseAspect<T>, UPPhysicalCoreAspect> LINK_SideA = new SingleDirectLink<>(this, linkChangeHandler);
    protected final SingleDirectLink<AttachmentBaseAspect<T>, UPPhysicalCoreAspect> LINK_SideB = new SingleDirectLink<>(this, linkChangeHandler);

    /**
     * This is used to determine whether we should call the updateFromBody() method when a body has been updated. It's important because
     * having all objects on both sides call that when they are both updated will result in an endless loop. So in order to prevent that,
     * we set this CACHE, to determine whether this is the first side to respond to a body update, or the second -- after which we don't
     * call the updateFromBody() callback
     */
    private final SingleTickCache<Boolean> CACHE_BodyAUpdated = new SingleTickCache<>(this);
    private final SingleTickCache<Boolean> CACHE_BodyBUpdated = new SingleTickCache<>(this);

    /**
     * Subscribed in subscribeStaticEventHandlers to UPPhysicalCoreAspect's before-destruction
     * event.
     */
    public final StaticEventHandler2Args<UPObjectReference, DestructionCause> HANDLER_OnSideDestruction = new StaticEventHandler2Args<UPObjectReference, DestructionCause>(this) {
        @Override
        public void call(UPObjectReference object, DestructionCause cause) {
            // Ignores the destruction event of this attachment's own object.
            if (object.equals(getObjectReference())) return;

            DirectLinkReference<?> linkA = LINK_SideA.getTarget();
            DirectLinkReference<?> linkB = LINK_SideB.getTarget();
            // The other side is informed only while both links are still set.
            if (linkA != null && linkB != null) {
                if (linkA.aspectReference.getObjectReference().equals(object)) {
                    // Side A is destroyed, inform Side B
                    fireEvent(linkB.aspectReference.getObjectReference(), EVENTTYPE_AttachedObjectDestroyed, linkB, linkA);
                }
                if (linkB.aspectReference.getObjectReference().equals(object)) {
                    // Side B is destroyed, inform Side A
                    fireEvent(linkA.aspectReference.getObjectReference(), EVENTTYPE_AttachedObjectDestroyed, linkA, linkB);
                }
            }

            // Reached on every call for another object, whether or not both links were set.
            destroySelf(FrameworkDestructionCauses.ATTACHMENT_BROKEN);
        }
    };

    /**
     * Re-entry guard for the private setupJoints; true only while a setup is running.
     */
    private boolean settingUpJoint = false;

    public AttachmentBaseAspect(Simulator simulator) {
        super(simulator);
    }

    /**
     * Given the object ref of one side of the attachment, returns the aspect of the other side, or null if
     * the ref is not one of the two connected sides
     */
    public UPAspectReference<UPPhysicalCoreAspect> getOtherSide(UPObjectReference ref) {
        UPAspectReference<UPPhysicalCoreAspect> sideA = getSideA();
        UPAspectReference<UPPhysicalCoreAspect> sideB = getSideB();

        // Example: if ref is side A's object, side B is returned; if both sides were the same
        // object, side B would be returned because A is checked first.
        if (sideA == null || sideB == null || ref == null) return null;

        if (ref.equals(sideA.getObjectReference())) return sideB;
        if (ref.equals(sideB.getObjectReference())) return sideA;

        return null;
    }

    /**
     * Always tears down before rebuilding, so a call while the sides are not both connected and
     * simulating leaves no joint at all.
     */
    public void resetJoints() {
        destroyJoints();
        setupJoints();
    }

    @Override
    public void afterBodyUpdate(Body body) {
        // The joints are rebuilt against whatever body the core aspect now holds.
        resetJoints();
    }

    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();
        // Keeps the parent's subscriptions and adds the side-destruction handler.
        subscribeStatic(UPPhysicalCoreAspect.EVENTTYPE_OnBeforeDestruction, HANDLER_OnSideDestruction);
    }

    public void onBodyUpdate(UPObjectReference objectReference) {
        // The argument is compared with these targets, so an object that is neither side changes
        // nothing.
        UPObjectReference sideATarget = LINK_SideA.getTargetObjectRef();
        UPObjectReference sideBTarget = LINK_SideB.getTargetObjectRef();
        // We only care if both sides are linked, otherwise we probably have an invalid state
        if (sideATarget == null || sideBTarget == null)
            return;

        // Example: A updates first, so both flags are set and B's core runs updateFromBody; if
        // that makes B report back here, the A flag is already set, so the second branch stops and
        // the loop ends.
        if (objectReference.equals(sideATarget)) {
            // Side A has an updated body
            CACHE_BodyAUpdated.set(true);

            // We don't update side B if we have already updated it for this tick
            if (!CACHE_BodyBUpdated.isSet()) {
                CACHE_BodyBUpdated.set(true);
                // We want to send its updated info to listening objects
                if (isSimulating(sideBTarget))
                    inContext(sideBTarget, sideB -> sideB.getCoreAspect().updateFromBody());
            }
        } else if (objectReference.equals(sideBTarget)) {
            // Side B has an updated body
            CACHE_BodyBUpdated.set(true);

            // We don't update side A if we have already updated it for this tick
            if (!CACHE_BodyAUpdated.isSet()) {
                CACHE_BodyAUpdated.set(true);
                // We want to send its updated info to listening objects
                if (isSimulating(sideATarget))
                    inContext(sideATarget, sideA -> sideA.getCoreAspect().updateFromBody());
            }
        }
    }

    public void destroyJoints() {
        logger().debug("Destroying joint on " + getUid());
        // The joint list is logged only when a core aspect and its body exist.
        if (getCoreAspect() != null && getCoreAspect().getBody() != null) {
            logger().debug("Pre-destroy Joints on own body: " + getCoreAspect().getBody().getJointList());
        }
        // ownJoint is cleared even when destroyJoint skipped it, so the next setup creates a fresh
        // weld.
        destroyJoint(ownJoint);
        ownJoint = null;
    }

    protected void destroyJoint(Joint joint) {
        if (joint == null) return;
        // A joint with a null body reference is left alone instead of being passed to the physics
        // world.
        if (joint.getBodyA() == null || joint.getBodyB() == null) return;

        getPhysicsWorld().destroyJoint(joint);
    }

    @Override
    protected void onActivation() {
        // Joints are built here only if both sides are already connected and simulating; otherwise
        // postLink builds them once the second side links.
        setupJoints();
    }

    public void setupJoints() {
        // Both sides must be connected and simulating
        if (!LINK_SideA.isConnected() || !LINK_SideB.isConnected()) return;

        UPAspectReference<UPPhysicalCoreAspect> physicalSideA = LINK_SideA.getTargetAspectRef();
        UPAspectReference<UPPhysicalCoreAspect> physicalSideB = LINK_SideB.getTargetAspectRef();

        if (!isSimulating(physicalSideA) || !isSimulating(physicalSideB)) return;

        setupJoints(physicalSideA, physicalSideB);
    }

    public UPAspectReference<UPPhysicalCoreAspect> getSideA() {
        DirectLinkReference<UPPhysicalCoreAspect> target = LINK_SideA.getTarget();
        if (target == null) return null;
        return target.aspectReference;
    }

    public UPAspectReference<UPPhysicalCoreAspect> getSideB() {
        DirectLinkReference<UPPhysicalCoreAspect> target = LINK_SideB.getTarget();
        if (target == null) return null;
        return target.aspectReference;
    }

    private void setupJoints(UPAspectReference<UPPhysicalCoreAspect> physicalSideARef, UPAspectReference<UPPhysicalCoreAspect> physicalSideBRef) {
        // Returns at once on re-entry; the finally block clears the flag even if joint creation
        // throws.
        if (settingUpJoint) return;
        settingUpJoint = true;
        try {
            // The own weld is created only when none exists, but every pass that gets past the
            // guard still runs setupJoint and notifies the service.
            if (ownJoint == null) {
                // Side A is only read here; the only state written is this attachment's own joint
                // reference.
                inReadOnlyContext(physicalSideARef, physicalA -> {
                    WeldJointDef jointDef = new WeldJointDef();
                    jointDef.bodyA = getCoreAspect().getOrInitializeBody();
                    jointDef.bodyB = physicalA.getOrInitializeBody();
                    // collideConnected set to false stops the two welded bodies from colliding
                    // with each other.
                    jointDef.collideConnected = false;

                    logger().debug("Setting up attachment->body joint for attachment " + getUid() + " to " + physicalSideARef.getUid());

                    logger().debug("Pre-setup Joints attachment-body: " + jointDef.bodyA.getJointList());
                    logger().debug("Pre-setup Joints object-body: " + jointDef.bodyB.getJointList());

                    ownJoint = getPhysicsWorld().createJoint(jointDef);
                });
            }
            setupJoint(physicalSideARef, physicalSideBRef);

            // Reported after both the own weld and the subclass joint are set up.
            SERVICE_Attachment.get().onAttachmentCreated(getReference(), physicalSideARef.getObjectReference(), physicalSideBRef.getObjectReference());
        } finally {
            settingUpJoint = false;
        }
    }

    /**
     * Called from postLink before any joint is set up.
     */
    protected abstract void onConnected(UPAspectReference<UPPhysicalCoreAspect> physicalSideA, UPAspectReference<UPPhysicalCoreAspect> physicalSideB);

    /**
     * Default reaction once both links are empty; subclasses may override it.
     */
    protected void onDisconnected() {
        destroySelf(FrameworkDestructionCauses.ATTACHMENT_BROKEN);
    }

    /**
     * Its result decides whether either side may unlink.
     */
    protected abstract boolean approveDisconnect();

    /**
     * Receives both sides after the weld to side A exists, on every setup pass.
     */
    protected abstract void setupJoint(UPAspectReference<UPPhysicalCoreAspect> physicalSideA, UPAspectReference<UPPhysicalCoreAspect> physicalSideB);

    @Override
    protected synchronized void onClear() {
        // Parent cleanup runs before the joints are destroyed.
        super.onClear();

        destroyJoints();
    }
}

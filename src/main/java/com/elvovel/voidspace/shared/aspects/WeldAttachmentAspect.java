package com.elvovel.voidspace.shared.aspects;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.JointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.physics.box2d.joints.WeldJointDef;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.DevException;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.aspects.AttachmentBaseAspect;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;

/**
 * This aspect allows 2 objects with the UPPhysicalCoreAspect to be attached to each other, automatically updating their
 * positions and rotations when the other move/rotate.
 * <br>NOTE: this aspect does not perform any kind of attachment validation at the moment.
 */
public class WeldAttachmentAspect<T extends WeldAttachmentAspect<T>> extends AttachmentBaseAspect<T> {
    /**
     * Null until setupJoint builds it, and setupJoint returns early while it is set, so each
     * attachment owns at most one joint; destroyJoints clears it again.
     */
    protected Joint connectionJoint;
    /**
     * Only read for weld joints. When true, the weld keeps the default stiffness settings instead
     * of the 5 Hz spring set up in setupJoint.
     */
    private final SimpleField<Boolean> FIELD_FixJoint = new SimpleField<>(this, Boolean.class, false, FieldValidators.notNull());
    /**
     * Any value other than WELD produces a revolute joint.
     */
    public final SimpleField<JointType> FIELD_JointType = new SimpleField<>(this, JointType.class, JointType.WELD, FieldValidators.notNull());

    public WeldAttachmentAspect(Simulator simulator) {
        super(simulator);
    }

    public enum JointType {WELD, REVOLUTE}

    /**
     * Connects the two specified objects together by this attachment.
     * The attachment point on each of the objects will be kept in its original position (where the other object is usually relative to),
     * even if the object itself changes its location.
     */
    public void connect(UPObjectReference sideA, UPObjectReference sideB) {
        if (sideA == null) throw new IllegalArgumentException("Side 'A' can not be null");
        if (sideB == null) throw new IllegalArgumentException("Side 'B' can not be null");

        //Do the initial connection setup
        UPAspectReference<UPPhysicalCoreAspect> physicalSideARef = getAspect(sideA, UPPhysicalCoreAspect.class);
        UPAspectReference<UPPhysicalCoreAspect> physicalSideBRef = getAspect(sideB, UPPhysicalCoreAspect.class);

        // Side A is linked before side B. A failure on A stops before B is tried, but a failure on
        // B leaves A's link already connected.
        try (UPPhysicalCoreAspect physicalSideA = enterContext(physicalSideARef)) {
            boolean connectOk = physicalSideA.LINK_Attachments.connect(LINK_SideA);
            if (!connectOk)
                throw new DevException("Unable to attach side A");
        }
        try (UPPhysicalCoreAspect physicalSideB = enterContext(physicalSideBRef)) {
            boolean connectOk = physicalSideB.LINK_Attachments.connect(LINK_SideB);
            if (!connectOk)
                throw new DevException("Unable to attach side B");
        }
    }

    /**
     * Connects the two specified objects together by this attachment, at the specified absolute location in the universe coordinates.
     *
     * @param sideA           The A side object to connect to
     * @param sideB           The B side object to connect to
     * @param connectionPoint The location in the universe to connect the two objects at
     */
    public void connectAbsolute(UPObjectReference sideA, UPObjectReference sideB, UPVector connectionPoint) {
        //First calculate the relative position for each side
        Float rotationA = inReturningReadOnlyContext(sideA, aspect -> aspect.getCoreAspect().getRotation());
        Float rotationB = inReturningReadOnlyContext(sideB, aspect -> aspect.getCoreAspect().getRotation());
        // Offsets from each object's centre to the connection point, still in universe axes.
        UPVector positionA = connectionPoint.subtract(inReturningReadOnlyContext(sideA, aspect -> aspect.getCoreAspect().getLocation()));
        UPVector positionB = connectionPoint.subtract(inReturningReadOnlyContext(sideB, aspect -> aspect.getCoreAspect().getLocation()));

        //Now set all positions
        FIELD_AttachmentLocationSideA.set(positionA.rotateDeg(-rotationA));
        // Rotating by the negative rotation stores the offset in the object's own frame. For
        // example, a point 10 units along +x from an object rotated 90° is stored as (0, -10).
        FIELD_AttachmentLocationSideB.set(positionB.rotateDeg(-rotationB));
        // This is B's rotation relative to A at the moment of connecting; for example A at 90° and
        // B at 120° gives 30°. setupJoint reads these three fields, so they are set before
        // connect.
        FIELD_AttachmentRotationOffset.set(rotationB - rotationA);

        //Connect now that everything is set
        connect(sideA, sideB);
    }

    /**
     * Disconnects this attachment, leaving the attached objects to move around as though the attachment never existed.
     */
    public void disconnect() {
        // A's link is disconnected before B's.
        LINK_SideA.disconnect();
        LINK_SideB.disconnect();
    }

    @Override
    protected boolean approveDisconnect() {
        //TODO: Should a condition be added that prevents disconnection based on objects on the ships?
        return true;
    }

    @Override
    protected void setupJoint(final UPAspectReference<UPPhysicalCoreAspect> physicalSideARef, final UPAspectReference<UPPhysicalCoreAspect> physicalSideBRef) {
        //Create the joint now that we've got all that stuff squared away
        if (connectionJoint != null) return;

        // Both sides are held in read-only contexts while the joint is built. Their bodies are
        // created on demand if they do not exist yet.
        inReadOnlyContext(physicalSideARef, (physicalSideA) -> {
            inReadOnlyContext(physicalSideBRef, (physicalSideB) -> {
                Body bodyA = physicalSideA.getOrInitializeBody();
                Body bodyB = physicalSideB.getOrInitializeBody();
                JointDef jointDef;
                JointType jointType = FIELD_JointType.get();

                if (jointType == JointType.WELD) {
                    WeldJointDef weldJointDef = new WeldJointDef();
                    jointDef = weldJointDef;

                    // Keeps the two welded bodies from colliding with each other.
                    weldJointDef.collideConnected = false;
                    // A dampingRatio of 1 is critical damping, so the spring settles without
                    // oscillating.
                    if (!FIELD_FixJoint.get()) {
                        weldJointDef.frequencyHz = 5; //Connection "softness" of the weld
                        weldJointDef.dampingRatio = 1;
                    }
                    UPUtils.setVector2(weldJointDef.localAnchorA, FIELD_AttachmentLocationSideA.get());
                    UPUtils.setVector2(weldJointDef.localAnchorB, FIELD_AttachmentLocationSideB.get());
                    weldJointDef.localAnchorA.scl(FrameworkSettings.box2dFactor); //Convert the anchor points to meters
                    weldJointDef.localAnchorB.scl(FrameworkSettings.box2dFactor);
                    final float rotationOffset = FIELD_AttachmentRotationOffset.get();
                    weldJointDef.referenceAngle = UPMath.toRadians(rotationOffset); //Make sure the joint also takes the rotation offset into account
                } else {
                    RevoluteJointDef revoluteJointDef = new RevoluteJointDef();
                    jointDef = revoluteJointDef;

                    // Keeps the two pinned bodies from colliding with each other.
                    revoluteJointDef.collideConnected = false;
                    UPUtils.setVector2(revoluteJointDef.localAnchorA, FIELD_AttachmentLocationSideA.get());
                    UPUtils.setVector2(revoluteJointDef.localAnchorB, FIELD_AttachmentLocationSideB.get());
                    revoluteJointDef.localAnchorA.scl(FrameworkSettings.box2dFactor); //Convert the anchor points to meters
                    revoluteJointDef.localAnchorB.scl(FrameworkSettings.box2dFactor);
                    final float rotationOffset = FIELD_AttachmentRotationOffset.get();
                    revoluteJointDef.referenceAngle = UPMath.toRadians(rotationOffset); //Make sure the joint also takes the rotation offset into account
                }
                jointDef.bodyA = bodyA;
                jointDef.bodyB = bodyB;

                logger().debug("Setting up joint for attachment " + this.getUid() + " between " + physicalSideARef.getUid() + " and " + physicalSideBRef.getUid());
                logger().debug("Pre-setup Joints bodyA: " + jointDef.bodyA.getJointList());
                logger().debug("Pre-setup Joints bodyB: " + jointDef.bodyB.getJointList());
                // Kept so destroyJoints can remove it from the world later.
                connectionJoint = getPhysicsWorld().createJoint(jointDef);
            });
        });
    }

    @Override
    protected void onConnected(UPAspectReference<UPPhysicalCoreAspect> physicalSideARef, UPAspectReference<UPPhysicalCoreAspect> physicalSideBRef) {
    }

    @Override
    public void destroyJoints() {
        // Base-class joints are destroyed before this aspect's own joint.
        super.destroyJoints();

        destroyJoint(connectionJoint);
        // Clearing the field lets a later setupJoint build a new joint instead of returning early.
        connectionJoint = null;
    }

}

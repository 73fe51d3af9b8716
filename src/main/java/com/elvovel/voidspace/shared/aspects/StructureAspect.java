/*
 * Lets a simulated structure join other structures by matching connector markers on the sprites of
 * both objects and creating a weld attachment object at the meeting point. On construction it
 * fires delayed events whose handlers scan nearby objects and connect wherever a compatible pair
 * of markers lines up within tolerance. On the client it adds Station Dashboard, Weld and Un-Weld
 * items to the build menu. The weld events look for candidate marker pairs, then move and rotate
 * this object so the pair nearest the player coincides before connecting. The un-weld events
 * destroy every attachment to the attached object nearest the player.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.html5engine.shared.abstractFramework.Marker;
import com.elvovel.html5engine.shared.abstractFramework.MarkerVector;
import com.elvovel.html5engine.shared.abstractFramework.SpriteType;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.SelectionMenuBuilder;
import com.elvovel.networking.framework.aspects.AttachmentBaseAspect;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.services.ColliderTypeService;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.AspectRequirement;
import com.elvovel.networking.framework.types.DelayedInternalEventType;
import com.elvovel.networking.framework.types.DirectLinkReference;
import com.elvovel.networking.framework.types.FrameworkDestructionCauses;
import com.elvovel.networking.framework.types.NetworkEventType1Args;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler0Args;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler1Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler0Args;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.constructs.StructureAttachmentConstruct;
import com.elvovel.voidspace.shared.services.MessageService;
import com.elvovel.voidspace.shared.services.StationService;
import com.elvovel.voidspace.shared.services.building.ConnectorMarker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StructureAspect extends UPAspect<StructureAspect> {

    /**
     * Tolerances for the Weld menu search: candidate markers may be up to 40 units apart and
     * differ by up to 20 degrees from facing each other, because the object is moved into place
     * afterwards.
     */
    public static final float NEARBY_DIST_TOLERANCE = 40;
    public static final float NEARBY_ANGLE_TOLERANCE = 20;

    /**
     * Tolerances for the automatic snap on construction: markers must already nearly coincide,
     * since nothing is moved before connecting.
     */
    public static final float TOUCHING_DIST_TOLERANCE = 0.1f;
    public static final float TOUCHING_ANGLE_TOLERANCE = 5;

    /**
     * Fired on construction when FIELD_AutoAssembleOnCreation is set, and handled by
     * connectToCloseObjects(true).
     */
    public static final DelayedInternalEventType EVENTTYPE_AutoConnect = new DelayedInternalEventType();

    /**
     * Fired on construction when FIELD_Snap is set, and handled by connectToCloseObjects() with
     * the touching tolerances.
     */
    public static final DelayedInternalEventType EVENTTYPE_Connect = new DelayedInternalEventType();

    /**
     * The argument is the player's controlled object. Its location picks which candidate
     * connection is used.
     */
    public static final NetworkEventType1Args<UPObjectReference> EVENTTYPE_ConnectNearestTo =
            new NetworkEventType1Args<>(UPObjectReference.class);

    /**
     * The argument is the player's controlled object. Its location picks which attached object is
     * released.
     */
    public static final NetworkEventType1Args<UPObjectReference> EVENTTYPE_DisconnectNearestTo =
            new NetworkEventType1Args<>(UPObjectReference.class);


    public final SimpleField<Boolean> FIELD_RequiresSnap;
    /**
     * Defaults to true, so a structure tries to snap to touching neighbours on construction unless
     * this is cleared.
     */
    public final SimpleField<Boolean> FIELD_Snap;

    /**
     * Defaults to false. When set, construction also runs the wide-tolerance auto-assemble pass.
     */
    public final SimpleField<Boolean> FIELD_AutoAssembleOnCreation;

    private final StaticEventHandler0Args HANDLER_Connect;

    private final StaticEventHandler0Args HANDLER_AutoConnect;

    private final StaticEventHandler1Args<UPObjectReference> HANDLER_ConnectNearestTo;

    private final StaticEventHandler1Args<UPObjectReference> HANDLER_DisconnectNearestTo;


    /**
     * The sprite provides the sprite type, whose markers define connector positions, and the scale
     * used to place those markers.
     */
    private final AspectRequirement<SpriteAspect> REQ_Sprite;

    private final ServiceProvider<MessageService> SERVICE_Message;
    private final ServiceProvider<ColliderTypeService> SERVICE_ColliderType;

    private final ServiceProvider<StationService> SERVICE_Station;

    public StructureAspect(Simulator simulator) {
        super(simulator);

        FIELD_RequiresSnap = new SimpleField<>(this, Boolean.class, false, FieldValidators.notNull(Boolean.class));
        FIELD_Snap = new SimpleField<>(this, Boolean.class, true, FieldValidators.notNull(Boolean.class));
        FIELD_AutoAssembleOnCreation = new SimpleField<>(this, Boolean.class, false, FieldValidators.notNull(Boolean.class));


        // Each handler binds one event type to its method. They take effect only after
        // subscribeStaticEventHandlers registers them.
        HANDLER_Connect = new SimpleStaticEventHandler0Args(this, this::connectToCloseObjects);
        HANDLER_AutoConnect = new SimpleStaticEventHandler0Args(this, () -> {connectToCloseObjects(true);});
        HANDLER_ConnectNearestTo = new SimpleStaticEventHandler1Args<>(this, this::connectToNearestConnectorTo);
        HANDLER_DisconnectNearestTo = new SimpleStaticEventHandler1Args<>(this, this::disconnectToNearestConnectorTo);

        REQ_Sprite = new AspectRequirement<>(this, SpriteAspect.class);
        SERVICE_Message = ServiceProvider.forAspect(this, MessageService.class);
        SERVICE_ColliderType = ServiceProvider.forAspect(this, ColliderTypeService.class);
        SERVICE_Station = ServiceProvider.forAspect(this, StationService.class);
    }

    @Override
    protected void onConstruction() {
        // If both flags are set, both events fire. The auto-assemble handler then does nothing if
        // the object is already attached by the time it runs.
        if (FIELD_Snap.get()) {
            fireEvent(EVENTTYPE_Connect);
        }
        if (FIELD_AutoAssembleOnCreation.get()) {
            fireEvent(EVENTTYPE_AutoConnect);
        }
    }

    @Override
    protected void onActivationClient() {
        super.onActivationClient();

        // The menu is built only on the client, whenever SelectableAspect reports that the build
        // menu was selected for this object.
        subscribeClient(SelectableAspect.EVENTTYPE_BuildMenuSelected, this::buildMenu);
    }

    /**
     * The dashboard item needs this structure to have attachments and the player to be inside it
     * according to StationService. The weld items need the local controlled object to be a
     * simulated space suit, with neither the suit nor this structure having a parent.
     */
    private void buildMenu(SelectionMenuBuilder builder) {
        UPObjectReference controlledRef = getSimulator().getLocalControlledObject();

        // Station menu

        if (getCoreAspect().LINK_Attachments.isConnected() && SERVICE_Station.get().isPlayerInside(getObjectReference()))
            builder.addItem("/Station Dashboard", ()->getSimulator().getServiceConfiguration().getBinding(StationService.class).openStationDialog(getObjectReference()));

        // Weld menu

        if (!isSimulating(controlledRef) || !hasAspect(controlledRef, SpaceSuitAspect.class))
            return;

        boolean suitHasParent = inReturningReadOnlyContext(controlledRef, object -> object.hasParent());
        if(suitHasParent || hasParent())
            return;

        // Each item fires its event on this object, passing the suit reference as the argument.
        builder.addItem("/Weld", EVENTTYPE_ConnectNearestTo, getObjectReference(), controlledRef);
        builder.addItem("/Un-Weld", EVENTTYPE_DisconnectNearestTo, getObjectReference(), controlledRef);
    }

    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();

        subscribeStatic(EVENTTYPE_Connect, HANDLER_Connect);
        subscribeStatic(EVENTTYPE_AutoConnect, HANDLER_AutoConnect);
        subscribeStatic(EVENTTYPE_ConnectNearestTo, HANDLER_ConnectNearestTo);
        subscribeStatic(EVENTTYPE_DisconnectNearestTo, HANDLER_DisconnectNearestTo);
    }

    /**
     * Searches for candidate marker pairs and keeps the one whose own marker is nearest the
     * player's location. It then moves and rotates this object so that marker sits on the other
     * object's marker, and connects the two there. If there are no candidates, the player gets a
     * message instead.
     */
    private void connectToNearestConnectorTo(UPObjectReference ref) {
        if (!isSimulating(ref))
            return;

        UPVector location = inReturningReadOnlyContext(ref, obj -> obj.getCoreAspect().getLocation());

        // The search radius is 1000 around this object. Objects already attached, and the
        // attachment objects themselves, are excluded inside findPotentialConnections.
        List<PotentialConnection> potentialConnections = findPotentialConnections(1000, NEARBY_DIST_TOLERANCE, NEARBY_ANGLE_TOLERANCE);

        if (potentialConnections.isEmpty()) {
            SERVICE_Message.get().sendGameMessage("Unable to weld - no valid connection points found close to each other", ref);
            return;
        }
        PotentialConnection closestConnection = null;
        float closestConnectionDist2 = Float.MAX_VALUE;

        for (PotentialConnection connection : potentialConnections) {
            float dist2 = connection.ownMarkerLocation.distance2(location);
            // Comparison is strict, so when two candidates tie, the first one found is kept.
            if (closestConnection == null || dist2 < closestConnectionDist2) {
                closestConnection = connection;
                closestConnectionDist2 = dist2;
            }
        }

        // Move and rotate this object so that its marker lines up with the other object's marker
        UPPhysicalCoreAspect ownPhysical = getCoreAspect();
        UPVector otherConnectionLocation = closestConnection.otherMarkerLocation;

        UPVector ownLocation = ownPhysical.getLocation();
        // Offset of the own marker from this object's centre. Rotating it by -angleDiff gives
        // where the marker will sit after the rotation below.
        UPVector ownMarkerOffset = closestConnection.ownMarkerLocation.subtract(ownLocation);
        UPVector rotatedOffsetRelative = ownMarkerOffset.rotateDeg(-closestConnection.angleDiff);
        UPVector rotatedOffsetAbsolute = rotatedOffsetRelative.add(ownLocation);
        // The translation that brings the rotated marker onto the other marker. Example with
        // angleDiff 0: own centre (0,0), own marker (10,0), other marker (12,3) gives diff (2,3),
        // so the new centre is (2,3) and the marker lands on (12,3).
        UPVector diffVector = otherConnectionLocation.subtract(rotatedOffsetAbsolute);

        float ownRotation = ownPhysical.getRotation();
        // Subtracting angleDiff makes the two markers face opposite directions. Example: own
        // marker at 100 degrees and other at 270 gives angleDiff 10, so the object turns by -10
        // and its marker faces 90.
        float ownNewRotation = ownRotation-closestConnection.angleDiff;
        ownPhysical.setRotation(ownNewRotation);
        ownPhysical.setLocation(ownLocation.add(diffVector));

        WeldAttachmentAspect.JointType jointType = determineJointType(closestConnection.ownMarker, closestConnection.otherMarker);


        // Connects in the other object's context. The connection point is the other marker's
        // location, which after the move is also where the own marker sits.
        inContext(closestConnection.otherRef, other ->{
        doConnect(otherConnectionLocation, other.getCoreAspect(), jointType);

            SERVICE_Message.get().sendGameMessage("Welded " + getCoreAspect().getNameOrNichname() + " to " + other.getCoreAspect().getNameOrNichname(), ref);
                }
        );
    }

    /**
     * Either marker carrying the "rotate" tag makes the joint revolute; otherwise it is a rigid
     * weld.
     */
    private WeldAttachmentAspect.JointType determineJointType(ConnectorMarker ownMarker, ConnectorMarker otherMarker) {
        WeldAttachmentAspect.JointType jointType;
        if (ownMarker.hasTag("rotate") || otherMarker.hasTag("rotate")) {
            jointType = WeldAttachmentAspect.JointType.REVOLUTE;
        } else {
            jointType = WeldAttachmentAspect.JointType.WELD;
        }
        return jointType;
    }

    @SuppressWarnings("unchecked")
    private void disconnectToNearestConnectorTo(UPObjectReference ref) {
        if (!isSimulating(ref))
            return;

        UPVector location = inReturningReadOnlyContext(ref, obj -> obj.getCoreAspect().getLocation());

        List<DirectLinkReference<AttachmentBaseAspect>> attachments = getCoreAspect().LINK_Attachments.getTargets();

        // Since some structures can connect with multiple points, we may need to return a list
        List<UPObjectReference> nearestObjAttachments = new ArrayList<>();
        UPObjectReference nearestObj = null;
        float nearestDist2 = Float.MAX_VALUE;


        for (DirectLinkReference<AttachmentBaseAspect> attachmentLinkRef: attachments) {
            if(attachmentLinkRef == null)
                continue;
            if(!isSimulating(attachmentLinkRef.aspectReference))
                continue;

            UPAspectReference<UPPhysicalCoreAspect> otherSidePhysicalRef = inReturningReadOnlyContext(attachmentLinkRef.aspectReference, attachment->attachment.getOtherSide(getObjectReference()));

            // Skipping breaking attachments stops a weld that is already coming apart from
            // counting as the nearest connection.
            if (!isSimulating(otherSidePhysicalRef) || otherSidePhysicalRef.getObjectReference().equals(ref) || hasAspect(attachmentLinkRef.aspectReference.getObjectReference(), BreakingWeldAttachmentAspect.class))
                continue;

            // First see if the current attachment is to the same object as one of the other attachment
            if(otherSidePhysicalRef.getObjectReference().equals(nearestObj)){
                nearestObjAttachments.add(attachmentLinkRef.aspectReference.getObjectReference());
                continue;
            }

            UPVector otherLocation = inReturningReadOnlyContext(otherSidePhysicalRef, aspect -> aspect.getLocation());
            float dist2 = otherLocation.distance2(location);
            // A strictly nearer object replaces the group. Example: A to X at distance² 25, then B
            // to Y at 9, then C to Y gives nearest Y with the group [B, C].
            if (nearestObj == null || dist2 < nearestDist2) {
                nearestObj = otherSidePhysicalRef.getObjectReference();
                nearestDist2 = dist2;
                nearestObjAttachments.clear();
                nearestObjAttachments.add(attachmentLinkRef.aspectReference.getObjectReference());
            }
        }

        // Disconnect all of the necessary attachments
        if (nearestObj != null && !nearestObjAttachments.isEmpty()) {
            // The name is read before the attachments are destroyed.
            String name = inReturningReadOnlyContext(nearestObj, obj -> obj.getCoreAspect().getNameOrNichname());
            for (UPObjectReference attachment: nearestObjAttachments){
                destroy(attachment, FrameworkDestructionCauses.ATTACHMENT_BROKEN);
            }
            SERVICE_Message.get().sendGameMessage("Un-Welded " + getCoreAspect().getNameOrNichname() + " from " + name, ref);
            return;
        }

        SERVICE_Message.get().sendGameMessage("Cannot un-weld from " + getCoreAspect().getNameOrNichname() + " - not connected", ref);
    }

    public void connectToCloseObjects() {
        connectToCloseObjects(false);
    }

    /**
     * With autoAssemble it does nothing if any attachment exists, and it accepts pairs up to 1000
     * units apart at any angle. Otherwise only touching pairs are accepted. Nothing is moved, so
     * an accepted pair is welded where it stands.
     */
    public void connectToCloseObjects(boolean autoAssemble) {
        final UPPhysicalCoreAspect physical = getCoreAspect();

        if (autoAssemble) {
            // already attached structures are not auto-assembled again
            if (physical.LINK_Attachments.isConnected()) {
                return;
            }
        }

        // Scans objects within radius 1000 of this object. Every other object found is tried,
        // including ones already attached.
        SERVICE_ColliderType.get().iterateObjectsInRadius(physical.getLocation(), 1000, 32767, 96, ref -> {
            if (getObjectReference().equals(ref))
                return;

            if (autoAssemble) {
                // An angle tolerance of 360 lets every angle pass, since the normalized angleDiff
                // stays within half a turn.
                connectTo(ref, 1000, 360f);
            } else {
                connectTo(ref, TOUCHING_DIST_TOLERANCE, TOUCHING_ANGLE_TOLERANCE);
            }
        });
    }


    /**
     * Uses the touching tolerances, so it connects only markers that already coincide.
     */
    public boolean connectTo(UPObjectReference ref) {
        return connectTo(ref, TOUCHING_DIST_TOLERANCE, TOUCHING_ANGLE_TOLERANCE);
    }

    /**
     * Reads this object's sprite type, markers and scale, then delegates to the private overload.
     */
    public boolean connectTo(UPObjectReference ref, float distTolerance, float angleTolerance) {
        SpriteAspect ownSpriteAspect = getAspect(REQ_Sprite);
        SpriteType spriteType = ownSpriteAspect.getSpriteType();
        List<ConnectorMarker> ownMarkers = findMarkers(spriteType);

        return connectTo(ref, spriteType, ownMarkers, ownSpriteAspect.getScale(), distTolerance, angleTolerance);
    }

    @SuppressWarnings("SameParameterValue")
    private boolean connectTo(UPObjectReference otherRef, SpriteType ownSpriteType, List<ConnectorMarker> ownMarkers, float ownSpriteScale, float distTolerance, float angleTolerance) {
        if (ownMarkers == null || ownMarkers.isEmpty())
            return false;

        // Squared once so it can be compared with squared distances. For example, 0.1 becomes
        // 0.01.
        distTolerance *= distTolerance; // Doing multiplication instead of square root later

        boolean connected = false;

        UPPhysicalCoreAspect ownPhysical = getCoreAspect();

        // try-with-resources leaves the other object's context again on every return path.
        try (UPObject otherObj = enterContext(otherRef)) {
            SpriteAspect otherSpriteAspect = otherObj.getAspect(SpriteAspect.class);
            if (otherSpriteAspect == null)
                return false;
            SpriteType otherSpriteType = otherSpriteAspect.getSpriteType();
            List<ConnectorMarker> list;
            list = findMarkers(otherSpriteType);

            if (list.isEmpty())
                return false;

            UPPhysicalCoreAspect otherPhysical = otherObj.getAspect(UPPhysicalCoreAspect.class);

            for (ConnectorMarker ownMarker : ownMarkers) {
                UPVector ownLocation = ownPhysical.getLocation();
                float ownRotation = ownPhysical.getRotation();
                UPVector ownMarkerLocation = ownMarker.marker.calculatePosition(ownLocation, ownRotation, ownSpriteType, ownSpriteScale);
                float ownMarkerRotation = ownMarker.marker.calculateRotation(ownRotation);

                for (ConnectorMarker otherMarker : list) {

                    // -- start first check
                    if (!otherMarker.isCompatible(ownMarker)) {
                        continue;
                    }
                    List<ConnectorMarker> otherMarkers = list;

                    UPVector otherMarkerLocation = otherMarker.marker.calculatePosition(otherPhysical.getLocation(), otherPhysical.getRotation(), otherSpriteType, otherSpriteAspect.getScale());
                    float otherMarkerRotation = otherMarker.marker.calculateRotation(otherPhysical.getRotation());
                    // Adding 180 makes markers pointing at each other score 0. Java % keeps the
                    // sign of a negative sum. Example: own 0 and other 270 gives -90 % 360 = -90.
                    // Own 0 and other 0 gives 180, which is kept.
                    float angleDiff = (ownMarkerRotation - otherMarkerRotation + 180f)%360f;

                    // Maps values above 180 onto the negative side, so the absolute value below
                    // measures the shortest turn.
                    if (angleDiff > 180)
                        angleDiff = angleDiff - 360;

                    // A pair qualifies only when both the squared distance and the angle are
                    // strictly below their tolerances.
                    if (ownMarkerLocation.distance2(otherMarkerLocation) < distTolerance && UPMath.abs(angleDiff) < angleTolerance) {
                        WeldAttachmentAspect.JointType jointType = determineJointType(ownMarker, otherMarker);

                        doConnect(ownMarkerLocation, otherPhysical, jointType);

                        connected = true;
                    }

                    list = otherMarkers;
                    // -- end first check
                }

            }
        }
        return connected;
    }

    /**
     * Builds an exclusion list of this object's attachment objects and the objects on their other
     * sides, then scans the radius and collects candidates from every other object. The result is
     * empty if this sprite has no markers.
     */
    private List<PotentialConnection> findPotentialConnections(float distance, float distTolerance, float angleTolerance) {
        List<PotentialConnection> output = new ArrayList<>();
        SpriteAspect ownSpriteAspect = getAspect(REQ_Sprite);
        SpriteType ownSpriteType = ownSpriteAspect.getSpriteType();
        float ownSpriteScale = ownSpriteAspect.getScale();
        List<ConnectorMarker> ownMarkers = findMarkers(ownSpriteType);
        if (ownMarkers.isEmpty())
            return output;
        UPPhysicalCoreAspect physical = getCoreAspect();
        List<DirectLinkReference<AttachmentBaseAspect>> attachments = physical.LINK_Attachments.getTargets();
        List<UPObjectReference> attachmentObjects = new ArrayList<>();
        for (DirectLinkReference<AttachmentBaseAspect> link: attachments) {
            if (link == null)
                continue;
            if(!isSimulating(link.aspectReference))
                continue;
            attachmentObjects.add(link.aspectReference.getObjectReference());
            // Each live attachment's other side is read in a read-only context. Only sides that
            // are still simulating are excluded.
            inReadOnlyContext(link.aspectReference, attachment -> {
                UPAspectReference otherSide = attachment.getOtherSide(getObjectReference());
                if(isSimulating(otherSide)){
                    attachmentObjects.add(otherSide.getObjectReference());
                }
            });
        }
        SERVICE_ColliderType.get().iterateObjectsInRadius(physical.getLocation(), distance, 32767, 96, ref -> {
            if (getObjectReference().equals(ref)) {
                return;
            }

            if (attachmentObjects.contains(ref)) {
                return;
            }

            findPotentialConnections(output, ref, ownSpriteType, ownMarkers, ownSpriteScale, distTolerance, angleTolerance);
        });
        return output;
    }

    /**
     * Appends one PotentialConnection to the list for each compatible marker pair within
     * tolerance. The tolerance is squared here, like in connectTo, so callers pass plain
     * distances.
     */
    private void findPotentialConnections(List<PotentialConnection> list, UPObjectReference otherRef, SpriteType ownSpriteType, List<ConnectorMarker> ownMarkers, float ownSpriteScale, float distTolerance, float angleTolerance) {
        if (ownMarkers == null || ownMarkers.isEmpty())
            return;

        distTolerance *= distTolerance; // Doing multiplication instead of square root later

        UPPhysicalCoreAspect ownPhysical = getCoreAspect();

        try (UPObject otherObj = enterContext(otherRef)) {
            SpriteAspect otherSpriteAspect = otherObj.getAspect(SpriteAspect.class);
            if (otherSpriteAspect == null)
                return;
            SpriteType otherSpriteType = otherSpriteAspect.getSpriteType();
            List<ConnectorMarker> otherMarkers = findMarkers(otherSpriteType);
            if (otherMarkers.isEmpty()) {
                return;
            }
            UPPhysicalCoreAspect otherPhysical = otherObj.getAspect(UPPhysicalCoreAspect.class);

            for (ConnectorMarker ownMarker : ownMarkers) {
                UPVector ownLocation = ownPhysical.getLocation();
                float ownRotation = ownPhysical.getRotation();
                UPVector ownMarkerLocation = ownMarker.marker.calculatePosition(ownLocation, ownRotation, ownSpriteType, ownSpriteScale);
                float ownMarkerRotation = ownMarker.marker.calculateRotation(ownRotation);

                for (ConnectorMarker otherMarker : otherMarkers) {

                    // -- start first check
                    if (!otherMarker.isCompatible(ownMarker)) {
                        continue;
                    }

                    UPVector otherLocation = otherPhysical.getLocation();
                    UPVector otherMarkerLocation = otherMarker.marker.calculatePosition(otherLocation, otherPhysical.getRotation(), otherSpriteType, otherSpriteAspect.getScale());
                    float otherMarkerRotation = otherMarker.marker.calculateRotation(otherPhysical.getRotation());
                    float angleDiff = (ownMarkerRotation - otherMarkerRotation + 180f)%360f;

                    if (angleDiff > 180)
                        angleDiff = angleDiff - 360;

                    float distDiffSq = ownMarkerLocation.distance2(otherMarkerLocation);

                    if (distDiffSq < distTolerance && UPMath.abs(angleDiff) < angleTolerance) {
                        // Stores the real distance using the square root of the squared value, and
                        // the signed angleDiff that the weld step later subtracts from the
                        // rotation.
                        PotentialConnection connection = new PotentialConnection(UPMath.sqrt(distDiffSq), angleDiff, otherRef, otherLocation,
                                ownMarkerLocation, otherMarkerLocation, ownMarker, otherMarker);
                        list.add(connection);
                    }

                }

            }
        }
    }

    /**
     * Creates an attachment object from StructureAttachmentConstruct at the point with the chosen
     * joint type. Its WeldAttachmentAspect then links the host and this object at that absolute
     * point.
     */
    private void doConnect(UPVector connectionPoint, UPPhysicalCoreAspect hostObject, WeldAttachmentAspect.JointType jointType) {
        UPObjectReference attachmentObjectRef = createObject(new StructureAttachmentConstruct(connectionPoint, jointType));
        inContext(getAspect(attachmentObjectRef, WeldAttachmentAspect.class), attachment -> attachment.connectAbsolute(hostObject.getObjectReference(), getObjectReference(), connectionPoint));
        logger().info("Connected " + getObjectReference() + " and " + hostObject.getObjectReference());
    }

    private List<ConnectorMarker> findMarkers(SpriteType spriteType) {
        return findMarkers(spriteType, new ArrayList<>());
    }

    /**
     * A null sprite type yields an immutable empty list. Otherwise only vector markers that
     * ConnectorMarker.fromMarker turns into a non-null connector are kept.
     */
    private List<ConnectorMarker> findMarkers(SpriteType spriteType, List<ConnectorMarker> list) {
        if (spriteType == null)
            return Collections.emptyList();
        for (Marker marker : spriteType.getMarkers()) {
            if (marker instanceof MarkerVector) {
                ConnectorMarker connectorMarker = ConnectorMarker.fromMarker((MarkerVector) marker);
                if (connectorMarker != null)
                    list.add(connectorMarker);
            }
        }
        return list;
    }

    /**
     * A candidate marker pair found by the weld search. The weld step reads otherRef, both marker
     * locations, both markers and angleDiff to align and connect the objects.
     */
    private static class PotentialConnection {
        float distDiff;
        float angleDiff;
        UPObjectReference otherRef;
        UPVector otherLocation;
        UPVector ownMarkerLocation;
        UPVector otherMarkerLocation;
        ConnectorMarker ownMarker;
        ConnectorMarker otherMarker;

        public PotentialConnection(float distDiff, float angleDiff, UPObjectReference otherRef, UPVector otherLocation, UPVector ownMarkerLocation, UPVector otherMarkerLocation, ConnectorMarker ownMarker, ConnectorMarker otherMarker) {
            this.distDiff = distDiff;
            this.angleDiff = angleDiff;
            this.otherRef = otherRef;
            this.otherLocation = otherLocation;
            this.ownMarkerLocation = ownMarkerLocation;
            this.otherMarkerLocation = otherMarkerLocation;
            this.ownMarker = ownMarker;
            this.otherMarker = otherMarker;
        }

        @Override
        public String toString() {
            return "PotentialConnection{" +
                    "distDiff=" + distDiff +
                    ", angleDiff=" + angleDiff +
                    ", otherRef=" + otherRef +
                    ", otherLocation=" + otherLocation +
                    ", ownMarkerLocation=" + ownMarkerLocation +
                    ", otherMarkerLocation=" + otherMarkerLocation +
                    ", ownMarker=" + ownMarker +
                    ", otherMarker=" + otherMarker +
                    '}';
        }
    }
}

/*
 * On the client, tracks the local player's anchoring state and shows weld-point sprites for
 * connector markers. Aspect updates for the local controlled object or character go through
 * updateLocalAnchoringAspect. That method sets the state and either shows the connectors of one
 * object or clears them. doTick runs every client tick: it sets the toolbar anchor buttons from
 * the state and repositions all sprites. It also rescans the physics world around the shown object
 * for nearby objects with compatible connectors. ownAttachmentObject and otherAttachmentObjects
 * are the shared sprite state. Own points are coloured first because nearby points copy their
 * colours.
 */
package com.elvovel.voidspace.shared.services;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.gamecomponents.client.tutorial.Tutorials;
import com.elvovel.html5engine.client.framework.H5ESprite;
import com.elvovel.html5engine.client.framework.H5ESpriteType;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.html5engine.shared.abstractFramework.Marker;
import com.elvovel.html5engine.shared.abstractFramework.MarkerVector;
import com.elvovel.html5engine.shared.abstractFramework.SpriteType;
import com.elvovel.networking.framework.aspects.AttachmentBaseAspect;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.services.ClearableService;
import com.elvovel.networking.framework.services.SimulatorInitializationAwareService;
import com.elvovel.networking.framework.services.TickAwareService;
import com.elvovel.networking.framework.types.LinkReference;
import com.elvovel.networking.framework.types.NetworkEventTrigger0Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.gui.GameUI;
import com.elvovel.voidspace.client.gui.layers.GameLayer;
import com.elvovel.voidspace.shared.FadeInOutBehaviour;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.aspects.AnchoringAspect;
import com.elvovel.voidspace.shared.aspects.BreakingWeldAttachmentAspect;
import com.elvovel.voidspace.shared.aspects.DockingAspect;
import com.elvovel.voidspace.shared.services.building.ConnectorMarker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"MismatchedReadAndWriteOfArray", "MismatchedQueryAndUpdateOfCollection"})

/**
 * Keeps track of currently active anchors and nearby anchor points.
 * Care has been taken for it to work on both server and client
 * (applying incoming state changes, input handling etc.), but in practice its tick method does nothing on server.
 */
public class AnchoringService extends VoidspaceService implements ClearableService, SimulatorInitializationAwareService, TickAwareService {

    // Aspects passed to the update methods must also implement this. isSearching selects between
    // the SEARCHING branch and the anchored-or-inactive branch.
    public interface IsAnchoring {
        boolean isSearching();
    }

    // doTick handles ANCHORED, INACTIVE and SEARCHING explicitly. Any other value, such as the
    // INVISIBLE set by clear, leaves the on button hidden and the off button visible.
    public enum AnchoringState {
        ANCHORED,
        SEARCHING,
        INACTIVE,
        INVISIBLE
    }

    private static final String WELD_SELF = "images/GUI/ui2/weld-point-male1";
    private static final String WELD_TARGETS = "images/GUI/ui2/weld-point-female1";
    // Own connector colours come from a hash of the connector label, so one label always gets the
    // same colour. Compatible points on nearby objects reuse that colour.
    private static final Color[] ATTACHMENT_COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.ORANGE, Color.PURPLE, Color.CYAN, Color.MAGENTA, Color.YELLOW};

    // Has no initial value. Only clear and updateLocalAnchoringAspect write it, and doTick reads
    // it.
    private AnchoringState state;
    private final Logger log = Logger.getLogger(getClass());
    // Reused instance holding the object whose connectors are drawn with the male weld sprite.
    // That is the weld partner when anchored, or the local docking object while searching.
    // objectRef is null when nothing is shown.
    private final AttachmentObject ownAttachmentObject = new AttachmentObject();
    // Nearby objects keyed by reference. Only objects with at least one connector compatible with
    // an own point are stored.
    private final Map<UPObjectReference, AttachmentObject> otherAttachmentObjects = new HashMap<>();

    public AnchoringService(Simulator simulator) {
        super(simulator);
    }

    @Override
    public void onSimulatorInitialization() {
        Tutorials.registerCheckerObject("service:anchoring", this);
    }

    // Only the client reacts, and only when the aspect belongs to the object the local player
    // controls. Updates for any other object are ignored.
    public <T extends UPAspect & IsAnchoring> void updateAnchoringAspect(T anchoringAspect) {
        if (UPUtils.isClient() && anchoringAspect.getObjectReference().equals(simulator.getLocalControlledObject())) {
            updateLocalAnchoringAspect(anchoringAspect);
        }
    }

    // Matches the supplied character reference against the local character, not the aspect's own
    // object.
    public <T extends UPAspect & IsAnchoring> void updateAnchoringAspectForCharacter(T anchoringAspect, UPObjectReference charRef) {
        if (UPUtils.isClient() && charRef.equals(simulator.getLocalCharacter())) {
            updateLocalAnchoringAspect(anchoringAspect);
        }
    }

    // Only sends the toggle event for the controlled object. The state here changes only later,
    // through updateLocalAnchoringAspect.
    public void onAnchorButtonClicked() {
        UPUtils.clientSideOnly();
        final UPObjectReference localControlledObject = simulator.getLocalControlledObject();
        if (localControlledObject == null || !isSimulating(localControlledObject)) return;
        // The object needs either an AnchoringAspect or a DockingAspect. Otherwise the player gets
        // a message and no event is fired.
        if (!hasAspect(localControlledObject, AnchoringAspect.class) && !hasAspect(localControlledObject, DockingAspect.class)) {
            ((VoidspaceSimulator) simulator).getGameClient().showGameMessage("You can not anchor or dock inside this object");
            return;
        }
        new NetworkEventTrigger0Args(simulator, localControlledObject, AnchoringAspect.EVENTTYPE_InputToggleAnchorMode).fireEvent();
    }

    // Picks one of three outcomes. Not searching with a live weld attachment gives ANCHORED and
    // shows the partner's connectors. Not searching without one gives INACTIVE and clears the
    // sprites. Searching gives SEARCHING, and each case fires its own tutorial trigger.
    private <T extends UPAspect & IsAnchoring> void updateLocalAnchoringAspect(T anchoringAspect) {
        logger().info("Updating anchoring-state");
        if (!anchoringAspect.isSearching()) {
            final UPPhysicalCoreAspect physical = anchoringAspect.getObject().getAspect(UPPhysicalCoreAspect.class);
            UPAspectReference<BreakingWeldAttachmentAspect> attachmentAspectRef = null;
            // Takes the first link that is still simulating and whose aspect class is exactly
            // BreakingWeldAttachmentAspect. Subclasses do not match.
            for (LinkReference<AttachmentBaseAspect> link : physical.LINK_Attachments.getTargets()) {
                if (!isSimulating(link.aspectReference)) continue;
                if ((Class<?>) link.aspectReference.getAspectClass() != BreakingWeldAttachmentAspect.class) continue;
                //noinspection unchecked
                attachmentAspectRef = (UPAspectReference<BreakingWeldAttachmentAspect>) (UPAspectReference) link.aspectReference;
                logger().info("Found anchor " + link);
                break;
            }

            if (attachmentAspectRef != null) {
                state = AnchoringState.ANCHORED;
                Tutorials.trigger("anchor:anchored");
                UPAspectReference<UPPhysicalCoreAspect> otherRef;
                String otherSideName;
                // The partner reference and its name are captured inside the read-only context.
                // They are used only after the context closes.
                try (BreakingWeldAttachmentAspect attachmentAspect = enterReadOnlyContext(attachmentAspectRef)) {
                    final UPAspectReference<UPPhysicalCoreAspect> otherRefVal = attachmentAspect.getOtherSide(physical.getObjectReference());
                    if (isSimulating(otherRefVal)) {
                        otherRef = otherRefVal;
                        otherSideName = inReturningReadOnlyContext(otherRef, UPPhysicalCoreAspect::getInfoName);
                    } else {
                        otherRef = null;
                        // When the partner has stopped simulating, the trigger becomes "attach:"
                        // with nothing after it.
                        otherSideName = "";
                    }
                }
                // Shows the connectors of the object on the other side of the weld, not those of
                // the local object.
                if (otherRef != null) showAttachmentPoints(otherRef.getObjectReference());
                else clearAttachmentPoints();
                Tutorials.trigger("attach:" + otherSideName);
            } else {
                //Not anchored, not searching -> INACTIVE
                state = AnchoringState.INACTIVE;
                clearAttachmentPoints();
                Tutorials.trigger("anchor:off");
            }
        } else {
            state = AnchoringState.SEARCHING;
            // Only docking aspects show their own connectors while searching. Plain anchoring
            // aspects clear all sprites.
            if (anchoringAspect instanceof DockingAspect) {
                showAttachmentPoints(anchoringAspect.getObjectReference());
            } else {
                clearAttachmentPoints();
            }
            Tutorials.trigger("anchor:on");
        }

        log.info("Setting AnchoringState to " + state);
    }

    private void showAttachmentPoints(UPObjectReference otherRef) {
        // Returns early when the same object is already shown, so repeated updates do not rebuild
        // sprites. Otherwise every old sprite is removed first. Own points are then built and
        // coloured before nearby objects are scanned, because the scan filters and colours against
        // them.
        if (otherRef.equals(ownAttachmentObject.objectRef)) return;
        clearAttachmentPoints();
        ownAttachmentObject.objectRef = otherRef;
        generateAttachmentPoints(ownAttachmentObject, otherRef, true);
        updateSelfAttachmentPointColors(ownAttachmentObject);
        updateNearbyAttachmentPoints();
    }

    private void updateSelfAttachmentPointColors(AttachmentObject attachmentObject) {
        for (AttachmentPoint attachmentPoint : attachmentObject.attachmentPoints) {
            final String label = attachmentPoint.connectorMarker.getConnectorLabel();
            // The index is the absolute hash modulo 8. For example, a hash of -13 gives 13 % 8 =
            // 5, which is CYAN.
            final int colorIndex = Math.abs(label.hashCode()) % ATTACHMENT_COLORS.length;
            final Color color = ATTACHMENT_COLORS[colorIndex];
            attachmentPoint.sprite.setColor(color);
        }
    }

    // Takes the colour of the first compatible own point, in own-list order. Light gray is used
    // when no own point matches.
    private void updateOtherAttachmentPointColors(AttachmentObject attachmentObject) {
        for (AttachmentPoint attachmentPoint : attachmentObject.attachmentPoints) {
            Color color = null;
            for (AttachmentPoint ownPoint : ownAttachmentObject.attachmentPoints) {
                if (attachmentPoint.connectorMarker.isCompatible(ownPoint.connectorMarker)) {
                    color = ownPoint.sprite.getColor();
                    break;
                }
            }
            if (color == null) attachmentPoint.sprite.setColor(Color.LIGHT_GRAY);
            else attachmentPoint.sprite.setColor(color);
        }
    }

    // Builds a fresh holder. It is used for nearby objects, whose holders are kept only if they
    // contain points.
    private AttachmentObject generateAttachmentPoints(UPObjectReference ref, boolean self) {
        AttachmentObject attachmentObject = new AttachmentObject();
        return generateAttachmentPoints(attachmentObject, ref, self);
    }

    // Returns null when the object has no SpriteAspect. Otherwise it records the transform and
    // sprite data and adds one sprite for each connector marker. With self false, markers
    // compatible with no own point are skipped, so own points must already be built.
    private AttachmentObject generateAttachmentPoints(AttachmentObject attachmentObject, UPObjectReference ref, boolean self) {
        try (UPObject object = enterReadOnlyContext(ref)) {
            final SpriteAspect spriteAspect = object.getAspect(SpriteAspect.class);

            if (spriteAspect == null) return null;

            final SpriteType spriteType = spriteAspect.getSpriteType();
            attachmentObject.location = object.getCoreAspect().getLocation();
            attachmentObject.rotation = object.getCoreAspect().getRotation();
            attachmentObject.spriteType = spriteType;
            attachmentObject.spriteScale = spriteAspect.getScale();

            for (Marker marker : spriteType.getMarkers()) {
                if (!(marker instanceof MarkerVector)) continue;
                final ConnectorMarker connectorMarker = ConnectorMarker.fromMarker((MarkerVector) marker);
                if (connectorMarker == null) continue;
                if (!self) {
                    boolean anyMatch = false;
                    for (AttachmentPoint attachmentPoint : ownAttachmentObject.attachmentPoints) {
                        if (attachmentPoint.connectorMarker.isCompatible(connectorMarker)) {
                            anyMatch = true;
                            break;
                        }
                    }
                    if (!anyMatch) continue;
                }

                final AttachmentPoint attachmentPoint = new AttachmentPoint();
                attachmentPoint.connectorMarker = connectorMarker;
                attachmentObject.attachmentPoints.add(attachmentPoint);

                final GameLayer gameLayer = getServiceSimulator().getGraphicsEngine().getGameLayer();
                attachmentPoint.sprite = new H5ESprite(gameLayer, self ? WELD_SELF : WELD_TARGETS);
                attachmentPoint.sprite.setScale(.3f);
                attachmentPoint.sprite.setTouchable(Touchable.disabled);
                new FadeInOutBehaviour(attachmentPoint.sprite, simulator, 2.0f);
                final H5ESpriteType attachmentSpriteType = attachmentPoint.sprite.getSpriteType();
                // A centred origin lets setPositionForOrigin place the sprite's centre exactly on
                // the marker.
                attachmentPoint.sprite.setOrigin(attachmentSpriteType.getWidth() / 2f, attachmentSpriteType.getHeight() / 2f);
                gameLayer.addActorToTop(attachmentPoint.sprite, GameLayer.Level.EFFECTS);
                updatePosition(attachmentObject, attachmentPoint);
            }
        }
        return attachmentObject;
    }

    // Removes every sprite from the stage and empties the map. Resetting objectRef lets the next
    // showAttachmentPoints call build sprites again, even for the same object.
    private void clearAttachmentPoints() {
        ownAttachmentObject.clear();
        for (AttachmentObject attachmentObject : otherAttachmentObjects.values()) {
            attachmentObject.clear();
        }
        otherAttachmentObjects.clear();
        ownAttachmentObject.objectRef = null;
    }

    // Runs every client tick. Once the shown object stops simulating, all sprites are dropped.
    private void updateAttachmentPoints() {
        if (!isSimulating(ownAttachmentObject.objectRef)) {
            clearAttachmentPoints();
            return;
        }

        inReadOnlyContext(ownAttachmentObject.objectRef, obj -> {
            ownAttachmentObject.location = obj.getCoreAspect().getLocation();
            ownAttachmentObject.rotation = obj.getCoreAspect().getRotation();
        });

        for (AttachmentPoint attachmentPoint : ownAttachmentObject.attachmentPoints) {
            updatePosition(ownAttachmentObject, attachmentPoint);
        }
        updateNearbyAttachmentPoints();
    }

    private void updatePosition(AttachmentObject attachmentObject, AttachmentPoint attachmentPoint) {
        // Marker position and rotation are derived from the holder's cached location, rotation,
        // sprite type and scale. The cache must be refreshed before this call.
        final UPVector location = attachmentPoint.connectorMarker.marker.calculatePosition(attachmentObject.location, attachmentObject.rotation, attachmentObject.spriteType, attachmentObject.spriteScale);
        final float rotation = attachmentPoint.connectorMarker.marker.calculateRotation(attachmentObject.rotation);
        attachmentPoint.sprite.setPositionForOrigin(location.x, location.y);
        attachmentPoint.sprite.setRotation(rotation);
    }

    private void updateNearbyAttachmentPoints() {
        // Nothing to match against when no own points exist or no location was ever recorded.
        if (ownAttachmentObject.location == null || ownAttachmentObject.attachmentPoints.isEmpty()) return;

        final List<UPObjectReference> objectRefs = new ArrayList<>();
        final float x = ownAttachmentObject.location.x;
        final float y = ownAttachmentObject.location.y;
        // Queries a 1000 by 1000 box centred on the shown object: at (200, 300) it spans (-300,
        // -200) to (700, 800). Returning true keeps the query going. Bodies without an object
        // reference are skipped, and so is the shown object itself. An object with several
        // fixtures can appear more than once in the list.
        getPhysicsWorld().QueryAABBWithFactor(fixture -> {
            if (!(fixture.getBody().getUserData() instanceof UPObjectReference)) return true;
            final UPObjectReference ref = (UPObjectReference) fixture.getBody().getUserData();
            if (ref != null && !ref.equals(ownAttachmentObject.objectRef) && isSimulating(ref)) objectRefs.add(ref);
            return true;
        }, x - 500, y - 500, x + 500, y + 500);


        // Objects that left the box lose their entry, and their sprites are removed.
        final List<UPObjectReference> attachmentObjectsToRemove = new ArrayList<>(otherAttachmentObjects.keySet());
        attachmentObjectsToRemove.removeAll(objectRefs);
        for (UPObjectReference ref : attachmentObjectsToRemove) {
            final AttachmentObject attachmentObject = otherAttachmentObjects.remove(ref);
            if (attachmentObject == null) continue;
            attachmentObject.clear();
        }

        for (UPObjectReference ref : objectRefs) {
            AttachmentObject attachmentObject = otherAttachmentObjects.get(ref);
            if (attachmentObject == null) {
                attachmentObject = generateAttachmentPoints(ref, false);

                // Objects without a sprite aspect or a compatible connector are not stored. Each
                // tick they are read again while still in range.
                if (attachmentObject == null || attachmentObject.attachmentPoints.isEmpty()) continue;

                otherAttachmentObjects.put(ref, attachmentObject);
            } else {
                // Known objects only refresh their cached transform and move their existing
                // sprites. A duplicate reference in the list reaches this branch after the first
                // pass has stored the object.
                try (UPObject obj = enterReadOnlyContext(ref)) {
                    attachmentObject.location = obj.getCoreAspect().getLocation();
                    attachmentObject.rotation = obj.getCoreAspect().getRotation();
                }
                for (AttachmentPoint attachmentPoint : attachmentObject.attachmentPoints) {
                    updatePosition(attachmentObject, attachmentPoint);
                }
            }
            // Colours are recomputed every tick for each listed object, so they follow any change
            // in own colours.
            updateOtherAttachmentPointColors(attachmentObject);
        }
    }

    // Checks only object1's attachment links. The result is true when any simulating weld
    // attachment has object2 as side A or side B.
    public boolean isAnchored(UPObjectReference object1Ref, UPObjectReference object2Ref) {
        return inReturningReadOnlyContext(object1Ref, object1 -> {
            final UPPhysicalCoreAspect object1Physical = object1.getAspect(UPPhysicalCoreAspect.class);
            for (LinkReference link : object1Physical.LINK_Attachments.getTargets()) {
                final UPAspectReference<? extends AttachmentBaseAspect> linkAspectRef = link.getAspectReference();
                // Exact class comparison, checked before whether the attachment is still
                // simulating.
                if (linkAspectRef.getAspectClass() != BreakingWeldAttachmentAspect.class) continue;
                if (!isSimulating(linkAspectRef)) continue;
                boolean found = inReturningReadOnlyContext(linkAspectRef, anchor -> {
                    return (anchor.getSideB() != null && anchor.getSideB().getObjectReference().equals(object2Ref))
                            || (anchor.getSideA() != null && anchor.getSideA().getObjectReference().equals(object2Ref));
                });
                if (found) return true;
            }
            return false;
        });
    }

    @Override
    public void clear() {
        clearAttachmentPoints();
        // INVISIBLE is the state after clearing. doTick then shows only the off button.
        state = AnchoringState.INVISIBLE;
    }

    @Override
    public void doTick() {
        // The server returns before touching any UI.
        if (UPUtils.isServer()) return;
        GameUI gameUI = ((VoidspaceSimulator) simulator).getGameClient().getGameUI();
        final H5EButton anchorModeOn = gameUI.mainToolbar.getBtnAnchorModeOn();
        final H5EButton anchorModeOff = gameUI.mainToolbar.getBtnAnchorModeOff();

        boolean on = false;
        // off is never changed, so the off button is always shown exactly when the on button is
        // hidden.
        boolean off = true;
        switch (state) {
            case ANCHORED:
                on = true;
                break;
            case INACTIVE:
                on = false;
                break;
            case SEARCHING:
                final int tick = simulator.getCurrentTick();
                // Blinks in steps of 25 ticks: ticks 0 to 24 show the on button, 25 to 49 hide it,
                // and so on.
                on = tick / 25 % 2 == 0;
                break;
        }
        anchorModeOn.setVisible(on);
        anchorModeOff.setVisible(!on && off);

        // Sprite positions and nearby objects are refreshed after the buttons on every client
        // tick.
        updateAttachmentPoints();
    }

    public AnchoringState getState() {
        return state;
    }

    // Cached transform and sprite data for one object plus its point sprites. clear removes only
    // the sprites. clearAttachmentPoints resets objectRef separately.
    private static class AttachmentObject {
        UPVector location;
        UPObjectReference objectRef;
        float rotation;
        float spriteScale;
        SpriteType spriteType;
        List<AttachmentPoint> attachmentPoints = new ArrayList<>();

        public void clear() {
            for (AttachmentPoint attachmentPoint : attachmentPoints) {
                attachmentPoint.sprite.remove();
            }
            attachmentPoints.clear();
        }
    }

    // Pairs one connector marker with the sprite drawn for it. The marker drives the sprite's
    // position, rotation and colour matching.
    private static class AttachmentPoint {
        ConnectorMarker connectorMarker;
        H5ESprite sprite;
    }
}

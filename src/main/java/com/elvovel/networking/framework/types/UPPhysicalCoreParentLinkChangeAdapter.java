/*
 * Keeps a physical core aspect consistent as its parent link changes. Before linking its physical
 * data is reset; before unlinking it is given a world position and, when the top parent's sprite
 * has a "jettisonDirection" marker, a launch velocity. After each change the core is told its new
 * parent and the matching events fire, including a mass update on the former parent.
 */
package com.elvovel.networking.framework.types;

import com.badlogic.gdx.math.Vector2;
import com.elvovel.common.shared.callable.Callable2Args;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.html5engine.shared.abstractFramework.Marker;
import com.elvovel.html5engine.shared.abstractFramework.MarkerVector;
import com.elvovel.html5engine.shared.abstractFramework.SpriteType;
import com.elvovel.networking.framework.SimpleLinkChangeAdapter;
import com.elvovel.networking.framework.aspects.SpriteAspect;

import java.util.List;

class UPPhysicalCoreParentLinkChangeAdapter extends SimpleLinkChangeAdapter<UPAspect> {

    /**
     * Speed added along the jettison direction on top of the core's own velocity.
     */
    private static final float JETTISON_VELOCITY = 40;

    private final UPPhysicalCoreAspect core;

    public UPPhysicalCoreParentLinkChangeAdapter(UPPhysicalCoreAspect core) {
        super();

        this.core = core;
    }

    @Override
    public void preLink(LinkReference<UPAspect> targetAspect) {
        core.resetPhysicalData();
    }

    @Override
    public void preUnlink(LinkReference<UPAspect> targetAspect) {
        boolean jettisonDataFound = extractJettisonData((position, velocity) -> {
            core.FIELD_Location.set(position);
            core.setVelocity(velocity);
        });
        if (!jettisonDataFound) {
            // Without jettison data the core is placed at the global coordinates of its local
            // origin, keeping its world position once detached.
            core.FIELD_Location.set(core.localCoordsToGlobalCoords(UPVector.ZERO_VECTOR));
        }
    }

    protected boolean extractJettisonData(Callable2Args<UPVector, UPVector> callback) {

        UPObjectReference parentObjectRef = core.getTopParentObject();
        // Returns false, leaving the caller to use the fallback, when there is no top parent, it
        // is not being simulated, or it lacks a sprite aspect, sprite type or matching marker.
        if (parentObjectRef == null || !core.isSimulating(parentObjectRef)) {
            return false;
        }

        try (UPObject parentObject = core.enterContext(parentObjectRef)) {

            SpriteAspect spriteAspect = parentObject.getAspect(SpriteAspect.class);
            if (spriteAspect == null) {
                return false;
            }
            SpriteType spriteType = spriteAspect.getSpriteType();
            if (spriteType == null) {
                return false;
            }

            List<Marker> markers = spriteType.getMarkers();
            MarkerVector markerVector = null;

            // Only vector markers carry a direction; the first one labelled jettisonDirection is
            // used.
            for (Marker marker : markers) {
                if (!(marker instanceof MarkerVector)) {
                    continue;
                }
                MarkerVector candidate = (MarkerVector)marker;
                if ("jettisonDirection".equals(candidate.getTypeLabel())) {
                    markerVector = candidate;
                    break;
                }
            }
            if (markerVector != null) {
                computePositionVelocity(callback, spriteType, markerVector);
            } else {
                return false;
            }
        }

        return true;
    }

    private void computePositionVelocity(Callable2Args<UPVector, UPVector> callback, SpriteType spriteType, MarkerVector markerVector) {
        UPVector location = core.getLocation();
        Float rotation = core.getRotation();
        UPVector coreVelocity = core.getVelocity();

        // The launch position comes from the marker, given the core's location and rotation and
        // the parent's sprite type.
        UPVector position = markerVector.calculatePosition(location, rotation, spriteType);
        Vector2 jettisonVelocity = core.pools()
                .obtain(Vector2.class);
        Vector2 direction = core.pools()
                .obtain(Vector2.class);
        try {
            // Velocity is the base direction rotated by the marker's rotation, scaled to
            // JETTISON_VELOCITY and added to the core velocity; for example a rotated direction of
            // (0,1) becomes (0,40), and with a core velocity of (10,0) the result is (10,40).
            UPUtils.setVector2(direction, UPPhysicalCoreAspect.BASE_DIRECTION_VECTOR);
            direction.rotate(markerVector.calculateRotation(rotation));
            direction.scl(JETTISON_VELOCITY);
            UPUtils.setVector2(jettisonVelocity, coreVelocity);
            jettisonVelocity.add(direction);
            UPVector velocity = UPUtils.toUPVector(jettisonVelocity);
            callback.call(position, velocity); // Execute the callback
        } finally {
            core.pools()
                    .free(direction);
            core.pools()
                    .free(jettisonVelocity);
        }
    }

    @Override
    public void postLink(LinkReference<UPAspect> newParentAspect) {
        // The core learns its new parent before AddedToParent fires, so listeners see the updated
        // link.
        core.onParentChange(newParentAspect.aspectReference);

        core.fireEvent(UPPhysicalCoreAspect.EVENTTYPE_AddedToParent, newParentAspect.aspectReference.getObjectReference());
    }

    @Override
    public void postUnlink(LinkReference<UPAspect> oldParentAspect) {
        core.onParentChange(null);
        core.fireEvent(UPPhysicalCoreAspect.EVENTTYPE_RemovedFromParent);

        //Location may have changed
        core.fireEvent(UPPhysicalCoreAspect.EVENTTYPE_LocationChanged);

        //Force update of total mass on the old parent
        if (oldParentAspect != null) {
            core.fireEvent(oldParentAspect.aspectReference.objectRef, UPPhysicalCoreAspect.EVENTTYPE_UpdateTotalMass);
        }

    }

}

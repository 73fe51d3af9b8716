/*
 * Keeps a pathfinding service informed about objects flagged as obstacles. For obstacles,
 * construction records a baseline rotation and location and subscribes a rotation check every 50
 * ticks, and static handlers follow location and parent changes. The service is asked to update
 * only when the object has moved at least the distance threshold or turned at least the rotation
 * threshold from its baseline, which then becomes the new baseline. Obstacles with no parent are
 * registered with the service and unregistered when they gain a parent, and final destruction
 * unregisters the object.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.DestructionCause;
import com.elvovel.networking.framework.types.DynamicEventHandler0Args;
import com.elvovel.networking.framework.types.SimpleDynamicEventHandler0Args;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler0Args;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler1Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler0Args;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.services.pathfinding.PathfinderService;

import java.util.List;

public class PermanencyAspect <T extends PermanencyAspect<T>> extends UPAspect<T>
{
    /**
     * Gates all obstacle tracking; with the default false no handlers are subscribed and
     * activation registers nothing.
     */
    private final SimpleField<Boolean> FIELD_Obstacle = new SimpleField<>(this, Boolean.class, false);
    /**
     * Compared against squared location distance, so it is in the same units as the location
     * coordinates.
     */
    private final SimpleField<Float> FIELD_DistanceThreshold = new SimpleField<>(this, Float.class, 100f);
    private final SimpleField<Float> FIELD_RotationThreshold = new SimpleField<>(this, Float.class, 45f);

    /**
     * Baseline location from the last update, reset only when the distance threshold is reached.
     */
    private final SimpleField<UPVector> FIELD_InitialLocation = new SimpleField<>(this, UPVector.class, new UPVector(0f, 0f));
    /**
     * Remembers the last known root state so that register and unregister run only when that state
     * flips, not on every parent event.
     */
    private final SimpleField<Boolean> FIELD_IsInRoot = new SimpleField<>(this, Boolean.class, false);
    private final SimpleField<Float> FIELD_InitialRotation = new SimpleField<>(this, Float.class, 0f);

    private final StaticEventHandler0Args HANDLER_LocationChanged = new SimpleStaticEventHandler0Args(this, this::onLocationChanged);
    private final StaticEventHandler1Args<List<UPAspectReference<UPPhysicalCoreAspect>>> HANDLER_ParentsChanged = new SimpleStaticEventHandler1Args<>(this, this::onParentsChanged);
    /**
     * Dynamic handler, subscribed only in onConstruction and only for obstacles.
     */
    private final DynamicEventHandler0Args HANDLER_CheckRotation = new SimpleDynamicEventHandler0Args(this, this::onCheckRotation);

    private final ServiceProvider<PathfinderService> SERVICE_PathFinder = ServiceProvider.forAspect(this, PathfinderService.class);

    public PermanencyAspect(Simulator simulator)
    {
        super(simulator);
    }

    private void onCheckRotation()
    {
        float rotation = getCoreAspect().getRotation();
        float initialRotation = FIELD_InitialRotation.get();

        // Plain absolute difference: baseline 10 and rotation 56 with threshold 45 gives 46, which
        // triggers an update and makes 56 the new baseline.
        if(UPMath.abs(rotation-initialRotation) >= FIELD_RotationThreshold.get())
        {
            FIELD_InitialRotation.set(rotation);
            SERVICE_PathFinder.get().update(getObjectReference());
        }
    }

    private void onParentsChanged(List<UPAspectReference<UPPhysicalCoreAspect>> parents)
    {
        // A null or empty parent list counts as being at the root.
        if(parents == null || parents.isEmpty())
        {
            if(!FIELD_IsInRoot.get())
            {
                FIELD_IsInRoot.set(true);
                SERVICE_PathFinder.get().register(getObjectReference());
            }
        }
        else
        {
            if(FIELD_IsInRoot.get())
            {
                FIELD_IsInRoot.set(false);
                SERVICE_PathFinder.get().unregister(getObjectReference());
            }
        }
    }

    private void onLocationChanged()
    {
        UPVector location = getCoreAspect().getLocation();
        UPVector initialLocation = FIELD_InitialLocation.get();
        float threshold = FIELD_DistanceThreshold.get();
        // Squaring lets the check use squared distance: threshold 100 becomes 10000, so a move of
        // (60, 80) gives 3600 + 6400 = 10000, which is not below it and triggers an update.
        threshold*=threshold;

        float distance2 = location.distance2(initialLocation);
        if(distance2<threshold) {
            return;
        }

        // Stored as a new vector built from x and y, so later location changes are measured from
        // this point.
        FIELD_InitialLocation.set(new UPVector(location.x, location.y));
        SERVICE_PathFinder.get().update(getObjectReference());
    }

    @Override
    public void onFinalDestruction(DestructionCause cause) {
        super.onFinalDestruction(cause);

        // Runs for every instance, whatever the obstacle flag.
        SERVICE_PathFinder.get().unregister(getObjectReference());
    }

    @Override
    protected void onActivationServer() {
        super.onActivationServer();

        if(!FIELD_Obstacle.get())
        {
            return;
        }

        // Having no parent means the object sits at the root, the only case registered here.
        boolean inRoot = !getCoreAspect().hasParent();
        if(inRoot)
        {
            SERVICE_PathFinder.get().register(getObjectReference());
        }
    }

    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();

        // Uses the flag's value at subscription time to decide whether location and parent events
        // are followed.
        if(FIELD_Obstacle.get())
        {
            subscribeStatic(UPPhysicalCoreAspect.EVENTTYPE_LocationChanged, HANDLER_LocationChanged);
            subscribeStatic(UPPhysicalCoreAspect.EVENTTYPE_ParentsChanged, HANDLER_ParentsChanged);
        }
    }

    @Override
    protected void onConstruction()
    {
        super.onConstruction();

        if(!FIELD_Obstacle.get())
        {
            return;
        }
        FIELD_InitialRotation.set(getCoreAspect().getRotation());
        subscribe(EVENTTYPE_SystemEvery50Ticks, HANDLER_CheckRotation);

        UPVector location = getCoreAspect().getLocation();
        FIELD_InitialLocation.set(new UPVector(location.x, location.y));
        // The object is at the root when it is its own top parent.
        FIELD_IsInRoot.set(getCoreAspect().getTopParentObject() == getObjectReference());
    }

    public boolean isObstacle()
    {
        return FIELD_Obstacle.get();
    }
}

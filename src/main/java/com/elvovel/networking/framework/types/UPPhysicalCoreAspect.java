/*
 * Holds the physical state of a simulated object (location, rotation, linear and angular velocity,
 * mass, drag, volume) as simulator fields and mirrors that state into a libGDX Box2D body.
 * updateBodyFromFields pushes field values into the body, and updateFromBody reads the stepped
 * body back into the fields. updateBodyActive destroys the body once the object has a parent, and
 * a parented object works out its world location, rotation and velocity by entering each parent's
 * context in turn. Parent changes travel as internal events: the parent list is rebuilt from the
 * top down, and total mass is recomputed from the bottom up. Parentless objects are also placed in
 * the simulator's sector grid.
 */
package com.elvovel.networking.framework.types;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.MassData;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.types.UPList;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.Strings;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.ColliderType;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.InspectionInfoCollector;
import com.elvovel.networking.framework.aspects.AttachmentBaseAspect;
import com.elvovel.networking.framework.aspects.BodyAwareAspect;
import com.elvovel.networking.framework.aspects.BodySetupAspect;
import com.elvovel.networking.framework.aspects.SectorGridAwareBaseAspect;
import com.elvovel.networking.framework.aspects.SlotAspect;
import com.elvovel.networking.framework.aspects.StackableBaseAspect;
import com.elvovel.networking.framework.services.ColliderTypeService;
import com.elvovel.networking.framework.services.EventGeneratorProvider;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.systems.impl.PhysicsProcessingEvent;
import com.elvovel.networking.framework.systems.impl.PhysicsProcessingEventGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class UPPhysicalCoreAspect extends UPCoreAspect<UPPhysicalCoreAspect> {
    // TODO: Figure out a better place for these properties
    public static final float DEFAULT_FIXTURE_INERTIA = 0.05f;
    /**
     * Radius, in framework units, of the sensor circle created when no BodySetupAspect adds a
     * fixture. It is scaled by box2dFactor before use.
     */
    public static final float DEFAULT_FIXTURE_RADIUS = 10f;
    public static final UPVector BASE_DIRECTION_VECTOR = new UPVector(0, 1);


    /**
     * Internal events carry no arguments unless typed otherwise. EVENTTYPE_ParentsChanged carries
     * the full ancestor list, ordered from the top-most object down to the direct parent.
     */
    public static final InternalEventType0Args EVENTTYPE_SectorGridChanged = new InternalEventType0Args();
    public static final InternalEventType0Args EVENTTYPE_LocationChanged = new InternalEventType0Args();
    public static final InternalEventType1Args<List<UPAspectReference<UPPhysicalCoreAspect>>> EVENTTYPE_ParentsChanged = new InternalEventType1Args<>();
    public static final InternalEventType1Args<UPObjectReference> EVENTTYPE_AddedToParent = new InternalEventType1Args<>();
    public static final InternalEventType0Args EVENTTYPE_RemovedFromParent = new InternalEventType0Args();
    /**
     * Sent to a parent object whenever one of its children gains, loses or changes mass, so the
     * parent recomputes its own total.
     */
    public static final InternalEventType0Args EVENTTYPE_UpdateTotalMass = new InternalEventType0Args();
    /**
     * Fired before attachments are disconnected on a move into a parent, while the attachment
     * links are still connected and readable.
     */
    public static final InternalEventType0Args EVENTTYPE_OnBeforeParentChangeAttachmentDisconnect = new InternalEventType0Args();
    /**
     * Fired by updateSectorCellReference only when the object's grid cell actually changes.
     */
    public static final ReadonlyEventType0Args EVENTTYPE_SectorGridCellChanged = new ReadonlyEventType0Args();

    /**
     * Box2D body, or null when none has been created or it was destroyed by setBodyActive(false)
     * or onClear.
     */
    private Body body;
    /**
     * Created lazily by updateSectorCellReference, and only for objects without a parent. Children
     * resolve their cell through their parent instead.
     */
    SectorCellReference sectorCellReference;
    /**
     * Lazily built bucket set. It is cached until onClear resets it to null.
     */
    private Set<String> sectorGridBuckets;

    final SimpleField<UPVector> FIELD_Location = new SimpleField<>(this, UPVector.class, UPVector.ZERO_VECTOR, FieldValidators.notNullOrNaN_UPVector());
    // TODO: Verify that "rotation" is kept within some specific range (sometimes huge values can cause weird behaviors)
    /**
     * The rotation is in degrees
     */
    final SimpleField<Float> FIELD_Rotation = new SimpleField<>(this, Float.class, 0f, FieldValidators.notNullOrNaN_Float());
    /**
     * Velocity relative to the parent, in framework units per second. getVelocity adds the
     * parents' velocities on top.
     */
    final SimpleField<UPVector> FIELD_Velocity = new SimpleField<>(this, UPVector.class, UPVector.ZERO_VECTOR, FieldValidators.notNullOrNaN_UPVector());
    /**
     * Velocity from just before the most recent change. setVelocityWithoutEvent stores the
     * previous total velocity, parents included, while updateFromBody stores the previous own
     * velocity.
     */
    final SimpleField<UPVector> FIELD_LastVelocity = new SimpleField<>(this, UPVector.class, UPVector.ZERO_VECTOR, FieldValidators.notNullOrNaN_UPVector());
    // TODO: Create a special field representation for mass that takes into account that it should never be <= 0 or NaN
    final SimpleField<Float> FIELD_TotalMass = new SimpleField<>(this, Float.class, 1f, FieldValidators.greaterThanZero());
    // TODO: Create a special field representation for mass that takes into account that it should never be <= 0 or NaN
    final SimpleField<Float> FIELD_SelfMass = new SimpleField<>(this, Float.class, 1f, FieldValidators.greaterThanZero());
    /**
     * The angular velocity is in degrees/second
     */
    final SimpleField<Float> FIELD_AngularVelocity = new SimpleField<>(this, Float.class, 0f, FieldValidators.notNullOrNaN_Float());
    // Drag must lie within [0, 1]
    final SimpleField<Float> FIELD_Drag = new SimpleField<>(this, Float.class, 1f, value -> {Dev.check(value != null && value >= 0 && value <= 1); return value;});
    /**
     * Passed directly to Box2D as angular damping. Its only constraint is that it is non-negative.
     */
    final SimpleField<Float> FIELD_RotationDrag = new SimpleField<>(this, Float.class, 2f, FieldValidators.greaterOrEqualToZero());
    final SimpleField<Float> FIELD_Volume = new SimpleField<>(this, Float.class, 0f, FieldValidators.greaterOrEqualToZero());
    /**
     * Size value checked for null in updateSectorCellReference before a grid reference is created.
     */
    final SimpleField<Integer> FIELD_SectorGridSize = new SimpleField<>(this, Integer.class, 0, FieldValidators.greaterOrEqualToZero_Int());

    /**
     * Ancestors ordered top-most first. HANDLER_UpdateParentList keeps it current, and
     * getTopParentObject reads index 0.
     */
    final ListField<UPAspectReference> FIELD_ParentList = new ListField<>(this, UPAspectReference.class);
    final SimpleField<Boolean> FIELD_IsBullet = new SimpleField<>(this, Boolean.class, false);
    final SimpleField<Boolean> FIELD_HasFixedRotation = new SimpleField<>(this, Boolean.class, false);
    final SimpleField<String> FIELD_SizeClass = new SimpleField<>(this, String.class, null);
    /**
     * Body-local center of mass in framework units. updateBodyMass scales it by box2dFactor before
     * handing it to Box2D.
     */
    final SimpleField<UPVector> FIELD_CenterOfMass = new SimpleField<>(this, UPVector.class, UPVector.ZERO_VECTOR, FieldValidators.notNull());
    /**
     * Rotational inertia per unit of mass. updateBodyMass multiplies it by the scaled total mass,
     * so inertia follows mass changes.
     */
    final SimpleField<Float> FIELD_FixtureInertia = new SimpleField<>(this, Float.class, 1f, FieldValidators.greaterThanZero());


    public final FieldMonitor<UPVector> MONITOR_Location = FIELD_Location.getMonitor();
    public final FieldMonitor<Float> MONITOR_TotalMass = FIELD_TotalMass.getMonitor();
    public final FieldMonitor<UPList<UPAspectReference>> MONITOR_ParentList = FIELD_ParentList.getMonitor();

    final SingleTickCache<UPVector> CACHE_LastMovement = new SingleTickCache<>(this);
    final SingleTickCache<Float> CACHE_LastRotationChange = new SingleTickCache<>(this);
    final Cache<Float> CACHE_DragTickFactor = new Cache<>(this);
    final Cache<Float> CACHE_RotationDragTickFactor = new Cache<>(this);
    /**
     * Cached grid coordinate of the current location. updateSectorCellReference clears it whenever
     * the cell changes.
     */
    final SingleTickCache<SectorGrid.SectorCoordinate> coordinate = new SingleTickCache<>(this);

    private final ServiceProvider<ColliderTypeService> SERVICE_ColliderType = ServiceProvider.forAspect(this, ColliderTypeService.class);

    public final ParentLink<UPPhysicalCoreAspect, UPAspect> LINK_Parent = new ParentLink<>(this, new UPPhysicalCoreParentLinkChangeAdapter(this));
    /**
     * Outgoing links to attachment aspects. These are disconnected when the object moves into a
     * parent.
     */
    public final MultiDirectLink<UPPhysicalCoreAspect, AttachmentBaseAspect> LINK_Attachments = new MultiDirectLink<>(this, null);

    private final EventGeneratorProvider<PhysicsProcessingEventGenerator> EVGEN_Physics = new EventGeneratorProvider<>(this, PhysicsProcessingEventGenerator.class);
    /**
     * Forwards destruction notices to every linked attachment. All other event types return null
     * here and are not redirected.
     */
    private final EventRedirect EVREDIR_Attachments = new EventRedirect(this) {
        @Override
        public Link findRedirect(EventType eventType) {
            if (eventType == EVENTTYPE_OnBeforeDestruction) {
                return LINK_Attachments;
            }
            return null;
        }
    };


    /**
     * Runs on each object in a hierarchy, top to bottom. It stores the received list, then hands
     * each child that list with this object appended. Example: for A holding B holding C, B
     * receives [A], and C receives [A, B].
     */
    private final StaticEventHandler1Args<List<UPAspectReference<UPPhysicalCoreAspect>>> HANDLER_UpdateParentList = new StaticEventHandler1Args<List<UPAspectReference<UPPhysicalCoreAspect>>>(this) {
        @Override
        public void call(List<UPAspectReference<UPPhysicalCoreAspect>> parentList) {
            // The double cast only relabels the generic type so the list fits the raw-typed
            // ListField.
            final List<UPAspectReference> castedParentList = (List<UPAspectReference>) (List<?>) parentList;
            FIELD_ParentList.set(castedParentList);
            List<UPObject> childObjects = object.getChildren();
            if (!childObjects.isEmpty()) {
                // Sanity check to detect loops
                Dev.check(!childObjects.contains(object), "Object-Loop detected");

                // Copies the list rather than mutating the received one, because the caller and
                // the field may still refer to it.
                final List<UPAspectReference<UPPhysicalCoreAspect>> newCurrentObjectParentList = new ArrayList<>(parentList);
                newCurrentObjectParentList.add(UPPhysicalCoreAspect.this.getReference());
                for (UPObject childObject : childObjects) {
                    fireEvent(childObject.getReference(), EVENTTYPE_ParentsChanged, newCurrentObjectParentList);
                }
            }
        }
    };

    private final StaticEventHandler0Args HANDLER_UpdateTotalMass = new SimpleStaticEventHandler0Args(this, this::updateTotalMass);

    /**
     * Adds quantity, size class, mass and volume entries to an inspection panel. Volume is
     * multiplied by the stack quantity, the same way getTotalVolume computes it.
     */
    private final StaticEventHandler1Args<InspectionInfoCollector> HANDLER_CollectInfoMap = new StaticEventHandler1Args<InspectionInfoCollector>(this) {
        @Override
        public void call(InspectionInfoCollector infoCollector) {
            float volume = getVolume();
            StackableBaseAspect<?> stackableAspect = object.getAspectForSuperclass(StackableBaseAspect.class);
            if (stackableAspect != null) {
                int quantity = stackableAspect.getQuantity();
                volume *= quantity;
                infoCollector.addInfoString("Quantity", Integer.toString(quantity));
            }
            String sizeClass = getSizeClass();
            if (Strings.isNotEmpty(sizeClass)) {
                infoCollector.addInfoString("Size Class", sizeClass);
            }
            // Unit choice by total mass: 0.25 is shown as 250 g, 12 as 12 kg, and 2500 as 2.5
            // tones. The rarity color always comes from the self-mass field.
            if (FIELD_TotalMass.get() < 1.0f) {
                infoCollector.addInfoFloat("Mass", (getTotalMass() * 1000), "g", infoCollector.getRarityColor(FIELD_SelfMass));
            } else if (FIELD_TotalMass.get() < 1000.0f) {
                infoCollector.addInfoFloat("Mass", (getTotalMass()), "kg", infoCollector.getRarityColor(FIELD_SelfMass));
            } else {
                infoCollector.addInfoFloat("Mass", (getTotalMass() / 1000.0f), "tones", infoCollector.getRarityColor(FIELD_SelfMass));
            }
            // Volume is stored in cubic centimetres. From 100000 cm³ upward it is shown in cubic
            // metres, so 250000 becomes 0.25 m³.
            if (volume < 100_000.0f) {
                infoCollector.addInfoFloat("Volume", volume, "cm" + (char) 0xB3, infoCollector.getRarityColor(FIELD_Volume));
            } else {
                infoCollector.addInfoFloat("Volume", volume / 1000_000f, "m" + (char) 0xB3, infoCollector.getRarityColor(FIELD_Volume));
            }
        }
    };
    /**
     * Reused by every updateBodyMass call instead of allocating a new MassData each time.
     */
    private final MassData massData = new MassData();


    public UPPhysicalCoreAspect(Simulator simulator) {
        super(simulator);
    }


    public boolean hasAttachments() {
        return LINK_Attachments.isConnected();
    }

    public List<DirectLinkReference<AttachmentBaseAspect>> getAttachments() {
        return LINK_Attachments.getTargets();
    }


    /**
     * An object is a root-level object if it has no parent
     */
    public boolean isTopObject() {
        // Only the direct parent link is checked, so this result is correct even before the parent
        // list has been propagated.
        return !LINK_Parent.isConnected();
    }

    public UPVector getRelativeLocation() {
        return FIELD_Location.get();
    }


    @Override
    protected void onClear() {
        // Destroys the Box2D body and drops the grid and bucket caches, so a later activation
        // rebuilds all three from scratch.
        if (body != null) {
            getPhysicsWorld().destroyBody(body);
            body = null;
        }
        sectorCellReference = null;
        sectorGridBuckets = null;
    }


    @Override
    public boolean hasParent() {
        return LINK_Parent.isConnected();
    }

    @Override
    public boolean parentIsAspectClass(Class<? extends UPAspect> aspectClazz) {
        // The check compares against the class of the aspect holding the parent link, not against
        // the parent object's core aspect.
        final ChildLinkReference<?> parentLink = getParentLink();
        if (parentLink == null) return false;

        return UPUtils.isSubclassOf(parentLink.aspectReference.aspectClass, aspectClazz);
    }

    @Override
    public boolean isInSlot(Class<? extends SlotAspect> aspectClazz) {
        return parentIsAspectClass(aspectClazz);
    }

    @Override
    public boolean isInSlot() {
        return parentIsAspectClass(SlotAspect.class);
    }


    public float getVolume() {
        return FIELD_Volume.get();
    }

    public float getTotalVolume() {
        // Returns volume multiplied by the stack quantity when the object has a stackable aspect.
        // Example: 50 cm³ times 4 gives 200 cm³.
        StackableBaseAspect<?> stackableAspect = object.getAspectForSuperclass(StackableBaseAspect.class);
        float baseVolume = getVolume();
        if (stackableAspect != null) {
            int quantity = stackableAspect.getQuantity();
            return quantity * baseVolume;
        }
        return baseVolume;
    }

    public SectorGrid.SectorCoordinate getSectorCellCoordinate() {
        // Computed from the global location at most once per cache lifetime, and reset when
        // updateSectorCellReference detects a cell change.
        return coordinate.get(() -> SectorGrid.createCoordinateForLocation(getLocation()));
    }

    /**
     * Returns a monitor for the rotation of this object. Useful for making objects move, for example on a turntable.
     */
    public FieldMonitor<Float> getRotationMonitor() {
        return FIELD_Rotation.getMonitor();
    }

    public FieldMonitor<UPVector> getLocationMonitor() {
        return FIELD_Location.getMonitor();
    }


    /**
     * Called when the parent link changes; null means the object was detached. The detach branch
     * clears the ancestor list for the whole subtree and recreates the body. The attach branch
     * builds the new ancestor list from the parent's, updates the parent's mass, drops
     * attachments, destroys the body and leaves the sector grid, because the object now moves with
     * its parent.
     */
    void onParentChange(UPAspectReference<?> newParentAspectRef) {

        if (newParentAspectRef == null) {
            // Make sure there are no parents anywhere on the list
            fireEvent(EVENTTYPE_ParentsChanged, Collections.emptyList());
            setBodyActive(true);
        } else {

            // Find the physical core aspect of the parent
            final UPAspectReference<UPPhysicalCoreAspect> parentPhysicalRef = getCoreAspect(newParentAspectRef);

            inContext(parentPhysicalRef, (UPPhysicalCoreAspect parentPhysical) -> {

                // Make sure to copy the current list of parents
                final List<UPAspectReference<UPPhysicalCoreAspect>> currentObjectParentList = new ArrayList<>(parentPhysical.getParentList());

                // Sanity check to detect loops
                Dev.check(!currentObjectParentList.contains(parentPhysicalRef), "Hierarchy loop detected: " + parentPhysicalRef);

                // Now add the parent's physical aspect to the PARENT LIST and notify this object's children of it
                currentObjectParentList.add(parentPhysicalRef);

                // Fire an event to notify child objects (and ourselves) that the parent list has changed
                fireEvent(EVENTTYPE_ParentsChanged, currentObjectParentList);

                // The parent now contains this object, so it recomputes total mass, and that
                // recomputation climbs further up through its own parent link.
                fireEvent(parentPhysical.getObjectReference(), EVENTTYPE_UpdateTotalMass);
            });

            // And now, if there were any attachments, we want to remove them, because we just made the move into parent context.
            if (LINK_Attachments.isConnected()) {
                // The event is fired before disconnectAll so handlers still see the attachment
                // links.
                fireEvent(EVENTTYPE_OnBeforeParentChangeAttachmentDisconnect);
                LINK_Attachments.disconnectAll();
            }
            // The parent now carries this object, so the object's own Box2D body is destroyed and
            // its grid entry removed.
            setBodyActive(false);
            if (sectorCellReference != null){
                sectorCellReference.removeFromGrid();
            }
        }

    }

    public List<UPAspectReference<UPPhysicalCoreAspect>> getParentList() {
        // Raw cast from the field's UPAspectReference list. The entries are the physical core
        // aspects stored by HANDLER_UpdateParentList.
        return (List)FIELD_ParentList.get();
    }


    @Override
    public UPPhysicalCoreAspect getCoreAspect() {
        return this;
    }


    @Override
    public void onConstruction() {
        // Hook up physics
        final UPVector velocity = FIELD_Velocity.get();
        final float angularVelocity = FIELD_AngularVelocity.get();
        if (((velocity != null) && (!velocity.isZero())) || (angularVelocity != 0.0f)) {
            markActiveForPhysicsProcessing();
        }

        // Initialize the current list
        final boolean isTopLevelObject = !LINK_Parent.isConnected();
        if (isTopLevelObject) {
            // If this is a root-level object (that has no parent), simply create an empty parent list
            fireEvent(EVENTTYPE_ParentsChanged, Collections.emptyList());

            // Only parentless objects get a body here. Its mass data, produced by the fixtures,
            // seeds the center-of-mass and per-mass inertia fields.
            initializeBody();
            MassData massData = body.getMassData();
            FIELD_CenterOfMass.set(new UPVector(massData.center.x, massData.center.y, FrameworkSettings.box2dInvFactor));
            float mass = massData.mass;
            float inertia = massData.I;
            // Example: Box2D reports I = 5 and mass = 2, so inertiaPerMass = 2.5. A result of
            // exactly 0 falls back to DEFAULT_FIXTURE_INERTIA.
            float inertiaPerMass = inertia / mass;
            if (inertiaPerMass == 0)
                inertiaPerMass = DEFAULT_FIXTURE_INERTIA;
            FIELD_FixtureInertia.set(inertiaPerMass);
        }
        
        // force = true writes total mass, notifies the parent and pushes body state even when the
        // computed mass equals the stored default.
        updateTotalMass(true);

        runAfterBodyUpdate();


    }


    @Override
    protected void subscribeStaticEventHandlers() {
        // The subscriptions below connect the internal parent-list and mass events, plus the
        // inspection request, to their handlers.
        super.subscribeStaticEventHandlers();

        // INTERNAL EVENTS:
        subscribeStatic(EVENTTYPE_ParentsChanged, HANDLER_UpdateParentList);
        subscribeStatic(EVENTTYPE_UpdateTotalMass, HANDLER_UpdateTotalMass);

        // EXTERNAL EVENTS:
        subscribeStatic(EVENTTYPE_CollectInfoMap, HANDLER_CollectInfoMap);

    }

    /**
     * Sends this aspect's reference to every attachment that is still simulating. The two
     * overloads differ only in the event type family.
     */
    private void fireOnAttachments(InternalEventType1Args<UPAspectReference<UPPhysicalCoreAspect>> eventType) {
        executeOnAttachments(attachmentObjRef -> fireEvent(attachmentObjRef, eventType, getReference()));
    }

    private void fireOnAttachments(NetworkEventType1Args<UPAspectReference<UPPhysicalCoreAspect>> eventType) {
        executeOnAttachments(attachmentObjRef -> fireEvent(attachmentObjRef, eventType, getReference()));
    }

    /**
     * Attachments whose objects are not simulating are skipped silently, so the callback runs for
     * zero or more of the linked targets.
     */
    public void executeOnAttachments(Callable1Args<UPObjectReference> function) {
        for (final DirectLinkReference<AttachmentBaseAspect> attachment : LINK_Attachments.getTargets()) {
            final UPObjectReference attachmentObjRef = attachment.aspectReference.objectRef;
            if (!isSimulating(attachmentObjRef)) continue;

            function.call(attachmentObjRef);
        }
    }


    public float getTotalMass() {
        return FIELD_TotalMass.get();
    }

    public String getSizeClass() {
        return FIELD_SizeClass.get();
    }

    public float getSelfMass() {
        return FIELD_SelfMass.get();
    }


    public void setSizeClass(String sizeClassId) {
        FIELD_SizeClass.set(sizeClassId);
    }


    private void updateTotalMass() {
        updateTotalMass(false);
    }

    /**
     * Total mass = self mass × stack quantity + the total mass of each simulating child that has a
     * core aspect. Example: self mass 2, quantity 3 and one child of 4 give 10. A sum at or below
     * 0 leaves the field unchanged. When the value changes, or force is set, the parent is
     * notified and the body mass updated.
     */
    private void updateTotalMass(boolean force) {
        float newTotalMass = FIELD_SelfMass.get() * getQuantity();

        List<UPObject> childObjects = getObject().getChildren();
        for (UPObject childObject : childObjects) {
            final UPPhysicalCoreAspect childPhysical = childObject.getCoreAspect();
            if (childPhysical == null) continue;
            if (!isSimulating(childPhysical.getReference())) continue;

            // Each child's stored total is read as-is. Children report changes upward through
            // EVENTTYPE_UpdateTotalMass, so their totals are already current.
            newTotalMass += inReturningContext(childPhysical.getReference(), UPPhysicalCoreAspect::getTotalMass);
        }
        if (newTotalMass <= 0) {
            // Total masses of zero or less are invalid, so refuse to update the total mass and log a warning instead.
            logger().warn("updateTotalMass lead to invalid total mass " + newTotalMass + " on " + this);
            return;
        }

        float currentTotalMass = FIELD_TotalMass.get();
        if ((newTotalMass != currentTotalMass) || (force)) {
            FIELD_TotalMass.set(newTotalMass);
            if (LINK_Parent.isConnected()) {
                fireEvent(LINK_Parent.getTarget().getAspectReference().getObjectReference(), EVENTTYPE_UpdateTotalMass);
            }

            if (body != null) {
                updateBodyFromFields();
            }
        }
    }

    /**
     * The first non-null stackable aspect decides the quantity. Without one the object counts as a
     * single unit.
     */
    private int getQuantity() {
        List<StackableBaseAspect> stackableAspects = getObject().getAspectsForSuperclass(StackableBaseAspect.class);
        for (StackableBaseAspect stackableAspect : stackableAspects) {
            if (stackableAspect != null) {
                return stackableAspect.getQuantity();
            }
        }
        return 1;
    }

    /**
     * Walks up the parent chain recursively, so every object in a hierarchy reports the top
     * object's grid reference, or null if that object has none.
     */
    public SectorCellReference getSectorCellReference() {
        // determine sector by object, not location
        UPObjectReference parentReference = getParentObject();
        if (parentReference != null) {
            try(UPObject parent = enterContext(parentReference)) {
                UPPhysicalCoreAspect pca = parent.getCoreAspect();
                return pca.getSectorCellReference();
            }
        } else {
            return sectorCellReference;
        }
    }
    /**
     * Stores the location relative to the parent, then pushes it into the body and re-checks the
     * grid cell. No location event is fired.
     */
    public void setLocationWithoutEvent(UPVector location) {
        Dev.check(!Float.isNaN(location.x) && !Float.isNaN(location.y), "Location set to NaN");
        FIELD_Location.set(location);
        updatePhysics();
    }


    public void setLocation(UPVector location) {
        setLocationWithoutEvent(location);
        fireEvent(EVENTTYPE_LocationChanged);
    }


    /**
     * Adds the angular velocities of all ancestors recursively. Example: a parent spinning at
     * 30°/s and a child at 5°/s give 35°/s.
     */
    public Float getAngularVelocity() {
        Float angularVelocity = FIELD_AngularVelocity.get();
        UPObjectReference parentReference = getParentObject();
        if (parentReference != null) {
            try(UPObject parent = enterContext(parentReference)) {
                UPPhysicalCoreAspect pca = parent.getCoreAspect();
                Float parentAngularVelocity = pca.getAngularVelocity();
                if (parentAngularVelocity != null) {
                    return parentAngularVelocity + angularVelocity;
                }
            }
        }
        return angularVelocity;
    }

    /**
     * Returns the velocity of the object, including the velocity of its parents.
     */
    public UPVector getVelocity() {
        // The same recursion as getAngularVelocity, applied to vectors. Each level adds its own
        // relative velocity to the parent's total.
        UPVector velocity = FIELD_Velocity.get();
        UPObjectReference parentReference = getParentObject();
        if (parentReference != null) {
            try(UPObject parent = enterContext(parentReference)) {
                UPPhysicalCoreAspect pca = parent.getCoreAspect();
                UPVector parentVelocity = pca.getVelocity();
                if (parentVelocity != null) {
                    return parentVelocity.add(velocity);
                }
            }
        }
        return velocity;
    }

    public UPVector getLastVelocity() {
        return FIELD_LastVelocity.get();
    }

    /**
     * returns the global coordinates of the object.
     */
    public UPVector getLocation() {
        UPVector location = FIELD_Location.get();
        return localCoordsToGlobalCoords(location);
    }

    /**
     * Turns a point relative to this object's parent into world coordinates. The parent's own
     * world location is resolved recursively, and the point is rotated by the parent's world
     * rotation. Example: a parent at (100, 0) with rotation 0 and a local point (10, 0) gives
     * (110, 0). Without a parent, or with a destroyed one, the input comes back unchanged.
     */
    public UPVector localCoordsToGlobalCoords(UPVector local) {
        UPObjectReference parentReference = getParentObject();
        if (parentReference != null) {
            if (isDestroyed(parentReference)) {
                // parent is gone, return local coords instead.
                return local;
            }
            try(UPObject parent = enterContext(parentReference)) {
                UPPhysicalCoreAspect pc = parent.getCoreAspect();
                UPVector parentLocation = pc.getLocation();
                // A zero offset is unaffected by rotation, so the rotation lookup is skipped.
                if (local.isZero()) return parentLocation;
                float parentRotationDeg = pc.getRotation();
                return parentLocation.add(local.rotateDeg(parentRotationDeg));
            }
        }

        return local;
    }

    /**
     * Returns the rotation of the object.
     * The rotation is returned in degrees
     */
    public Float getRotation() {
        Float rotation = FIELD_Rotation.get();
        UPObjectReference parentReference = getParentObject();
        if (parentReference != null) {
            try(UPObject parent = enterContext(parentReference)) {
                UPPhysicalCoreAspect pca = parent.getCoreAspect();
                // Ancestor rotations accumulate. Example: a parent at 30° and a child at 15° give
                // 45°. The sum is not normalised.
                return pca.getRotation() + rotation;
            }
        }
        return rotation;
    }

    /**
     * Sets the rotation of the object.
     * The rotation should be given in degrees
     */
    public void setRotation(float rotation) {
        setRotationWithoutEvent(rotation);
    }

    public void setRotationWithoutEvent(float rotation) {
        Dev.check(!Float.isNaN(rotation), "Rotation set to NaN");
        FIELD_Rotation.set(rotation);
        UPVector location = FIELD_Location.get();
        if (body != null) {
            // The body is positioned with the stored relative location, and Box2D takes the angle
            // in radians.
            body.setTransform(location.x * FrameworkSettings.box2dFactor, location.y * FrameworkSettings.box2dFactor, UPMath.toRadians(rotation));
        }
    }

    public void setVelocityWithoutEvent(UPVector velocity) {
        Dev.check(!Float.isNaN(velocity.x) && !Float.isNaN(velocity.y), "Velocity set to NaN");
        // Captures the previous total velocity, parents included, before the own velocity is
        // overwritten.
        FIELD_LastVelocity.set(getVelocity());
        FIELD_Velocity.set(velocity);
        if (body != null) {
            body.setLinearVelocity(velocity.x * FrameworkSettings.box2dFactor, velocity.y * FrameworkSettings.box2dFactor);
        }
    }

    public void setVelocity(UPVector velocity) {
        setVelocityWithoutEvent(velocity);
        // setting the velocity requires system processing!
        markActiveForPhysicsProcessing();
    }

    /**
     * Reads the stepped Box2D body back into the fields, converting from Box2D units to framework
     * units and from radians to degrees. setIfDifferent limits field writes to values that
     * actually changed. A location change fires the location event and updates the grid cell.
     * Attachments are then told the body has moved.
     */
    public void updateFromBody() {
        updateBodyActive();
        if (body == null) {
            return;
        }

        Vector2 velocity = body.getLinearVelocity().scl(FrameworkSettings.box2dInvFactor);
        float len2 = velocity.len2();

        // Speed-dependent drag: damping grows with the squared speed
        body.setLinearDamping(FIELD_Drag.get() + FIELD_Drag.get() * len2 / 1000000);

        FIELD_Rotation.setIfDifferent(UPMath.toDegrees(body.getAngle()));
        FIELD_LastVelocity.setIfDifferent(FIELD_Velocity.get());
        FIELD_Velocity.setIfDifferent(UPUtils.toUPVector(velocity));
        FIELD_AngularVelocity.setIfDifferent(UPMath.toDegrees(body.getAngularVelocity()));

        UPVector currentLocation = FIELD_Location.get();
        Vector2 newLocation = body.getPosition().scl(FrameworkSettings.box2dInvFactor);
        if (!UPUtils.equalVector(currentLocation, newLocation)) {
            FIELD_Location.set(UPUtils.toUPVector(newLocation));
            // TODO: Implement a dedicated event for location/rotation changes?
            fireEvent(EVENTTYPE_LocationChanged);

            // While the cell stays the same, the primary cell's alert is fired only on ticks that
            // satisfy isNthTick(25), which limits how often a moving object triggers it.
            boolean changed = updateSectorCellReference();
            if (!changed && sectorCellReference != null) {
                if (isNthTick(25)) {
                    SectorGrid.Cell primaryCell = sectorCellReference.getPrimaryCell();
                    if (primaryCell != null) {
                        primaryCell.fireAlert();
                    }
                }
            }
        }
        executeInAttachmentContext(this::updateAttachmentBody);
    }

    private void updateAttachmentBody(AttachmentBaseAspect attachmentBaseAspect) {
        attachmentBaseAspect.onBodyUpdate(getObjectReference());
    }

    /**
     * Enters each simulating attachment's context and runs the callback on its
     * AttachmentBaseAspect. Attachment objects without one are skipped.
     */
    private void executeInAttachmentContext(Callable1Args<AttachmentBaseAspect> function) {
        executeOnAttachments(ref -> {
            inContext(ref, attachment -> {
                AttachmentBaseAspect attachmentBaseAspect = attachment.getAspectForSuperclass(AttachmentBaseAspect.class);
                if (attachmentBaseAspect != null)
                    function.call(attachmentBaseAspect);
            });
        });
    }


    /**
     * Applies a force to the center of mass.
     */
    public void applyForceToCenter(UPVector force) {
        applyForceToCenter(force.x, force.y);
    }

    /**
     * Applies a force to the center of mass.
     */
    public void applyForceToCenter(float forceX, float forceY) {
        if (body == null) {
            logger().warn("Attempted to applyForceToCenter to object without body: " + this, new IllegalStateException());
            return;
        }
        // Forces are scaled by box2dForceFactor. The wake flag is true only for a nonzero force,
        // so a zero force does not wake a sleeping body.
        body.applyForceToCenter(FrameworkSettings.box2dForceFactor * forceX, FrameworkSettings.box2dForceFactor * forceY, forceX != 0 || forceY != 0);
        markActiveForPhysicsProcessing();
    }

    public void applyForce(UPVector force, UPVector point) {
        applyForce(force.x, force.y, point.x, point.y);
    }

    /**
     * The force is scaled by box2dForceFactor, and the world point by box2dFactor as a position.
     */
    public void applyForce(float forceX, float forceY, float pointX, float pointY) {
        if (body == null) {
            logger().warn("Attempted to applyForce to object without body: " + this, new IllegalStateException());
            return;
        }
        body.applyForce(forceX * FrameworkSettings.box2dForceFactor, forceY * FrameworkSettings.box2dForceFactor,
                pointX * FrameworkSettings.box2dFactor, pointY * FrameworkSettings.box2dFactor, forceX != 0 || forceY != 0);
        markActiveForPhysicsProcessing();
    }

    public void applyLinearImpulse(UPVector impulse, UPVector point) {
        applyLinearImpulse(impulse.x, impulse.y, point.x, point.y);
    }

    /**
     * Uses the same scaling and wake rule as applyForce, but changes velocity immediately instead
     * of over the step.
     */
    public void applyLinearImpulse(float impulseX, float impulseY, float pointX, float pointY) {
        if (body == null) {
            logger().warn("Attempted to applyLinearImpulse to object without body: " + this, new IllegalStateException());
            return;
        }
        body.applyLinearImpulse(impulseX * FrameworkSettings.box2dForceFactor, impulseY * FrameworkSettings.box2dForceFactor,
                pointX * FrameworkSettings.box2dFactor, pointY * FrameworkSettings.box2dFactor, impulseX != 0 || impulseY != 0);
        markActiveForPhysicsProcessing();
    }

    public void applyAngularImpulse(float impulse) {
        if (body == null) {
            logger().warn("Attempted to applyAngularImpulse to object without body: " + this, new IllegalStateException());
            return;
        }
        // The impulse is given in degree units and converted to radians before scaling, matching
        // the degree-based angular velocity field.
        body.applyAngularImpulse(UPMath.toRadians(impulse) * FrameworkSettings.box2dForceFactor, impulse != 0);
        markActiveForPhysicsProcessing();
    }

    public void applyTorque(float torque) {
        if (body == null) {
            logger().warn("Attempted to applyTorque to object without body: " + this, new IllegalStateException());
            return;
        }
        // Torque, like the angular impulse, goes through a degrees-to-radians conversion before
        // box2dForceFactor is applied.
        body.applyTorque(UPMath.toRadians(torque) * FrameworkSettings.box2dForceFactor, torque != 0);
        markActiveForPhysicsProcessing();
    }

    /**
     * Stores degrees per second in the field, while the body receives radians per second.
     */
    public void setAngularVelocityWithoutEvent(float velocity) {
        FIELD_AngularVelocity.set(velocity);
        if (body != null) {
            body.setAngularVelocity(UPMath.toRadians(velocity));
        }
    }

    public void setAngularVelocity(float velocity) {
        setAngularVelocityWithoutEvent(velocity);
        // setting the angular velocity requires system processing!
        markActiveForPhysicsProcessing();
    }


    public ChildLinkReference<?> getParentLink() {
        return LINK_Parent.getTarget();
    }

    public ParentLinkReference<UPPhysicalCoreAspect> getParentLinkReference() {
        return LINK_Parent.getReference();
    }

    public UPObjectReference getParentObject() {
        // Returns the object that owns the aspect on the far end of the parent link, or null for a
        // top object.
        LinkReference<?> parentLinkRef = LINK_Parent.getTarget();
        if (parentLinkRef != null) {
            return parentLinkRef.getAspectReference().getObjectReference();
        }
        return null;
    }

    /**
     * The top-most ancestor is taken from the parent list when it is filled. If the list is still
     * empty but a link exists, the chain of links is walked instead. An object with neither
     * returns itself.
     */
    public UPObjectReference getTopParentObject() {
        List<UPAspectReference<UPPhysicalCoreAspect>> list = getParentList();
        if (list.isEmpty()) {
            if (LINK_Parent.isConnected()) {
                // do some recursion to figure out top parent
                return getTopParentObjectRecursive();
            }
            return getObjectReference();
        } else {
            return list.get(0).getObjectReference();
        }
    }

    public UPObjectReference getTopParentObjectRecursive() {
        UPObjectReference parentRef = LINK_Parent.getTargetObjectRef();
        if (parentRef == null) return getObjectReference();
        // Each step enters the parent's context read-only and asks that parent, so recursion ends
        // at the first object without a parent link.
        return inReturningReadOnlyContext(parentRef, parent -> parent.getCoreAspect().getTopParentObjectRecursive());
    }

    public UPVector getLastMovement() {
        return CACHE_LastMovement.get();
    }

    public Float getLastRotationChange() {
        return CACHE_LastRotationChange.get();
    }


    /**
     * Creates a physics-processing event for this object and hands it to the system layer. Every
     * velocity setter and force method calls this.
     */
    void markActiveForPhysicsProcessing() {
        final PhysicsProcessingEvent ppEvent = EVGEN_Physics.get().newEvent(getObjectReference());
        fireSystemEvent(ppEvent);
    }


    @Override
    public void onActivation() {
        // On activation a top object builds its body and applies the stored mass data. Listeners
        // then receive the body, and the grid cell is registered.
        final boolean isTopLevelObject = !hasParent();
        if (isTopLevelObject) {
            initializeBody();
            updateBodyMass();
        }
        runAfterBodyUpdate();
        updateSectorCellReference();

        ErrorState errorState = getErrorState();
        if (errorState != null) {
            simulator.logActivationWithErrorState(getObjectReference(), errorState);
        }
    }

    @Override
    public void onFinalDestruction(DestructionCause destructionCause) {
        // Removes the object from the sector grid. The reference is nulled so a later update
        // cannot reuse the stale entry.
        super.onFinalDestruction(destructionCause);

        if (sectorCellReference != null) {
            sectorCellReference.removeFromGrid();
            sectorCellReference = null;
        }
    }

    @Override
    boolean restoreTo(int tick) {
        boolean restored = super.restoreTo(tick);
        if (restored) {
            simulator.getContext().executeInSource(object, object, tick, true, this::updateBodyFromFields);
        }
        return restored;
    }

    @Override
    protected void onFieldsSetOnClient() {
        // On clients, fields arrive already computed, so total mass is not recomputed here, unlike
        // onFieldsSet.
        super.onFieldsSetOnClient();
        updateBodyActive();
        updatePhysics();
    }

    public Set<String> getSectorGridBuckets() {
        return getSectorGridBuckets(true);
    }

    /**
     * Always starts with "ALL", followed by the buckets of each SectorGridAwareBaseAspect on the
     * object. LinkedHashSet keeps that order and drops duplicates. The set is built once and
     * cached.
     */
    public Set<String> getSectorGridBuckets(boolean readFromFields) {
        if (sectorGridBuckets == null) {
            sectorGridBuckets = new LinkedHashSet<>();
            sectorGridBuckets.add("ALL");
            for (UPAspect aspect : object.getAspects().values()) {
                if (aspect instanceof SectorGridAwareBaseAspect) {
                    try(SectorGridAwareBaseAspect<?> sectorGridAspect = enterContext((SectorGridAwareBaseAspect)aspect)) {
                        Collections.addAll(sectorGridBuckets, sectorGridAspect.getSectorGridBuckets());
                    }
                }
            }
        }
        return sectorGridBuckets;
    }

    /**
     * Returns true only when the object moved to a different grid cell.
     */
    boolean updatePhysics() {
        updateBodyFromFields();
        return updateSectorCellReference();
    }

    /**
     * Pushes every physical field into the body, converting units and degrees. updateBodyActive
     * may create or destroy the body first, so the null check has to come after it. Damping is set
     * from plain drag here; updateFromBody later adds the speed term.
     */
    private void updateBodyFromFields() {
        updateBodyActive();
        if (body == null) return;

        UPVector location = FIELD_Location.get();
        UPVector velocity = FIELD_Velocity.get();
        float drag = FIELD_Drag.get();
        float rotationDrag = FIELD_RotationDrag.get();
        float angleRad = UPMath.toRadians(FIELD_Rotation.get());
        float angularVelocity = UPMath.toRadians(FIELD_AngularVelocity.get());

        body.setTransform(location.x * FrameworkSettings.box2dFactor, location.y * FrameworkSettings.box2dFactor, angleRad);
        body.setLinearVelocity(velocity.x * FrameworkSettings.box2dFactor, velocity.y * FrameworkSettings.box2dFactor);
        body.setAngularVelocity(angularVelocity);
        body.setLinearDamping(drag);
        body.setAngularDamping(rotationDrag);
        updateBodyMass();
    }

    private void updateBodyActive() {
        boolean active = !hasParent();
        setBodyActive(active);
    }

    /**
     * Destroys or creates the body to match the requested state, and BodyAware listeners see the
     * change. A new body is filled from the fields right away. Repeated calls with the same state
     * do nothing.
     */
    private void setBodyActive(boolean active) {
        if (body != null) {
            if (!active) {
                simulator.getPhysicsWorld().destroyBody(body);
                body = null;
                runAfterBodyUpdate();
            }
        } else {
            if (active) {
                initializeBody();
                updateBodyFromFields();
                runAfterBodyUpdate();
            }
        }
    }

    /**
     * Joints are destroyed first because they hold the old body. The off-then-on cycle then reruns
     * every BodySetupAspect on a fresh body.
     */
    public void reinitializeBody() {
        if (body == null) return;
        executeInAttachmentContext(AttachmentBaseAspect::destroyJoints);
        setBodyActive(false);
        setBodyActive(true);
    }

    private void updateBodyMass() {
        // Mass and inertia are in Box2D units. Example: per-mass inertia 2.5 and scaled mass 4
        // give I = 10.
        float mass = FIELD_TotalMass.get() * FrameworkSettings.box2dMassFactor;
        UPVector centerOfMass = FIELD_CenterOfMass.get();
        massData.mass = mass;
        // Inertia here is the stored per-mass fixture inertia times the scaled total mass, so it
        // grows with mass.
        massData.I = FIELD_FixtureInertia.get() * mass;
        UPUtils.setVector2(massData.center, centerOfMass);
        massData.center.scl(FrameworkSettings.box2dFactor);

        // If the inertia requirements aren't fulfilled, then box2d's assertion will fail. To correct this, we're going to
        // raise the inertia a bit above the minimum allowed by the assertion
        float minInertia = massData.mass * massData.center.dot(massData.center);
        if (massData.I <= minInertia) {
            logger().error("Box2D inertia assertion would fail with mass=" + mass + " and COM=" + centerOfMass + " on " + this +" - correcting inertia");
            massData.I = minInertia * 1.1f;
        }

        // Without a body the values stay in massData and are applied on the next call that finds a
        // body.
        if (body != null) {
            body.setMassData(massData);
        }
    }

    public Body getBody() {
        return body;
    }

    public boolean hasBody() {
        return body != null;
    }

    public Body getOrInitializeBody() {
        initializeBody();
        return getBody();
    }

    /**
     * Does nothing if a body already exists. Otherwise it builds a dynamic body from the fields,
     * converting positions to Box2D units and angles to radians. The object reference is stored as
     * user data so code holding the Body can reach the object.
     */
    private void initializeBody() {
        if (body != null) return;

        UPVector location = FIELD_Location.get();
        UPVector velocity = FIELD_Velocity.get();
        float angleRad = UPMath.toRadians(FIELD_Rotation.get());
        float angularVelocity = UPMath.toRadians(FIELD_AngularVelocity.get());

        final BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        UPUtils.setVector2(bodyDef.position, location);
        UPUtils.setVector2(bodyDef.linearVelocity, velocity);
        bodyDef.position.scl(FrameworkSettings.box2dFactor);
        bodyDef.linearVelocity.scl(FrameworkSettings.box2dFactor);
        bodyDef.angularVelocity = angularVelocity;
        bodyDef.angle = angleRad;
        bodyDef.linearDamping = FIELD_Drag.get();
        bodyDef.angularDamping = FIELD_RotationDrag.get();
        bodyDef.bullet = FIELD_IsBullet.get();
        bodyDef.fixedRotation = FIELD_HasFixedRotation.get();

        body = getPhysicsWorld().createBody(bodyDef);
        body.setUserData(getObjectReference());

        executeBodySetup(body);

        runAfterBodyUpdate();
    }

    /**
     * Every BodySetupAspect gets to add fixtures. If none were added, a sensor circle filtered
     * with the SENSOR collider type is created, so the body always has a fixture without producing
     * collision responses.
     */
    private void executeBodySetup(Body newBody) {
        for (UPAspect<?> aspect : object.getAspects().values()) {
            if (aspect instanceof BodySetupAspect) {
                ((BodySetupAspect) aspect).setupBody(newBody);
            }
        }
        if (newBody.getFixtureList().isEmpty()) {
            // make sure there is a fixture
            CircleShape shape = new CircleShape();
            shape.setRadius(FrameworkSettings.box2dFactor * DEFAULT_FIXTURE_RADIUS);
            Fixture fixture = newBody.createFixture(shape, 1.0f);
            // libGDX shapes hold native memory and are copied into the fixture, so the shape is
            // disposed as soon as the fixture exists.
            shape.dispose();
            Filter filterData = fixture.getFilterData();
            ColliderType colliderType = SERVICE_ColliderType.get().getColliderType("SENSOR");
            filterData.categoryBits = colliderType.categoryBits;
            filterData.maskBits = colliderType.maskBits;
            fixture.setFilterData(filterData);
            fixture.setSensor(true);
        }
    }

    /**
     * Attachments reset their joints first, then every BodyAwareAspect is handed the current body,
     * which is null after a destroy.
     */
    private void runAfterBodyUpdate() {
        executeInAttachmentContext(AttachmentBaseAspect::resetJoints);
        for (UPAspect<?> aspect : object.getAspects().values()) {
            if (aspect instanceof BodyAwareAspect) {
                ((BodyAwareAspect) aspect).afterBodyUpdate(body);
            }
        }
    }

    /**
     * Creates the grid reference on first use, for parentless objects only, and then updates it
     * with the global location. Parented objects always return false. A cell change clears the
     * cached coordinate and fires EVENTTYPE_SectorGridCellChanged.
     */
    boolean updateSectorCellReference() {
        if (sectorCellReference == null) {
            // check if parented
            if (hasParent()) {
                return false;
            }
            // check sector grid size
            Integer sectorGridSize = FIELD_SectorGridSize.get();
            if (sectorGridSize == null) {
                return false;
            }
            sectorCellReference = new SectorCellReference(simulator.getSectorGrid(), this);
        }

        // check parent
        UPObjectReference parent = getParentObject();
        if (parent != null) {
            return false;
        }

        UPVector location = getLocation();
        boolean changed = sectorCellReference.update(location.x, location.y);
        if (changed) {
            coordinate.clear();
            fireEvent(EVENTTYPE_SectorGridCellChanged);
        }
        return changed;
    }

    @Override
    public void destroySelf(DestructionCause destructionCause) {
        // Fired first, so attachments, which receive it through EVREDIR_Attachments, and other
        // handlers still see the intact object.
        fireEvent(EVENTTYPE_OnBeforeDestruction, getObjectReference(), destructionCause);

        // The parent reference is read before the base destruction runs, because the parent is
        // notified only after that step.
        final UPObjectReference parentObjectRef = LINK_Parent.getTargetObjectRef();

        super.destroySelf(destructionCause);

        // update the parent's mass without the current object's mass contribution
        if (parentObjectRef != null) {
            fireEvent(parentObjectRef, EVENTTYPE_UpdateTotalMass);
        }

        if (FrameworkSettings.logDestruction) {
            logDestruction(destructionCause);
        }

        if (body != null) {
            setBodyActive(false);
        }
    }

    /**
     * Each lookup falls back to a placeholder and logs its own error, so a single failed lookup
     * never stops the final warning.
     */
    private void logDestruction(DestructionCause destructionCause) {
        // skip the logging if the object was [un]loaded
        if (FrameworkDestructionCauses.isUnload(destructionCause)) {
            return;
        }

        // each lookup is guarded separately so a failure doesn't prevent the log entry
        String xy = "[unknown]";
        try {
            UPVector location = getLocation();
            SectorGrid.SectorCoordinate coordinate = SectorGrid.createCoordinateForLocation(location);
            xy = coordinate.toShortString();
        } catch (Exception ex) {
            logger().error("Error finding location for destruction logging of " + getUid(), ex);
        }
        String parentStr = "{unknown}";
        try {
            parentStr = parentListToString();
        } catch (Exception ex) {
            logger().error("Error finding parent-list for destruction logging of " + getUid(), ex);
        }

        String name = "<unknown>";
        String classStr = "<unknown>";
        try {
            name = getInfoName();
            classStr = getInfoClass();
        } catch (Exception ex) {
            logger().error("Error finding name and class for destruction logging of " + getUid(), ex);
        }

        logger().warn("Object destroyed. Cell: " + xy + ". Cause: " +
                destructionCause + ". Name: " + name + ". Class: " + classStr + ". Uid: " + getUid() +
                ". Parents: " + parentStr
        );
    }

    /**
     * Produces text such as "{ -> uid:ClassName -> uid:ClassName}", ordered from the top-most
     * ancestor down. An empty list gives "{}".
     */
    private String parentListToString() {
        final List<UPAspectReference<UPPhysicalCoreAspect>> parentList = getParentList();
        final StringBuilder sb = new StringBuilder("{");
        for (UPAspectReference<UPPhysicalCoreAspect> ref : parentList) {
            sb.append(" -> ").append(ref.getUid()).append(":").append(ref.aspectClass.getSimpleName());
        }
        sb.append("}");
        return sb.toString();
    }


    @Override
    protected void onFieldsSet() {
        super.onFieldsSet();
        updateTotalMass();
        updateBodyActive();
        updatePhysics();
    }

    /**
     * Sets location, rotation and both velocities to zero. The velocity setters also mark the
     * object for physics processing.
     */
    public void resetPhysicalData() {
        setLocationWithoutEvent(UPVector.ZERO_VECTOR);
        setRotation(0f);
        setVelocity(UPVector.ZERO_VECTOR);
        setAngularVelocity(0f);
    }
}

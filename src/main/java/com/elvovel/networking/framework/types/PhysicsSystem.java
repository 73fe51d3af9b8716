/*
 * Steps the Box2D world once per run by the number of universe ticks elapsed since the last run,
 * then handles physics processing events for root objects. For each such object it wraps the
 * position around the gamefield, syncs the aspect from its body, fires a location change and
 * reschedules while the object still moves. A contact listener installed in initialize collects
 * sensor starts, sensor ends and solved contacts during the step into pooled CollisionData records
 * grouped per object. After the events are handled, these become sensor and collision events,
 * fully overlapping objects get a random impulse, and records and arrays go back to their pools.
 * restoreTo and clear reset the tick bookkeeping, and clear also empties the pending collections.
 */
package com.elvovel.networking.framework.types;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.profiler.ProfilerAutoCloseable;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.RandomUtils;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.aspects.CollisionBaseAspect;
import com.elvovel.networking.framework.systems.EventSystem;
import com.elvovel.networking.framework.systems.FilterBuilder;
import com.elvovel.networking.framework.systems.impl.PhysicsProcessingEvent;
import com.elvovel.networking.framework.systems.impl.PhysicsProcessingEventGenerator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class PhysicsSystem extends EventSystem<PhysicsProcessingEvent> {
    protected CollisionListener contactListener;

    /**
     * Universe tick of the last completed run; null means none yet, and the next run then steps
     * exactly one tick.
     */
    private Long lastRunUniverseTick;

    protected PhysicsProcessingEventGenerator physicsProcessingEventGenerator;

    /**
     * Free lists reused across steps so contacts do not allocate new records or arrays; the obtain
     * methods pop from the end and the recycle methods push back.
     */
    private final Array<CollisionData> collisionDataPool = new Array<>();
    private final Array<Array<CollisionData>> arrayPool = new Array<>();

    /**
     * Owns every record made by processCollision. Each record also sits in two per-object arrays,
     * and recycling only from here returns it to the pool exactly once.
     */
    private final Array<CollisionData> activeCollisionData = new Array<>();
    /**
     * Holds separate records from those in activeCollisionData, so these are recycled on their
     * own.
     */
    private final Array<CollisionData> currentSensorStarts = new Array<>();
    private final Array<CollisionData> currentSensorEnds = new Array<>();
    /**
     * Insertion order means collision events go out in the order objects first appeared in
     * contacts this step.
     */
    private final Map<UPObjectReference, Array<CollisionData>> currentCollisionData = new LinkedHashMap<>();
    /**
     * Can list the same object several times if it fully overlaps several others; each entry
     * applies one impulse.
     */
    private final List<UPObjectReference> objectsToJiggle = new ArrayList<>();

    private final Random random = new Random();


    public PhysicsSystem() {
        super(new FilterBuilder<>(PhysicsProcessingEvent.class).build());
    }

    @Override
    public void initialize() {
        physicsProcessingEventGenerator = getEventGenerator(PhysicsProcessingEventGenerator.class);

        contactListener = new CollisionListener();
        getSimulator().getPhysicsWorld().setContactListener(contactListener);

        lastRunUniverseTick = null;
    }

    @Override
    public void processSystem() {
        final Long universeTick = getUniverseTick();

        // Example: last run at tick 100 and now 103 gives tickDiff 3, so the world advances 3 *
        // secondsPerTick seconds in one step call.
        long tickDiff;
        if (lastRunUniverseTick == null)
            tickDiff = 1;
        else
            tickDiff = universeTick - lastRunUniverseTick;

        // A second run within the same universe tick, or an earlier tick, does nothing and leaves
        // lastRunUniverseTick unchanged.
        if (tickDiff <= 0)
            return;

        // Emptied before stepping because the contact listener fills it during step.
        currentCollisionData.clear();

        //The actual physics simulation stuff
        getSimulator().getPhysicsWorld().step((float) tickDiff * FrameworkSettings.secondsPerTick, 6, 2);

        // Runs after the step, so handling here sees post-step body state, and before collision
        // events are sent.
        super.processSystem();

        executeCollisionEvents();

        // Recorded only after a complete run, so the next tick difference is measured from here.
        lastRunUniverseTick = universeTick;
    }

    @Override
    public void processEvent(PhysicsProcessingEvent event) {
        final UPPhysicalCoreAspect physical = target.getAspect(UPPhysicalCoreAspect.class);

        // Only root objects are moved here.
        if (physical.hasParent()) {
            // If the object is a child of another object, then it shouldn't process physics
            return;
        }

        try (ProfilerAutoCloseable ignored = getSimulator().profiler().start("Process momentum")) {
            process(physical);
        }
    }

    @Override
    public void restoreTo(final int tick) {
        // After a rollback, the next run steps exactly the gap from the previous tick's universe
        // tick.
        lastRunUniverseTick = getSimulator().getUniverseTick(tick - 1);
    }

    @Override
    public void clear() {
        lastRunUniverseTick = null;

        // Records here are the only owners; the per-object arrays below share them and are pooled
        // without their contents.
        for (CollisionData collisionData : activeCollisionData) {
            recycle(collisionData);
        }
        activeCollisionData.clear();

        for (Array<CollisionData> collisionData : currentCollisionData.values()) {
            recycle(collisionData);
        }
        currentCollisionData.clear();

        // Sensor records are separate objects and are recycled one by one.
        for (CollisionData collisionData : currentSensorStarts) {
            recycle(collisionData);
        }
        currentSensorStarts.clear();

        for (CollisionData collisionData : currentSensorEnds) {
            recycle(collisionData);
        }
        currentSensorEnds.clear();

        objectsToJiggle.clear();

        super.clear();
    }

    private void process(final UPPhysicalCoreAspect physical) {

        final Body body = physical.getOrInitializeBody();

        // Scaled by box2dInvFactor into the units the wrap bounds use, and back by box2dFactor
        // before setTransform. The body's angle is kept.
        Vector2 position = body.getPosition();
        position.scl(FrameworkSettings.box2dInvFactor);

        boolean changed = applyWorldBoundaries(position);
        if (changed) {
            position.scl(FrameworkSettings.box2dFactor);
            body.setTransform(position, body.getAngle());
        }

        // Comes after wrapping so the aspect sees the wrapped location.
        physical.updateFromBody();

        try (ProfilerAutoCloseable ignored = getSimulator().profiler().start("LocationChanged event")) {
            fireEvent(physical.getObjectReference(), UPPhysicalCoreAspect.EVENTTYPE_LocationChanged);
        }

        //Check if we should keep processing this event
        if (physical.getAngularVelocity().floatValue() != 0 || !physical.getVelocity().isZero()) {
            // The object keeps rescheduling itself while it spins or moves. A resting object drops
            // out until a collision reschedules it in executeCollisionEvents.
            scheduleEvent(physicsProcessingEventGenerator.newEvent(target.getReference()));
        }

        if (UPUtils.isClient()) {
            final UPObjectReference localControlledObjectRef = getSimulator().getLocalControlledObject();
            if (physical.getObjectReference().equals(localControlledObjectRef)) {
                //Note: We are reporting the velocity of the locally controlled object to the game client
                Vector2 velocity = Pools.obtain(Vector2.class);
                try {
                    UPUtils.setVector2(velocity, physical.getVelocity());
                    getSimulator().getGameClient().updateControlObjectVelocity(velocity);
                } finally {
                    Pools.free(velocity);
                }
            }
        }

    }


    /**
     * Called by postSolve with an impulse and by beginContact for sensor contacts with a null
     * impulse. One record is shared by both objects' arrays.
     */
    private void processCollision(final Contact contact, final ContactImpulse impulse) {
        final CollisionData collisionData = extractCollisionData(contact, impulse);
        if (collisionData == null)
            return;

        activeCollisionData.add(collisionData);

        Array<CollisionData> listA = currentCollisionData.get(collisionData.objectA);
        if (listA == null) {
            listA = obtainArray();
            currentCollisionData.put(collisionData.objectA, listA);
        }
        listA.add(collisionData);

        Array<CollisionData> listB = currentCollisionData.get(collisionData.objectB);
        if (listB == null) {
            listB = obtainArray();
            currentCollisionData.put(collisionData.objectB, listB);
        }
        listB.add(collisionData);

        // Both objects are queued for a random impulse after events are sent.
        if (collisionData.fullOverlap) {
            objectsToJiggle.add(collisionData.objectA);
            objectsToJiggle.add(collisionData.objectB);
        }
    }

    /**
     * Bodies carry their object reference as user data. A contact with a body lacking one, or
     * between two bodies of the same object, yields null and is ignored.
     */
    private CollisionData extractCollisionData(final Contact contact, final ContactImpulse impulse) {
        final UPObjectReference colliderA = (UPObjectReference) contact.getFixtureA().getBody().getUserData();
        final UPObjectReference colliderB = (UPObjectReference) contact.getFixtureB().getBody().getUserData();

        if (colliderA == null || colliderB == null || colliderA.equals(colliderB))
            return null;

        return obtainCollisionData(colliderA, colliderB, contact, impulse);
    }

    /**
     * This method generates and sends out the events detected during the physics update.
     */
    private void executeCollisionEvents() {
        //Sensors
        for (CollisionData currentSensorStart : currentSensorStarts) {
            // Events fire only while both objects still simulate, and only for a side whose
            // fixture is a sensor, so sensor-to-sensor contact notifies both.
            if (isSimulating(currentSensorStart.objectA) && isSimulating(currentSensorStart.objectB)) {
                if (currentSensorStart.fixtureA.isSensor())
                    inContext(currentSensorStart.objectA, a -> fireEvent(currentSensorStart.objectA, CollisionBaseAspect.EVENTTYPE_SensorContactStart, currentSensorStart));
                if (currentSensorStart.fixtureB.isSensor())
                    inContext(currentSensorStart.objectB, a -> fireEvent(currentSensorStart.objectB, CollisionBaseAspect.EVENTTYPE_SensorContactStart, currentSensorStart));
            }
            // Recycled whether or not any event fired.
            recycle(currentSensorStart);
        }
        currentSensorStarts.clear();

        for (CollisionData collisionData : currentSensorEnds) {
            if (isSimulating(collisionData.objectA) && isSimulating(collisionData.objectB)) {
                if (collisionData.fixtureA.isSensor())
                    inContext(collisionData.objectA, a -> fireEvent(collisionData.objectA, CollisionBaseAspect.EVENTTYPE_SensorContactEnd, collisionData));
                if (collisionData.fixtureB.isSensor())
                    inContext(collisionData.objectB, a -> fireEvent(collisionData.objectB, CollisionBaseAspect.EVENTTYPE_SensorContactEnd, collisionData));
            }
            recycle(collisionData);
        }
        currentSensorEnds.clear();

        //Collisions

        for (Map.Entry<UPObjectReference, Array<CollisionData>> entry : currentCollisionData.entrySet()) {
            UPObjectReference collider = entry.getKey();
            Array<CollisionData> collisionDataArray = entry.getValue();
            // Each simulating collider gets one Collision event holding all its contacts this
            // step, and is rescheduled so a resting body that was hit moves again.
            if (isSimulating(collider)) {
                inContext(collider, a -> sendEvent(collider, collisionDataArray));
                scheduleEvent(physicsProcessingEventGenerator.newEvent(collider));
            }
            // Only the array is pooled; its records return through activeCollisionData below.
            recycle(collisionDataArray);
        }
        currentCollisionData.clear();

        for (UPObjectReference objectRef : objectsToJiggle) {
            if (isSimulating(objectRef))
                inContext(objectRef, this::applyJiggle);
        }
        objectsToJiggle.clear();

        // Runs last, because every handler above may still read these records.
        for (int i = 0; i < activeCollisionData.size; i++)
            recycle(activeCollisionData.get(i));
        activeCollisionData.clear();
    }

    private void sendEvent(UPObjectReference targetRef, Array<CollisionData> collisionDataArray) {
        fireEvent(targetRef, CollisionBaseAspect.EVENTTYPE_Collision, collisionDataArray);
    }

    private void applyJiggle(UPObject target) {
        final UPPhysicalCoreAspect physical = target.getCoreAspect();
        final UPVector location = physical.getLocation();
        // Both impulse components are scaled by total mass, so heavier objects get proportionally
        // larger pushes, applied at the object's location.
        float factor = physical.getTotalMass();
        float impulseX = RandomUtils.random(random, -1.0f, 1.0f) * factor;
        float impulseY = RandomUtils.random(random, -1.0f, 1.0f) * factor;
        physical.applyLinearImpulse(impulseX, impulseY, location.x, location.y);
        logger().info("Applying jiggle to " + target);
    }

    private CollisionData obtainCollisionData(UPObjectReference objectA, UPObjectReference objectB, Contact contact, ContactImpulse impulse) {
        CollisionData collisionData;
        if (collisionDataPool.isEmpty()) {
            collisionData = new CollisionData();
        } else {
            // Pops from the end; init refills the reused record.
            collisionData = collisionDataPool.removeIndex(collisionDataPool.size - 1);
        }
        return collisionData.init(objectA, objectB, contact, impulse);
    }

    private Array<CollisionData> obtainArray() {
        if (arrayPool.isEmpty()) {
            return new Array<>();
        } else {
            return arrayPool.removeIndex(arrayPool.size - 1);
        }
    }

    private void recycle(CollisionData collisionData) {
        collisionData.clear();
        collisionDataPool.add(collisionData);
    }

    private void recycleWithData(Array<CollisionData> list) {
        for (CollisionData collisionData : list) {
            recycle(collisionData);
        }
        list.clear();
        arrayPool.add(list);
    }

    /**
     * Leaves the records alone because activeCollisionData recycles them.
     */
    private void recycle(Array<CollisionData> list) {
        list.clear();
        arrayPool.add(list);
    }

    /**
     * Wraps loc in place onto a field centred on the origin and reports whether it moved. Disabled
     * wrapping or a zero width or height leaves loc untouched.
     */
    private boolean applyWorldBoundaries(final Vector2 loc) {
        Dev.checkNotNull(loc);

        if (!getSimulator().getConfig().isWorldWrapEnabled())
            return false;

        // The size is truncated to a whole number before becoming the float span.
        float width = getSimulator().getEffectiveGamefieldWidth().intValue();
        float height = getSimulator().getEffectiveGamefieldHeight().intValue();

        if (width == 0 || height == 0)
            return false;

        float minX;
        float maxX;
        minX = -(maxX = width / 2f);

        float minY;
        float maxY;
        minY = -(maxY = height / 2f);

        boolean changed = false;
        // Loops handle positions more than one span outside. Example: width 100 gives bounds -50
        // to 50, so x 130 becomes 30 and x -170 takes two passes to become 30. A value exactly on
        // a bound stays.
        while (loc.x > maxX) {
            loc.x -= width;
            changed = true;
        }
        while (loc.y > maxY) {
            loc.y -= height;
            changed = true;
        }
        while (loc.x < minX) {
            loc.x += width;
            changed = true;
        }
        while (loc.y < minY) {
            loc.y += height;
            changed = true;
        }

        return changed;
    }

    @Override
    public String getSystemName() {
        return "PhysicsSystem";
    }

    /**
     * Box2D callbacks fired during step; in sync-only mode they all return at once, so no
     * collision data is gathered.
     */
    private class CollisionListener implements ContactListener {
        @Override
        public void beginContact(Contact contact) {
            if (getSimulator().isSyncOnly())
                return;

            // Only contacts with at least one sensor are handled here, because Box2D does not
            // solve sensor contacts and so gives them no postSolve.
            if (!contact.getFixtureA().isSensor() && !contact.getFixtureB().isSensor())
                return;

            CollisionData collisionData = extractCollisionData(contact, null);
            if (collisionData == null)
                return;

            currentSensorStarts.add(collisionData);

            // Also records the sensor contact as a collision, as a second record separate from the
            // start record above.
            processCollision(contact, null);
        }

        @Override
        public void endContact(Contact contact) {
            if (getSimulator().isSyncOnly())
                return;

            if (!contact.getFixtureA().isSensor() && !contact.getFixtureB().isSensor())
                return;

            CollisionData collisionData = extractCollisionData(contact, null);
            if (collisionData == null)
                return;

            // Sensor ends produce only SensorContactEnd events, not Collision events.
            currentSensorEnds.add(collisionData);
        }

        @Override
        public void preSolve(Contact contact, Manifold oldManifold) {
        }

        @Override
        public void postSolve(Contact contact, ContactImpulse impulse) {
            if (getSimulator().isSyncOnly())
                return;

            // Solid contacts reach the per-object collision data only through here, carrying their
            // impulse.
            processCollision(contact, impulse);
        }

    }
}

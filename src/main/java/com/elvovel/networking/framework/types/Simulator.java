/*
 * Runs a tick-based simulation of UPObjects that can be rewound and replayed. Packets are queued
 * per local tick in timelinedPackets and applied when their tick is processed. Each tick then runs
 * running events, periodic system events, systems and delayed events, and ends with cleanup and a
 * roll of the history window. A late packet is either moved to the current tick or records a
 * lowest tick; the next doTick then restores every object to that tick and replays forward.
 * tickFloor trails currentTick by tickTimeout, and the packet, action-info, system,
 * change-recorder and archive timelines all advance with it. universeStartTick must be set before
 * ticking, because local ticks are offsets from it.
 */
package com.elvovel.networking.framework.types;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.callable.ReturningCallable1Args;
import com.elvovel.common.shared.hooks.Hook;
import com.elvovel.common.shared.hooks.Hooks;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.common.shared.log.Marker;
import com.elvovel.common.shared.log.MarkerFactory;
import com.elvovel.common.shared.math.PureJavaCrc32;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.profiler.Profiler;
import com.elvovel.common.shared.profiler.ProfilerAutoCloseable;
import com.elvovel.common.shared.profiler.ProfilerNull;
import com.elvovel.common.shared.types.UPListImpl;
import com.elvovel.common.shared.types.UPMapImpl;
import com.elvovel.common.shared.util.SimpleCounter;
import com.elvovel.common.shared.util.Strings;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.html5engine.shared.abstractFramework.ResourceManager;
import com.elvovel.json.shared.GeneratedClassInitializer;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializedDataMap;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.client.BaseGameClient;
import com.elvovel.networking.framework.DelayedEvent;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.NetworkingFrameworkServiceConfiguration;
import com.elvovel.networking.framework.ObjectConstructor;
import com.elvovel.networking.framework.PhysicsWorld;
import com.elvovel.networking.framework.SimulatorConfig;
import com.elvovel.networking.framework.SimulatorTickHandler;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.aspects.ControllableAspect;
import com.elvovel.networking.framework.aspects.ControllerAspect;
import com.elvovel.networking.framework.communication.PacketParser;
import com.elvovel.networking.framework.communication.TimelinedPacket;
import com.elvovel.networking.framework.communication.packets.CreateObjectPacket;
import com.elvovel.networking.framework.communication.packets.EventPacket;
import com.elvovel.networking.framework.inputs.InputManager;
import com.elvovel.networking.framework.reflection.AspectReflectionManager;
import com.elvovel.networking.framework.services.EventTriggerService;
import com.elvovel.networking.framework.services.ServiceConfiguration;
import com.elvovel.networking.framework.services.TickAwareService;
import com.elvovel.networking.framework.systems.SystemConfiguration;
import com.elvovel.networking.framework.systems.SystemManager;
import com.elvovel.networking.framework.systems.impl.NetworkingFrameworkSystemConfiguration;
import com.elvovel.networking.framework.utils.ChainedTimelineValue;
import com.elvovel.networking.framework.utils.CyclicArrayMarchingList;
import com.elvovel.networking.framework.utils.TreeMapMarchingList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Subclasses supply the game client, graphics, input and resource managers, and the handling of
 * action info that reaches the tick floor. The overridable create* factories run from this
 * constructor or from field initializers, which Java executes before any subclass field is
 * initialized, so overrides must not rely on subclass state.
 */
public abstract class Simulator {

    /**
     * Thickness of each blocked-sector wall strip in world units, before scaling by box2dFactor.
     */
    public static final int BLOCKED_SECTOR_BORDER_SIZE = 50;
    /**
     * The input manager's default target is this marker UID rather than a concrete object
     * reference; see setLocalControlledObject.
     */
    public static final String CONTROL_OBJECT_MARKER_UID = "$$_CONTROL_OBJECT_$$";
    /**
     * Local tick that clearAll resets to; the constructor puts tickFloor tickTimeout ticks below
     * it.
     */
    private static final int FIRST_TICK = 0;
    /**
     * Upper clamp for getLocalTick so that universe-to-local conversion fits an int.
     */
    protected static final int MAX_LOCAL_TICK = 2147482647;
    /**
     * Lower clamp for getLocalTick.
     */
    protected static final int MIN_LOCAL_TICK = -2147482648;
    private static final Logger log = Logger.getLogger(Simulator.class);
    /**
     * Set as the user data of each blocked-sector body, so a body's user data marks it as a wall
     * rather than a simulated object.
     */
    public static final UPObjectReference BLOCKED_SECTOR_OBJECT_REF = new UPObjectReference("__BLOCKER__");
    /**
     * Vertex quads for the four wall strips, relative to the centre of a blocked-sector body. w is
     * the scaled half-size of a sector (the same 2400 that addBlockedSector uses to find the
     * centre), and s is the scaled border thickness.
     */
    private static final Vector2[] BLOCKED_SECTOR_FIXTURE_N;

    static {
        // Example for the north strip: with box2dFactor f, the quad spans x from -2400f to +2400f
        // and y from 2350f to 2400f, a band 50f thick along the top edge.
        float w = FrameworkSettings.box2dFactor * 2400.0F;
        float s = FrameworkSettings.box2dFactor * BLOCKED_SECTOR_BORDER_SIZE;
        BLOCKED_SECTOR_FIXTURE_N = new Vector2[]{new Vector2(-w, +w), new Vector2(+w, +w), new Vector2(+w, +w - s), new Vector2(-w, +w - s)};
    }

    private static final Vector2[] BLOCKED_SECTOR_FIXTURE_E;

    static {
        float w = FrameworkSettings.box2dFactor * 2400.0F;
        float s = FrameworkSettings.box2dFactor * BLOCKED_SECTOR_BORDER_SIZE;
        // East strip: x from w-s to w, over the full height from -w to +w.
        BLOCKED_SECTOR_FIXTURE_E = new Vector2[]{new Vector2(+w - s, +w), new Vector2(+w, +w), new Vector2(+w, -w), new Vector2(+w - s, -w)};
    }

    private static final Vector2[] BLOCKED_SECTOR_FIXTURE_S;

    static {
        float w = FrameworkSettings.box2dFactor * 2400.0F;
        float s = FrameworkSettings.box2dFactor * BLOCKED_SECTOR_BORDER_SIZE;
        // South strip: y from -w to -w+s, over the full width.
        BLOCKED_SECTOR_FIXTURE_S = new Vector2[]{new Vector2(-w, -w + s), new Vector2(+w, -w + s), new Vector2(+w, -w), new Vector2(-w, -w)};
    }

    private static final Vector2[] BLOCKED_SECTOR_FIXTURE_W;

    static {
        float w = FrameworkSettings.box2dFactor * 2400.0F;
        float s = FrameworkSettings.box2dFactor * BLOCKED_SECTOR_BORDER_SIZE;
        // West strip: x from -w to -w+s, over the full height.
        BLOCKED_SECTOR_FIXTURE_W = new Vector2[]{new Vector2(-w, +w), new Vector2(-w + s, +w), new Vector2(-w + s, -w), new Vector2(-w, -w)};
    }

    public static final UPObjectReference CONTROL_OBJECT_MARKER = new UPObjectReference(CONTROL_OBJECT_MARKER_UID);
    public static final Marker MARKER_REPROCESSING = MarkerFactory.getInstance().getMarker("reprocessing");
    /**
     * Filled by addToReprocessing and emptied by clearAll; a TreeSet, so UPObject ordering
     * determines iteration and duplicates.
     */
    protected final TreeSet<UPObject> reprocessingObjects = new TreeSet<>();
    /**
     * Uid to live object. Insertion order is kept, so restoreDataTo, initializeScene and archival
     * visit objects in the order they were added.
     */
    private final Map<String, UPObject> uidToObjectMap = new LinkedHashMap<>();
    /**
     * Read-only view handed out by getObjects; it reflects later additions and removals.
     */
    private final Map<String, UPObject> uidToObjectMap_view = Collections.unmodifiableMap(uidToObjectMap);
    /**
     * Keyed by the event period in ticks. Iteration order is the insertion order from
     * createSystemEventTypes.
     */
    public final Map<Integer, SystemEventType> systemEventTypes = createSystemEventTypes();
    /**
     * Period in ticks mapped to the objects subscribed to that system event.
     */
    private final Map<Integer, Set<UPObjectReference>> objectsWithSystemEventSubscriptions = new TreeMap<>();
    /**
     * While true, new subscriptions are parked in objectsToAddForSystemEventSubscriptions, so the
     * TreeSets being iterated in fireSystemEvents are not modified mid-iteration.
     */
    private boolean processingSystemEvents = false;
    /**
     * Pending subscriptions merged after firing ends. put replaces any earlier pending set for the
     * same object.
     */
    private final Map<UPObject, Set<Integer>> objectsToAddForSystemEventSubscriptions = new TreeMap<>();
    private final Set<UPObjectReference> objectsWithRunningEvents = new TreeSet<>();
    /**
     * Same deferral as processingSystemEvents, but for objectsWithRunningEvents during
     * fireRunningEvents.
     */
    private boolean processingRunningEvents = false;
    private final Set<UPObjectReference> objectsToAddForRunningEvents = new TreeSet<>();
    public final Hook<Callable0Args> HOOK_Clear = Hooks.createHook0Args();
    public final Hook<Callable0Args> HOOK_GraphicsUpdate = Hooks.createHook0Args();
    public final Hook<Callable0Args> HOOK_HistoryBufferRoll = Hooks.createHook0Args();
    public final Hook<Callable1Args<UPObjectReference>> HOOK_LocalControlObjectChanged =
            Hooks.createHook1Args();
    /**
     * Objects that rollHistoryBufferForward destroys when the floor rolls during processing, if
     * they are still marked at that point. The HashSet merges duplicate marks.
     */
    private final Set<UPObjectReference> objectsMarkedForDestruction = new HashSet<>();
    /**
     * A list of {@link DelayedEvent}s, indexed by their delay level.
     */
    private final ChainedTimelineValue<Set<DelayedEvent>> delayedEvents = new ChainedTimelineValue<>(0);
    private final ObjectConstructor objectConstructor = createObjectConstructor();
    /**
     * Only created when FrameworkSettings.useArchive is set. Holds, per local tick, the serialized
     * data each object released when its history floor advanced, keyed by uid.
     */
    protected CyclicArrayMarchingList<
            SerializedDataMap<String, SerializedDataList>> archive = null;
    protected boolean isReprocessing = false;
    /**
     * Null when nothing needs replaying; otherwise the lowest tick doReprocessing rewinds to.
     */
    private Integer pendingReprocessingLowestTick = null;
    private Profiler profiler = ProfilerNull.instance;
    private final SectorGrid sectorGrid = new SectorGrid(this);
    /**
     * True means a packet older than currentTick is retimed to currentTick instead of triggering a
     * rewind.
     */
    private boolean movePacketsInsteadOfReprocessing = true;
    protected final EventManager eventManager = new EventManager(this);
    private ChangeRecorder changeRecorder = ChangeRecorderNoOp.INSTANCE;
    private final SimpleCounter numClears = new SimpleCounter();
    /**
     * Action-info map that dropped off actionInfoData in the last roll. doCleanup empties it and
     * reuses it as the map for the current tick.
     */
    private Map<String, String> lastExpiredDebuggerInfo = null;
    protected UPObjectReference localCharacter = null;
    protected UPAspectReference<CharacterAspect> localCharacterAspect = null;
    protected UPObjectReference localControlledObject = null;
    /**
     * Objects waiting for onConstruction and onActivation; drained by initializeObjects while
     * timelined packets are processed.
     */
    protected final Map<String, UPObject> objectsToInitialize = new LinkedHashMap<>();
    protected final Map<String, UPObject> objectsToInitializeLocallyAfterRestore = new LinkedHashMap<>();
    /**
     * Delay level being fired by fireDelayedEvents, or null outside it.
     */
    private Integer firingDelayedLevel = null;
    private boolean sceneLoaded = false;
    /**
     * Sector coordinate mapped to its static wall body. The map keeps addBlockedSector idempotent
     * and lets bodies be destroyed on removal.
     */
    private final Map<SectorGrid.SectorCoordinate, Body> blockedSectors = new HashMap<>();
    private final Map<SectorGrid.SectorCoordinate, Body> blockedSectors_view =
            Collections.unmodifiableMap(blockedSectors);
    private String name = "Simulator";
    private int syncPacketCount = 0;
    private final SimulatorConfig config = new SimulatorConfig();
    private final MonitorScheduler monitorScheduler = new MonitorScheduler(this);
    protected final Pools pools = new Pools();
    /**
     * Returns true when the object is missing, destroyed, or has no subscription for any system
     * event type. It calls updateIndexFloor on a live object before checking.
     */
    private final ReturningCallable1Args<Boolean, UPObjectReference> invalidObjectPredicate = objectRef -> {
        UPObject object = objectRef.getObject(this, false);
        if (object == null || object.isDestroyed()) return true;
        object.updateIndexFloor();
        for (SystemEventType eventType : systemEventTypes.values())
            if (object.eventSubscriptions.hasSubscriptions(eventType)) return false;
        return true;
    };
    private boolean ticksManipulated = false;
    private final LinkedList<UPObject> objectPool = new LinkedList<>();
    private final Map<Class, LinkedList<UPAspect>> aspectPool = new LinkedHashMap<>();
    /**
     * Error states already logged, so only the first sighting of each gets the long form.
     */
    private final Set<ErrorState> loggedErrorStates = new HashSet<>();
    private final List<SimulatorTickHandler> simulatorTickHandlers = new LinkedList<>();
    /**
     * Created lazily and shared by calculateActionMapCRC and generateNewUid; reset before each
     * action-map checksum.
     */
    private PureJavaCrc32 crc = null;
    private boolean syncOnly = false;
    /**
     * A real implementation on the client and a no-op elsewhere, chosen once in the constructor.
     */
    private final ClientManagedEventSubscriptions clientManagedSystemEventSubscriptions;
    protected final ContextProvider contextProvider;
    /**
     * Oldest local tick still held by the timelines; late packets below it are rejected.
     */
    private int tickFloor;// inclusive
    private final PhysicsWorld physicsWorld;
    private final ValueStoreFactory valueStoreFactory;
    // Timelined Packets
    private final TreeMapMarchingList<SortedSet<TimelinedPacket>> timelinedPackets;
    private final ServiceConfiguration serviceConfiguration;
    private final SystemManager systemManager;
    private final SystemConfiguration systemConfiguration;
    private final EventTriggerService triggers;
    /**
     * Current simulator tick.
     */
    private int currentTick;
    /**
     * Time in milliseconds of the last tick reset.
     */
    private long ticksManipulationTime;
    /**
     * Stores action debugging information per tick.
     */
    private final TreeMapMarchingList<Map<String, String>> actionInfoData;
    /**
     * Universe tick that corresponds to local tick 0. doTick and skipTick throw while it is null.
     */
    private Long universeStartTick;
    /**
     * Universe tick at which system events last ran; shouldRunSystemEvent uses it to catch up
     * after gaps.
     */
    private Long lastProcessSystemEventUniverseTick;
    // skipped ticks have no universe-tick associated with them
    private int skippedTicks;

    public Simulator(GeneratedClassInitializer classInitializer, ContextProvider contextProvider) {
        // Runs before anything else, so that generated class setup is done before services,
        // systems and aspects are built.
        classInitializer.runInitialization();

        // The client-managed system events are only maintained on the client
        if (UPUtils.isClient()) {
            clientManagedSystemEventSubscriptions = new ClientManagedEventSubscriptionsImpl(this);
        } else {
            clientManagedSystemEventSubscriptions = ClientManagedEventSubscriptionsNoOp.INSTANCE;
        }

        this.contextProvider = contextProvider;

        // tickFloor must be set before the two marching lists below, because they take it as their
        // starting floor.
        this.tickFloor = FIRST_TICK - FrameworkSettings.tickTimeout;

        physicsWorld = createPhysicsWorld();
        valueStoreFactory = createValueStoreFactory();

        timelinedPackets = new TreeMapMarchingList<>(tickFloor);
        actionInfoData = new TreeMapMarchingList<>(tickFloor);

        // Services are initialized before the SystemManager and systems, and before the
        // EventTriggerService binding is looked up from them.
        serviceConfiguration = createServiceConfiguration();
        serviceConfiguration.initializeServices();

        systemManager = new SystemManager(this);
        systemConfiguration = createSystemConfiguration();
        systemConfiguration.runSystemInitialization();

        triggers = serviceConfiguration.getBinding(EventTriggerService.class);

        // The archive is created before clearAll, because resetTick resets it when it exists.
        if (FrameworkSettings.useArchive) {
            archive = new CyclicArrayMarchingList<>(FIRST_TICK, FrameworkSettings.archiveTickSize);
        }

        // Receives a fully built simulator; only clearAll follows.
        contextProvider.initializeProvider(this);

        // Important! Make sure there's some state in the simulator
        clearAll();
    }

    /**
     * This method's only job is to inform the game client of combat mode changes - it
     * should not have any other side effects.
     */
    public void updateCombatMode(UPAspectReference<CharacterAspect> charRef, boolean inCombatMode) {
        // Forwards only when the reference equals the local character's aspect reference and a
        // game client exists; any other character is ignored.
        if (Objects.equals(localCharacterAspect, charRef) 
                && getGameClient() != null) {
            getGameClient().updateCombatModeFromSimulation(inCombatMode);
        }
    }

    public void logActivationWithErrorState(UPObjectReference ref, ErrorState errorState) {
        // On the client, nothing is logged unless the client.log.errorstate system property is the
        // string "true".
        if (UPUtils.isClient()
                && !"true".equals(System.getProperty("client.log.errorstate")))
            return;
        // Set.add returns true only for an error state not seen before, so repeats are logged in
        // the short form.
        boolean newError = loggedErrorStates.add(errorState);
        String errorStateString;
        if (newError)
            errorStateString = errorState.toLongString();
        else
            errorStateString = errorState.toString();
        log.error("Object " + ref.getUid() + " loaded with existing error-state: " + errorStateString);
    }

    public void markObjectForDestruction(UPObjectReference ref) {
        // Null refs are ignored; the object is only destroyed later, during a history roll.
        if (ref != null) objectsMarkedForDestruction.add(ref);
    }

    public boolean isSyncOnly() {
        return syncOnly;
    }

    public PhysicsWorld getPhysicsWorld() {
        return physicsWorld;
    }

    public void setSyncOnly(boolean syncOnly) {
        this.syncOnly = syncOnly;
    }

    public Pools getPools() {
        return pools;
    }

    public ValueStoreFactory getValueStoreFactory() {
        return valueStoreFactory;
    }

    /**
     * Called from the constructor, before subclass fields exist.
     */
    protected ValueStoreFactory createValueStoreFactory() {
        if (FrameworkSettings.useSingleValueStore())
            return new SingleValueStoreFactory(this);
        else
            return new TimelineValueStoreFactory();
    }

    public int getSyncPacketCount() {
        return syncPacketCount;
    }

    public void incrementSyncPacketCount() {
        syncPacketCount++;
    }

    @SuppressWarnings("unchecked")
    synchronized void recycle(UPObject object) {
        if (!FrameworkSettings.useObjectPools)
            return;
        List<UPAspect> aspects = new ArrayList<>(object.getAspects().values());
        object.clear();
        objectPool.add(object);
        for (UPAspect aspect : aspects) {
            // One pool per concrete aspect class, created on first use.
            LinkedList<UPAspect> pool = aspectPool.get(aspect.getClass());
            if (pool == null) {
                pool = new LinkedList<>();
                aspectPool.put(aspect.getClass(), pool);
            }
            aspect.clear();
            pool.add(aspect);
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized <A extends UPAspect> A createAspect(Class<A> aspectClass, UPObject object) {
        A aspect = null;
        if (FrameworkSettings.useObjectPools) {
            LinkedList<UPAspect> pool = aspectPool.get(aspectClass);
            if (pool != null && !pool.isEmpty())
                aspect = (A) pool.poll();
        }
        if (aspect == null)
            aspect = AspectReflectionManager.INSTANCE.createAspect(aspectClass, this);
        aspect.initialize(object);
        return aspect;
    }

    public synchronized UPObject createNewObject(String uid, String creatorUid,
                                                 Set<Class<? extends UPAspect>> aspectClasses, int createdTick) {
        // Refuses to run inside a read-only context. A pooled UPObject is reused when available;
        // either way initialize resets it to the given uid, creator, aspects and tick.
        Context context = getContext();
        if (context.isInContext() && context.isReadOnly())
            throw new IllegalStateException("A new object can only be created in a writable context");
        UPObject object;
        if (FrameworkSettings.useObjectPools && !objectPool.isEmpty())
            object = objectPool.poll();
        else
            object = new UPObject(this);
        object.initialize(uid, creatorUid, aspectClasses, createdTick);
        return object;
    }

    public void notifyObjectWithSystemEventSubscriptions(UPObject object, Set<Integer> systemEventTicks) {
        // A null or empty tick set means no system-event subscriptions, so nothing is recorded.
        if (systemEventTicks == null || systemEventTicks.isEmpty())
            return;
        // During system-event firing the registration is deferred; fireSystemEvents replays it
        // once the flag is cleared.
        if (processingSystemEvents) {
            objectsToAddForSystemEventSubscriptions.put(object, systemEventTicks);
        } else {
            for (Integer ticks : systemEventTicks) {
                Set<UPObjectReference> set = objectsWithSystemEventSubscriptions.get(ticks);
                if (set == null) {
                    // Sets are created lazily per period. A TreeSet keeps one entry per reference.
                    set = new TreeSet<>();
                    objectsWithSystemEventSubscriptions.put(ticks, set);
                }
                set.add(object.getReference());
            }
        }
    }

    public void notifyObjectWithRunningEvents(UPObject object) {
        // Deferred during fireRunningEvents and merged at its end, for the same reason as the
        // system-event deferral.
        if (processingRunningEvents)
            objectsToAddForRunningEvents.add(object.getReference());
        else
            objectsWithRunningEvents.add(object.getReference());
    }

    public <T extends UPAspect<T>> GameAspectDelegate<T> createGameAspectDelegate(T upAspect,
                                                                                  DelegateMode delegateMode) {
        return new GameAspectDelegate<>(upAspect, delegateMode);
    }

    public GameObjectDelegate createGameObjectDelegate(UPObject object, DelegateMode delegateMode) {
        return new GameObjectDelegate(object, delegateMode);
    }

    public MonitorScheduler getMonitorScheduler() {
        return monitorScheduler;
    }

    public void addObjectToInitialize(UPObject newObject) {
        objectsToInitialize.put(newObject.getUid(), newObject);
    }

    /**
     * Copies all fields except link-reference fields from one {@link UPObject} into a new one.
     *
     * @return the new clone object
     */
    public UPObjectReference cloneObject(int tick, UPObject creator, UPObject objectToClone) {
        String uid = generateNewUid(tick, creator);
        UPObject cloned = createNewObject(uid, creator.getUid(), objectToClone.getAspectClasses(), tick);
        changeRecorder.onObjectConstructed(cloned.getReference());
        try (UPObject entered = getContext().enter(cloned)) {
            for (Map.Entry<Class<? extends UPAspect>, UPAspect> entry : cloned.getAspects().entrySet()) {
                UPAspect<?> originalAspect = objectToClone.getAspect(entry.getKey());
                UPAspect<?> clonedAspect = entry.getValue();
                // clone all fields
                List<Field> fields = originalAspect.fields_view;
                for (int i = 0; i < fields.size(); i++) {
                    Field<?> field = fields.get(i);
                    // skip link-reference fields
                    if (field instanceof LinkReferenceField) continue;
                    Field targetField = clonedAspect.fields_view.get(i);
                    Object value = field.getRaw(tick);
                    Object clonedValue = null;
                    if (value != null) {
                        // List and map values get new containers, so the clone and the original do
                        // not share a mutable collection; elements and other values are shared by
                        // reference.
                        if (field instanceof ListField) {
                            UPListImpl list = (UPListImpl) value;
                            clonedValue = new UPListImpl<>(list);
                        } else if (field instanceof MapField) {
                            UPMapImpl<?, ?> map = (UPMapImpl) value;
                            clonedValue = new UPMapImpl<>(map);
                        } else {
                            clonedValue = value;
                        }
                    }
                    targetField.setRaw(clonedValue);
                    // The default value is copied with the same rules, so list and map defaults
                    // also get their own containers.
                    Object defaultValue = field.getDefaultValue();
                    Object clonedDefaultValue = null;
                    if (defaultValue != null) {
                        if (field instanceof ListField) {
                            UPListImpl list = (UPListImpl) defaultValue;
                            clonedDefaultValue = new UPListImpl<>(list);
                        } else if (field instanceof MapField) {
                            UPMapImpl<?, ?> map = (UPMapImpl) defaultValue;
                            clonedDefaultValue = new UPMapImpl<>(map);
                        } else {
                            clonedDefaultValue = defaultValue;
                        }
                    }
                    targetField.setDefaultValue(clonedDefaultValue);
                }
            }
            cloned.onConstruction();
            cloned.onActivation();
        }
        return cloned.getReference();
    }

    /**
     * Deep copy by a serialize/deserialize round trip through SerializerFactory; null gives null.
     */
    private <T> T cloneValue(T value, Class clazz) {
        if (value == null) return null;
        Object serialized = SerializerFactory.serialize(value);
        return (T) SerializerFactory.deserialize(serialized, clazz);
    }

    /**
     * Called from a field initializer. The map's insertion order is the order in which periods are
     * checked each tick; the result is unmodifiable.
     */
    protected Map<Integer, SystemEventType> createSystemEventTypes() {
        Map<Integer, SystemEventType> map =
                new LinkedHashMap<>();
        map.put(UPAspect.EVENTTYPE_SystemEvery1Ticks.ticks, UPAspect.EVENTTYPE_SystemEvery1Ticks);
        map.put(UPAspect.EVENTTYPE_SystemEvery5Ticks.ticks, UPAspect.EVENTTYPE_SystemEvery5Ticks);
        map.put(UPAspect.EVENTTYPE_SystemEvery10Ticks.ticks, UPAspect.EVENTTYPE_SystemEvery10Ticks);
        map.put(UPAspect.EVENTTYPE_SystemEvery25Ticks.ticks, UPAspect.EVENTTYPE_SystemEvery25Ticks);
        map.put(UPAspect.EVENTTYPE_SystemEvery50Ticks.ticks, UPAspect.EVENTTYPE_SystemEvery50Ticks);
        return Collections.unmodifiableMap(map);
    }

    protected void fireSystemEvents(int tick) {
        // Converts to a universe tick, so periods line up with the global clock rather than with
        // when this simulator started.
        long universeTick = getUniverseTick(tick);
        processingSystemEvents = true;
        try {
            for (Map.Entry<Integer, SystemEventType> systemEventEntry : systemEventTypes.entrySet()) {
                int systemEventTicks = systemEventEntry.getKey();
                // Each period is tested against the universe tick and the last processed universe
                // tick, so ticks jumped over by a rewind or gap can still trigger it.
                if (shouldRunSystemEvent(universeTick, lastProcessSystemEventUniverseTick, systemEventTicks)) {
                    Set<UPObjectReference> objects =
                            objectsWithSystemEventSubscriptions.get(systemEventTicks);
                    if (objects != null) {
                        fireSystemEvents(objects, tick, systemEventEntry.getValue());
                    }
                }
            }
            if (UPUtils.isClient()) {
                doFireClientManagedSystemEvents(tick);
            }
        } finally {
            // The flag is reset in finally, so a failing event does not leave later registrations
            // deferred indefinitely.
            processingSystemEvents = false;
        }
        // Recorded only after a normal run; the deferred subscriptions are then applied while the
        // flag is false, so they go straight into the per-period sets.
        lastProcessSystemEventUniverseTick = universeTick;
        for (Map.Entry<UPObject, Set<Integer>> entry : objectsToAddForSystemEventSubscriptions.entrySet()) {
            notifyObjectWithSystemEventSubscriptions(entry.getKey(), entry.getValue());
        }
        objectsToAddForSystemEventSubscriptions.clear();
    }

    private boolean shouldRunSystemEvent(long universeTick,
                                         Long lastProcessSystemEventUniverseTick, int systemEventTicks) {
        // Period 1 fires every tick without a modulo check.
        if (systemEventTicks == 1) {
            return true;
        } else if (lastProcessSystemEventUniverseTick != null
                && lastProcessSystemEventUniverseTick + 1 != universeTick) {
            // view of last process tick does not match with current in terms of global tick. If we skipped ticks,
            // determine whether this event should fire by checking if any of the missed ticks would have caused
            // the event to fire normally
            for (long t = lastProcessSystemEventUniverseTick + 1; t <= universeTick; t++)
                if (t % systemEventTicks == 0)
                    return true;
            return false;
        } else
            return universeTick % systemEventTicks == 0;
    }

    /**
     * Public entry point that sets the processing flag, so subscriptions made during these events
     * are deferred as well.
     */
    public void fireClientManagedSystemEvents(int tick) {
        processingSystemEvents = true;
        try {
            doFireClientManagedSystemEvents(tick);
        } finally {
            processingSystemEvents = false;
        }
    }

    private void doFireClientManagedSystemEvents(int tick) {
        for (Map.Entry<Integer, SystemEventType> systemEventEntry : systemEventTypes.entrySet()) {
            int systemEventTicks = systemEventEntry.getKey();
            // Uses isNthTick, which subtracts skipped ticks, unlike shouldRunSystemEvent.
            if (isNthTick(tick, systemEventTicks)) {
                SystemEventType eventType = systemEventEntry.getValue();
                eventManager.fireClientManagedSystemEvent(tick, eventType);
            }
        }
    }

    /**
     * References whose object no longer resolves are pruned while iterating. Objects that are not
     * simulating at this tick stay registered unless destroyed, so they can resume receiving
     * events later.
     */
    private void fireSystemEvents(Set<UPObjectReference> objects, int tick, SystemEventType eventType) {
        Iterator<UPObjectReference> it = objects.iterator();
        while (it.hasNext()) {
            UPObjectReference objectRef = it.next();
            UPObject object = objectRef.getObject(this, false);
            if (object == null) {
                it.remove();
                continue;
            }
            try (ProfilerAutoCloseable ignored = profiler().start("Update index floor")) {
                object.updateIndexFloor();
            }
            if (!object.isSimulating(tick)) {
                if (object.isDestroyed())
                    it.remove();
                continue;
            }
            eventManager.fireSystemEvent(object, tick, eventType);
        }
    }

    private void logReprocessing(String message) {
        log.trace(MARKER_REPROCESSING, message);
    }

    /**
     * Uses a SimpleContextProvider when the caller supplies none.
     */
    public Simulator(GeneratedClassInitializer classInitializer) {
        this(classInitializer, new SimpleContextProvider());
    }

    private PhysicsWorld createPhysicsWorld() {
        World world = createWorld();
        return new PhysicsWorld(world);
    }

    public EventTriggerService triggers() {
        return triggers;
    }

    private World createWorld() {
        // Zero gravity with sleeping allowed, per the libGDX Box2D World(gravity, doSleep)
        // constructor.
        return new World(new Vector2(), true);
    }

    public boolean isNthTick(int tick, int n) {
        // Example: universeStartTick 1000, tick 12, skippedTicks 2 gives universe tick 1010, and
        // 1010 % 5 == 0, so this is a 5th tick.
        return (getUniverseTick(tick - skippedTicks) % n) == 0;
    }

    public boolean isNthTick(int n) {
        return isNthTick(currentTick, n);
    }

    /**
     * Converts currentTick to a "non-skipped" tick number.
     *
     * @return Real local tick. Which is the current tick number minus any skipped ticks.
     */
    public long getContinuousTick() {
        return getContinuousTick(currentTick);
    }

    public long getContinuousTick(int tick) {
        // Example: currentTick 120 after 5 skipped ticks gives 115.
        return tick - skippedTicks;
    }

    /**
     * Final because the constructor calls it. The tick reset comes first, so the timelines restart
     * before state is dropped. Pooled objects are recycled before the uid map is cleared, since
     * the map is their only source. HOOK_Clear fires last, so subscribers such as the change
     * recorder see the cleared state.
     */
    public final synchronized void clearAll() {
        numClears.increment();
        log.info("Clearing simulator " + Strings.inQuotes(name));
        resetTick(FIRST_TICK, true);
        skippedTicks = 0;
        sceneLoaded = false;
        universeStartTick = null;
        if (FrameworkSettings.useObjectPools) {
            List<UPObject> objects = new ArrayList<>(uidToObjectMap.values());
            for (UPObject object : objects) recycle(object);
        }
        uidToObjectMap.clear();
        reprocessingObjects.clear();
        isReprocessing = false;
        pendingReprocessingLowestTick = null;
        sectorGrid.clear();
        lastExpiredDebuggerInfo = null;
        delayedEvents.clear();
        firingDelayedLevel = null;
        contextProvider.getContext().clear();
        localControlledObject = null;
        objectsToInitialize.clear();
        objectsToInitializeLocallyAfterRestore.clear();
        objectsWithSystemEventSubscriptions.clear();
        objectsWithRunningEvents.clear();
        clearBlockedSectors();
        loggedErrorStates.clear();
        syncPacketCount = 0;
        lastProcessSystemEventUniverseTick = null;
        Hooks.call(HOOK_Clear);
    }

    /**
     * Adds a static physics body with walls along the borders of the given sector.
     */
    public synchronized void addBlockedSector(SectorGrid.SectorCoordinate coordinate) {
        // do nothing if already blocked
        if (blockedSectors.containsKey(coordinate)) return;
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        bodyDef.angle = 0;
        float sectorHalfSize = 2400.0F;
        bodyDef.position.set((coordinate.getMinX() + sectorHalfSize) * FrameworkSettings.box2dFactor, (
                coordinate.getMinY() + sectorHalfSize) * FrameworkSettings.box2dFactor);
        bodyDef.fixedRotation = true;
        Body body = physicsWorld.createBody(bodyDef);
        body.setUserData(BLOCKED_SECTOR_OBJECT_REF);
        FixtureDef fixtureN = createBlockedSectorFixture(BLOCKED_SECTOR_FIXTURE_N);
        body.createFixture(fixtureN);
        // Each shape is disposed right after createFixture, because libGDX shapes hold native
        // memory that must be freed and the fixture no longer needs the definition.
        fixtureN.shape.dispose();
        FixtureDef fixtureE = createBlockedSectorFixture(BLOCKED_SECTOR_FIXTURE_E);
        body.createFixture(fixtureE);
        fixtureE.shape.dispose();
        FixtureDef fixtureS = createBlockedSectorFixture(BLOCKED_SECTOR_FIXTURE_S);
        body.createFixture(fixtureS);
        fixtureS.shape.dispose();
        FixtureDef fixtureW = createBlockedSectorFixture(BLOCKED_SECTOR_FIXTURE_W);
        body.createFixture(fixtureW);
        fixtureW.shape.dispose();
        blockedSectors.put(coordinate, body);
    }

    /**
     * Density 1, friction 1, no bounce. Category bit 1 with mask 0x7FFF collides with every
     * category in the low 15 bits, but not with a category using only bit 15 (0x8000).
     */
    private FixtureDef createBlockedSectorFixture(Vector2[] vertices) {
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.density = 1;
        fixtureDef.friction = 1;
        fixtureDef.restitution = 0;
        fixtureDef.filter.categoryBits = 0x0001;
        fixtureDef.filter.maskBits = (short) 0x7FFF;
        PolygonShape polygonShape = new PolygonShape();
        polygonShape.set(vertices);
        fixtureDef.shape = polygonShape;
        return fixtureDef;
    }

    public synchronized void removeBlockedSector(SectorGrid.SectorCoordinate coordinate) {
        // Removing a sector that is not blocked does nothing.
        Body body = blockedSectors.remove(coordinate);
        if (body != null)
            physicsWorld.destroyBody(body);
    }

    /**
     * Removes all blocked sectors.
     */
    public void clearBlockedSectors() {
        // Bodies are destroyed in the physics world before the map forgets them.
        for (Body body : blockedSectors.values()) physicsWorld.destroyBody(body);
        blockedSectors.clear();
    }

    public Set<SectorGrid.SectorCoordinate> getBlockedSectors() {
        return blockedSectors_view.keySet();
    }

    /**
     * Adds an {@link SimulatorTickHandler}.
     * These objects will get notified when the simulator ticks.
     */
    public void addSimulatorTickHandler(SimulatorTickHandler handler) {
        if (handler != null)
            simulatorTickHandlers.add(handler);
    }

    /**
     * Run one tick of the simulation.
     */
    public void doTick() {
        // Local-tick conversions and system-event periods depend on universeStartTick, so ticking
        // without it is refused.
        if (universeStartTick == null)
            throw new IllegalStateException("Cannot run while universeStartTick is null");

        // Every 500th tick, the number of packets pending for that tick is logged, and only when
        // there are any.
        if (currentTick % 500 == 0) {
            SortedSet<TimelinedPacket> pendingPackets = timelinedPackets.get(currentTick);
            int pendingCount = pendingPackets != null ? pendingPackets.size() : 0;
            if (pendingCount > 0) {
                log.info("[SPAWN-DEBUG] doTick START tick=" + currentTick + ", pendingPackets=" + pendingCount);
            }
        }

        //noinspection ConstantConditions
        profiler().ensureRoot();
        profiler().observeTickStart();

        try (ProfilerAutoCloseable ignored1 = profiler().start("Running doTick")) {

            for (SimulatorTickHandler handler : simulatorTickHandlers)
                handler.onBeforeTick(currentTick);
			boolean ticksAreActive;
			// Only a client in sync-only mode skips simulation; it advances the interpolation
			// manager instead of reprocessing and running the tick.
			if (UPUtils.isServer() || !syncOnly)
				ticksAreActive = true;
			else
				ticksAreActive = false;
			if (ticksAreActive){

				// Any pending rewind and replay finishes before the new tick, so the new tick
				// builds on corrected state.
				doReprocessing();
				processCurrentTick();
			} else
				getGameClient().getInterpolationManager().doTick();	//if sync only
			for (TickAwareService service : serviceConfiguration.getTickAwareServices()) {
				try {
					// An ObjectNotFoundException from one service is swallowed, so the remaining
					// services still tick.
					service.doTick();
				} catch (ObjectNotFoundException e) {
					// ignored
				}
			}

			// Incremented before cleanup and the history roll, so both work with the next tick.
			// The change recorder is told about the tick just finished (currentTick - 1).
			currentTick++;

			doCleanup();
			rollHistoryBufferForward(true);
			changeRecorder.onAfterTick(currentTick - 1, false);
        }
    }

    /**
     * Skip one tick of the simulation. Packets for the skipped tick are moved to the next tick.
     */
    public void skipTick() {
        // Nothing is simulated for this tick. Its packets are merged into the next tick's set,
        // system events are moved forward, and skippedTicks grows so periodic checks ignore the
        // gap.
        if (universeStartTick == null)
            throw new IllegalStateException("Cannot run while universeStartTick is null");

        // --- Recover packets that are for this empty tick ---
        SortedSet<TimelinedPacket> thisTickPackets = timelinedPackets.get(currentTick);
        if (thisTickPackets != null) {
            SortedSet<TimelinedPacket> nextTickPackets = timelinedPackets.get(currentTick + 1);
            if (nextTickPackets == null)
                timelinedPackets.set(currentTick + 1, thisTickPackets);
            else
                nextTickPackets.addAll(thisTickPackets);
        }
        systemManager.moveEventsForward(currentTick);

        currentTick++;
        skippedTicks++;
        // processing=false skips the roll hook, pending destructions, subscription cleanup and
        // archival, and only advances floors.
        rollHistoryBufferForward(false);
    }

    /**
     * Handle the reprocessing of new data that the simulator received.
     */
    private void doReprocessing() {
        try (ProfilerAutoCloseable ignored1 = profiler().start("Reprocessing")) {
            // isReprocessing is true only during the replay, so code running in it can tell
            // replayed ticks from new ones.
            if (pendingReprocessingLowestTick != null) {
                isReprocessing = true;
                doSimpleReprocessing();
                pendingReprocessingLowestTick = null;
                isReprocessing = false;
            }
        }
    }

    /**
     * Packets are applied in their sorted order. Queued objects are initialized just before the
     * first packet with a base order number above zero, so lower-numbered packets run before
     * construction. A failing packet is logged and the rest still run. When a tick has no packet
     * set at all, initializeObjects is not called and queued objects wait for a tick that has one.
     */
    private void processTimelinedPackets(int tick) {
        boolean initializedObjects = false;
        SortedSet<TimelinedPacket> packets = timelinedPackets.get(tick);
        if (packets != null) {
            int createCount = 0, eventCount = 0, otherCount = 0;
            // Counts are used only for the info log below.
            for (TimelinedPacket p : packets) {
                if (p instanceof CreateObjectPacket)
                    createCount++;
                else if (p instanceof EventPacket)
                    eventCount++;
                else
                    otherCount++;
            }
            if (createCount > 0 || eventCount > 0)
                log.info("[SPAWN-DEBUG] processTimelinedPackets tick=" + tick
                        + " packets: create=" + createCount + ", event=" + eventCount + ", other=" + otherCount);
            for (TimelinedPacket packet : packets) {
                // initialize objects on the first packet having an order number greater than zero
                if (!initializedObjects && packet.getBaseOrderNumber() > 0) {
                    log.info("[SPAWN-DEBUG] Calling initializeObjects before processing packet with orderNumber="
                            + packet.getBaseOrderNumber());
                    initializeObjects(tick);
                    initializedObjects = true;
                }
                // Log event packets targeting tracked objects
                if (packet instanceof EventPacket) {
                    EventPacket ep = (EventPacket) packet;
                    String targetUid = ep.getTarget() != null ? ep.getTarget().getUid() : "null";
                    // Event packets whose target uid contains either substring are logged at info
                    // level.
                    if (targetUid.contains("suit-") || targetUid.contains("pub-")) {
                        log.info("[SPAWN-DEBUG] Processing EventPacket: eventType=" + ep.getEventType()
                                + ", target=" + targetUid + ", orderNumber=" + packet.getBaseOrderNumber());
                    }
                }
                try {
                    boolean success = packet.processNow();
                    if (!success) {
                        log.warn("Packet was not handled (" + tick + "): " + packet);
                    }
                } catch (Throwable ex) {
                    log.error("Error pprocessing timelined ppacket " + packet + ": "
                            + PacketParser.INSTANCE.serializePacket(packet).toJSONString(), ex);
                }
            }
            // if no order-numbers were found above, need to initialize objects
            if (!initializedObjects) {
                log.info("[SPAWN-DEBUG] Calling initializeObjects at END of processTimelinedPackets for tick=" + tick);
                initializeObjects(tick);
            }
        }
    }

    @Deprecated
    public void processAllTimelinedPackets() {
        List<Integer> ticks = new ArrayList<>(timelinedPackets.keySet());
        Collections.sort(ticks, (first, second) -> Integer.compare(first, second));
        for (Integer tick : ticks) processTimelinedPackets(tick);
        timelinedPackets.clear();    // clear packets to ensure they aren't processed again
    }

    @Deprecated
    public void discardTimelinedPackets() {
        timelinedPackets.clear();
    }

    /**
     * Each object is removed from the queue before it is processed, so a failure does not leave it
     * queued. If construction throws, the object is destroyed and activation is skipped. If
     * activation throws, the object is kept and given the throwable through processThrowable. The
     * context is entered separately for each phase and left in finally.
     */
    private void initializeObjects(int tick) {
        log.info("[SPAWN-DEBUG] initializeObjects START tick=" + tick
                + ", objectsToInitialize.size=" + objectsToInitialize.size());
        Iterator<UPObject> iterator = objectsToInitialize.values().iterator();
        while (iterator.hasNext()) {
            UPObject object = iterator.next();
            iterator.remove();
            try {
                getContext().enterSource(object, object, tick, false);
                try {
                    object.onConstruction();
                } finally {
                    getContext().leaveSource();
                }
            } catch (Throwable ex) {
                log.error("Exception when constructing object " + object.getUid() + " - destroying", ex);
                try {
                    object.destroy(FrameworkDestructionCauses.CONSTRUCTION_FAILED);
                } catch (Throwable ex2) {
                    log.error("Exception when destroying object " + object.getUid(), ex2);
                }
                continue;
            }
            getContext().enterSource(object, object, tick, false);
            try {
                object.onActivation();
            } catch (Throwable ex) {
                log.error("Exception when activating object " + object.getUid() + " - setting error state", ex);
                object.processThrowable(ex);
            } finally {
                getContext().leaveSource();
            }
        }
    }

    /**
     * Destroyed or unresolvable objects are dropped from the set. Objects that are alive but not
     * simulating at this tick stay registered without firing. Objects registered during the loop
     * are added after the flag is cleared.
     */
    protected void fireRunningEvents(int tick) {
        processingRunningEvents = true;
        try {
            Iterator<UPObjectReference> it = objectsWithRunningEvents.iterator();
            while (it.hasNext()) {
                UPObjectReference objectRef = it.next();
                UPObject object = objectRef.getObject(this, false);
                if (object == null || object.isDestroyed())
                    it.remove();
                else if (object.isSimulating(tick)) {
                    object.runningEvents.processEvents(tick);
                }
            }
        } finally {
            processingRunningEvents = false;
        }
        objectsWithRunningEvents.addAll(objectsToAddForRunningEvents);
        objectsToAddForRunningEvents.clear();
    }

    /**
     * Simple reprocessing will rewind the simulator state to {@link #pendingReprocessingLowestTick}
     * and process forward again up to the last processed tick.
     */
    protected void doSimpleReprocessing() {
        try (ProfilerAutoCloseable ignored1 = profiler().start("Running simple reprocessing")) {
            try (ProfilerAutoCloseable ignored2 = profiler().start("Rewinding to last consistent state")) {
                logReprocessing("Starting reprocessing for tick " + pendingReprocessingLowestTick
                        + " at tick " + currentTick);
                restoreDataTo(pendingReprocessingLowestTick);
            }
            try (ProfilerAutoCloseable ignored2 = profiler().start("Reprocessing forward to new state")) {
                int lastProcessedTick = currentTick - 1;
                for (int tick = pendingReprocessingLowestTick; tick <= lastProcessedTick; tick++) {
                    onBeforeTickProcessing(tick, true);
                    processTimelinedPackets(tick);
                    fireRunningEvents(tick);
                    fireSystemEvents(tick);
                    systemManager.reprocessSystems(tick);
                    fireDelayedEvents(tick);
                    onAfterTickProcessing(tick, true);
                }
            }
        }
    }

    /**
     * Objects created at or after targetTick are collected first and destroyed after the loop, so
     * destroying them cannot disturb the iteration over uidToObjectMap. Every other object is
     * rolled back to its state at targetTick.
     */
    public void restoreDataTo(int targetTick) {
        /**
         * Step 1: Restore all objects to the initial state at [tick]. Delete all objects that have
         * a creation tick greater than or equal to [tick].
         */
        List<UPObject> objectsToDestroy = new ArrayList<>();
        for (Map.Entry<String, UPObject> objectEntry : uidToObjectMap.entrySet()) {
            UPObject obj = objectEntry.getValue();
            if (obj.getCreatedLocalTick() >= targetTick)
                objectsToDestroy.add(obj);
            else {
                logReprocessing("Restoring " + obj + " to tick " + targetTick + " for simple reprocessing");
                obj.restoreTo(targetTick);
            }
        }
        for (UPObject obj : objectsToDestroy) {
            logReprocessing("Destroying " + obj + " for reprocessing");
            obj.destroy(FrameworkDestructionCauses.REPROCESSING);
        }
        // Set system event fire tick to before [tick]
        lastProcessSystemEventUniverseTick = getUniverseTick(targetTick - 1);
        systemManager.restoreTo(targetTick);
        changeRecorder.restoreTo(targetTick);
    }

    /**
     * Processes all events etc related to the current tick.
     */
    protected void processCurrentTick() {
        // The order is fixed: packets, which also initialize new objects; then running events,
        // system events, systems, and finally delayed events raised by the earlier steps.
        try (ProfilerAutoCloseable ignored1 = profiler().start("Forward Processing")) {
            onBeforeTickProcessing(currentTick, false);
            try (ProfilerAutoCloseable ignored2 = profiler().start("Handling new Packets")) {
                processTimelinedPackets(currentTick);
            }
            try (ProfilerAutoCloseable ignored2 = profiler().start("Firing running events")) {
                fireRunningEvents(currentTick);
            }
            try (ProfilerAutoCloseable ignored2 = profiler().start("Firing system events")) {
                fireSystemEvents(currentTick);
            }
            try (ProfilerAutoCloseable ignored2 = profiler().start("Processing systems")) {
                systemManager.processSystems(currentTick);
            }
            try (ProfilerAutoCloseable ignored2 = profiler().start("Firing delayed events")) {
                fireDelayedEvents(currentTick);
            }
            onAfterTickProcessing(currentTick, false);
        }
    }

    private void onBeforeTickProcessing(int tick, boolean reprocessing) {
        // Delayed events are reset at the start of every tick pass, so events queued for one pass
        // do not leak into the next or into a replay.
        delayedEvents.clear();
        systemManager.prepareProcessing();
        changeRecorder.onBeforeTick(tick, reprocessing);
    }

    private void onAfterTickProcessing(int tick, boolean reprocessing) {
        for (SimulatorTickHandler handler : simulatorTickHandlers)
            if (reprocessing)
                handler.onReprocessing(tick);
            else
                handler.onAfterTick(tick);
        // Only replayed ticks notify the change recorder here; for forward ticks doTick does it
        // after incrementing currentTick.
        if (reprocessing)
            changeRecorder.onAfterTick(tick, true);
    }

    /**
     * Fires delayed events from {@link #delayedEvents}
     */
    protected void fireDelayedEvents(int tick) {
        ChainedTimelineValue<Set<DelayedEvent>>.ChainedTimelineIterator it =
                delayedEvents.iterator();
        while (it.hasNext()) {
            firingDelayedLevel = it.nextIndex();
            Set<DelayedEvent> set =
                    it.next();
            for (DelayedEvent event : set) {
                // Check if the objects still exist & are  alive
                UPObject source = event.source.getObject(this, false),
                        target = event.target.getObject(this, false);
                if (TypeAccessHelper.isSimulating(source, tick) && TypeAccessHelper.isSimulating(target, tick)) {
                    UPPhysicalCoreAspect coreAspect = target.getCoreAspect();
                    if (coreAspect == null) continue;
                    getContext().enterSource(source, target, tick, false);
                    // Fire the event
                    try {
                        EventType eventType = event.eventType;
                        if (eventType instanceof DelayedInternalEventType)
                            coreAspect.fireEvent((DelayedInternalEventType) eventType);
                    } catch (Exception ex) {
                        log.error("Error processing delayed event " + event, ex);
                    } finally {
                        getContext().leaveSource();
                    }
                }
            }
            set.clear();    // events have been processed, clear them from the set and move to the next one
        }
        firingDelayedLevel = null;
    }

    /**
     * Queues a delayed event at the delay level of its type. Ignored if there is no source.
     */
    public void addDelayedEvent(UPObjectReference source, UPObjectReference object,
                                DelayedInternalEventType delayedEventType) {
        if (source == null)
            return;
        Set<DelayedEvent> set = delayedEvents.getStrict(delayedEventType.delayLevel);
        if (set == null) {
            set = new LinkedHashSet<>();
            delayedEvents.set(delayedEventType.delayLevel, set);
        }
        set.add(new DelayedEvent(source, object, delayedEventType));
    }

    protected void doCleanup() {
        try (ProfilerAutoCloseable ignored = profiler().start("Cleanup")) {
            // Action info at the tick floor is handed to the subclass before the roll discards it;
            // nothing is reported for a tick below the action-info floor.
            int debugTick = tickFloor;
            if (debugTick >= actionInfoData.getIndexFloor()) {
                Map<String, String> actionInfo = actionInfoData.get(debugTick);
                if (actionInfo != null && !actionInfo.isEmpty())
                    handleActionInfoDataAtTickFloor(debugTick, actionInfo);
            }
            // Reinstate the action info that expired when the history buffer was last rolled forward,
            // storing it at the current tick.
            if (lastExpiredDebuggerInfo != null) {
                // clear it to prevent duplicate action info
                lastExpiredDebuggerInfo.clear();
                actionInfoData.set(currentTick, lastExpiredDebuggerInfo);
            }
            lastExpiredDebuggerInfo = null;
            getSectorGrid().cleanupCells();
            systemManager.resetProcessingIndex();
        }
    }

    /**
     * Rolls by one tick only once the window holds tickTimeout ticks. Example: tickTimeout 100,
     * tickFloor 0, currentTick 100 rolls and leaves tickFloor at 1; at currentTick 99 nothing
     * happens.
     */
    private void rollHistoryBufferForward(boolean processing) {
        boolean raiseTickFloor = currentTick - tickFloor >= FrameworkSettings.tickTimeout;
        if (!raiseTickFloor)
            return;
        try (ProfilerAutoCloseable ignored = profiler().start("Roll history buffer forward")) {
            if (processing)
                Hooks.call(HOOK_HistoryBufferRoll);
            timelinedPackets.incrementIndexFloor();
            systemManager.incrementIndexFloor();

            if (processing) {
                // An object is destroyed only if it is alive and still reports being marked, using
                // the cause it stored. The set is then emptied, including entries that were
                // skipped.
                for (UPObjectReference ref : objectsMarkedForDestruction) {
                    UPObject obj = ref.getObject(this, false);
                    if (obj != null && !obj.isDestroyed() && obj.isMarkedForDestruction())
                        obj.destroy(obj.getMarkedForDestructionCause());
                }
                objectsMarkedForDestruction.clear();
            }

            // The entry leaving the action-info window is kept for doCleanup to reuse at the
            // current tick.
            final Map<String, String> oldActionInfo = actionInfoData.incrementIndexFloor();
            if (oldActionInfo != null)
                lastExpiredDebuggerInfo = oldActionInfo;

            // Subscription and running-event sets are pruned only on every 5th tick, using the
            // skip-adjusted tick.
            if (processing && isNthTick(5)) {
                cleanUpObjectsWithSystemEventSubscriptions();
                cleanUpObjectsWithRunningEvents();
            }

            changeRecorder.incrementIndexFloor();
            if (processing)
                processTickArchival();
        }
        tickFloor++;
    }

    /**
     * Drops references to missing or destroyed objects, and to objects whose running events are
     * empty after their index floor has advanced.
     */
    private void cleanUpObjectsWithRunningEvents() {
        Iterator<UPObjectReference> it = objectsWithRunningEvents.iterator();
        while (it.hasNext()) {
            UPObject object = it.next().getObject(this, false);
            if (object == null || object.isDestroyed()) {
                it.remove();
                continue;
            }
            object.updateIndexFloor();
            if (object.runningEvents.isEmpty())
                it.remove();
        }
    }

    /**
     * Prunes each period's set with invalidObjectPredicate.
     */
    private void cleanUpObjectsWithSystemEventSubscriptions() {
        for (Set<UPObjectReference> objectRefs : objectsWithSystemEventSubscriptions.values()) {
            Iterator<UPObjectReference> it = objectRefs.iterator();
            while (it.hasNext()) {
                UPObjectReference objectRef = it.next();
                if (invalidObjectPredicate.call(objectRef))
                    it.remove();
            }
        }
    }

    /**
     * Advancing each object's index floor returns the data leaving its history. The non-null
     * results are stored under the current tickFloor, before doTick's roll increments it. The
     * archive is advanced until its ceiling passes tickFloor, so the slot exists.
     */
    protected void processTickArchival() {
        if (!FrameworkSettings.useArchive)
            return;
        TreeMap<String, SerializedDataList> map = new TreeMap<>();
        for (Map.Entry<String, UPObject> entry : uidToObjectMap.entrySet()) {
            SerializedDataList data = entry.getValue().incrementIndexFloor();
            if (data != null)
                map.put(entry.getKey(), data);
        }
        SerializedDataMap<String, SerializedDataList> serialized =
                SerializerFactory.createSerializedDataMap(map);
        while (archive.getIndexCeiling() <= tickFloor)
            archive.incrementIndexFloor();
        archive.set(tickFloor, serialized);
    }

    public SerializedDataMap<Long, SerializedDataMap<String, SerializedDataList>> getArchiveData() {
        TreeMap<Long, SerializedDataMap<String, SerializedDataList>> map = new TreeMap<>();
        // Only ticks below tickFloor and below the archive ceiling are included, keyed by universe
        // tick.
        for (int tick = archive.getIndexFloor(); tick < UPMath.min(tickFloor, archive.getIndexCeiling()); tick++)
            map.put(getUniverseTick(tick), archive.get(tick));
        return SerializerFactory.createSerializedDataMap(map);
    }

    public Profiler profiler() {
        return profiler;
    }

    public EventManager getEventManager() {
        return eventManager;
    }

    /**
     * @return true when currently reprocessing data.
     */
    public boolean isReprocessing() {
        return isReprocessing;
    }

    /**
     * @return if currently firing delayed events, this returns the delay-level, otherwise it returns null
     */
    public Integer getFiringDelayedLevel() {
        return firingDelayedLevel;
    }

    /**
     * @return true once the scene has been loaded
     */
    public boolean isSceneLoaded() {
        return sceneLoaded;
    }

    public ObjectConstructor getObjectConstructor() {
        return objectConstructor;
    }

    public ServiceConfiguration getServiceConfiguration() {
        return serviceConfiguration;
    }

    public SystemConfiguration getSystemConfiguration() {
        return systemConfiguration;
    }

    public SystemManager getSystemManager() {
        return systemManager;
    }

    public ClientManagedEventSubscriptions getClientManagedSystemEventSubscriptions() {
        return clientManagedSystemEventSubscriptions;
    }

    public void setProfiler(Profiler profiler) {
        this.profiler = profiler;
    }

    protected ServiceConfiguration createServiceConfiguration() {
        return new NetworkingFrameworkServiceConfiguration(this);
    }

    protected SystemConfiguration createSystemConfiguration() {
        return new NetworkingFrameworkSystemConfiguration(this);
    }

    protected ObjectConstructor createObjectConstructor() {
        return new ObjectConstructor(this);
    }

    public SectorGrid getSectorGrid() {
        return sectorGrid;
    }

    public void setSceneLoaded(boolean sceneLoaded) {
        this.sceneLoaded = sceneLoaded;
    }

    /**
     * Performs any initialization required before simulation can start
     */
    public final void initializeScene() {
        // Clears any pending rewind and activates every loaded object at currentTick, each inside
        // its own source context.
        sceneLoaded = true;
        pendingReprocessingLowestTick = null;
        for (UPObject object : uidToObjectMap.values()) {
            logReprocessing("Initializing object for simulation start: " + object + " at tick " + currentTick);
            getContext().enterSource(object, object, currentTick, false);
            try {
                object.onActivation();
            } finally {
                getContext().leaveSource();
            }
        }
    }

    /**
     * Converts a universe tick to a local tick, clamped to the local tick range.
     */
    public int getLocalTick(long universeTick) {
        // Example: universeStartTick 1,000,000 and universe tick 1,000,250 give local tick 250.
        // Unboxing throws NullPointerException while universeStartTick is unset.
        long localTickLong = universeTick - universeStartTick;
        if (localTickLong > MAX_LOCAL_TICK) return MAX_LOCAL_TICK;
        if (localTickLong < MIN_LOCAL_TICK) return MIN_LOCAL_TICK;
        return (int) localTickLong;
    }

    public void addToUidMap(UPObject object) throws UIDAlreadyExistsException {
        // Duplicate uids are rejected with an exception rather than overwritten.
        if (uidToObjectMap.containsKey(object.uid))
            throw new UIDAlreadyExistsException(object.uid);
        if (log.isTraceEnabled(MARKER_REPROCESSING))
            log.trace(MARKER_REPROCESSING, "Adding object to uid map: " + object);
        uidToObjectMap.put(object.uid, object);
    }

    public void removeFromUidMap(UPObject object) {
        logReprocessing("Removing object from uid-map: " + object);
        // Also removes the object from both initialization queues, so a removed object is not
        // constructed or activated later.
        uidToObjectMap.remove(object.uid);
        objectsToInitialize.remove(object.uid);
        objectsToInitializeLocallyAfterRestore.remove(object.uid);
    }

    public void destroyObjectWithChildren(UPObject object, DestructionCause cause) {
        // place for some code to destroy child-objects as well if object is a parent.
        object.destroy(cause);
    }

    /**
     * Add a timelined-packet that needs to be processed at a set tick.
     */
    public void addTimelinedPacket(TimelinedPacket packet) {
        // Packets older than the floor have no history left to replay, so they are logged and
        // dropped.
        if (packet.getTick() < timelinedPackets.getIndexFloor()) {
            log.warn("Received Timeline-packet with tick " + packet.getTick() + " below the index floor " + timelinedPackets.getIndexFloor());
            return;
        }
        // Check if this packet will cause the reprocessing of data
        if (packet.getTick() < currentTick) {
            if (movePacketsInsteadOfReprocessing) {
                // HACK! Change the packet-tick to the current-tick and process it immediately.
                log.warn("Processing packet for tick " + packet.getTick() + " at tick " + getCurrentTick()
                        + " that would cause reprocessing - moving forward: "
                        + SerializerFactory.serialize(packet));
                packet.setTick(currentTick);
            } else {
                updateLowestPendingReprocessingTick(packet.getTick());
            }
        }

        // Adds packet to the timeline
        addTimelinedPacketToList(packet);
        // Tick handlers see the packet after it is queued and after any retiming.
        for (SimulatorTickHandler tickHandler : simulatorTickHandlers)
            tickHandler.onPacket(packet);
    }

    public final int getCurrentTick() {
        return currentTick;
    }

    /**
     * Event packets whose target uid, or create packets whose reference uid, contains either
     * substring are logged at info level. The packet then joins its tick's TreeSet, which silently
     * drops a packet that compares equal to one already present.
     */
    public void addTimelinedPacketToList(TimelinedPacket packet) {
        // Log event/create packets targeting tracked objects
        if (packet instanceof EventPacket) {
            EventPacket ep = (EventPacket) packet;
            String targetUid = ep.getTarget() != null ? ep.getTarget().getUid() : "null";
            if (targetUid.contains("suit-") || targetUid.contains("pub-")) {
                log.info("[SPAWN-DEBUG] addTimelinedPacketToList: EventPacket eventType=" + ep.getEventType()
                        + ", target=" + targetUid + ", tick=" + packet.getTick() + ", currentTick=" + getCurrentTick());
            }
        } else if (packet instanceof CreateObjectPacket) {
            CreateObjectPacket cop = (CreateObjectPacket) packet;
            String copUid = cop.getReference() != null ? cop.getReference().getUid() : null;
            if (copUid != null && (copUid.contains("suit-") || copUid.contains("pub-"))) {
                log.info("[SPAWN-DEBUG] addTimelinedPacketToList: CreateObjectPacket uid=" + copUid
                        + ", tick=" + packet.getTick() + ", currentTick=" + getCurrentTick());
            }
        }
        SortedSet<TimelinedPacket> packets = timelinedPackets.get(packet.getTick());
        if (packets == null) {
            packets = new TreeSet<>();
            timelinedPackets.set(packet.getTick(), packets);
        }
        packets.add(packet);
    }

    public UPObject getObjectById(String uid) {
        if (uid == null) return null;
        return uidToObjectMap.get(uid);
    }

    public boolean checkObjectExistsByUid(String uid) {
        return uidToObjectMap.containsKey(uid);
    }

    public void addToReprocessing(UPObject obj) {
        reprocessingObjects.add(obj);
    }

    /**
     * Registers a tick from which data has to be reprocessed before the next tick is processed.
     * The lowest registered tick is kept, but never below the tick floor.
     */
    public void updateLowestPendingReprocessingTick(int tick) {
        // Example: tickFloor 40 and tick 30 give 40. If 45 is already pending it becomes 40; a
        // later request for 50 leaves 40.
        int max = Math.max(tickFloor, tick);
        if (pendingReprocessingLowestTick == null || max < pendingReprocessingLowestTick)
            pendingReprocessingLowestTick = max;
    }

    /**
     * Return the recorded action info from the tick that was passed, or null if the tick is below
     * the action info floor.
     */
    public Map<String, String> getActionDebugData(int tick) {
        // Below the action-info floor nothing is held, so null is returned.
        if (tick >= actionInfoData.getIndexFloor())
            return actionInfoData.get(tick);
        return null;
    }

    protected abstract void handleActionInfoDataAtTickFloor(int tick, Map<String, String> actionInfo);

    /**
     * Moves currentTick and puts tickFloor tickTimeout below it. Packet, action-info, system and
     * archive timelines are reset to that floor, and clearEntries decides whether their contents
     * are discarded. The manipulation flag and time let callers notice the jump.
     */
    public void resetTick(int tick, boolean clearEntries) {
        currentTick = tick;
        tickFloor = tick - FrameworkSettings.tickTimeout;
        ticksManipulated = true;
        ticksManipulationTime = System.currentTimeMillis();
        timelinedPackets.reset(tickFloor, clearEntries);
        actionInfoData.reset(tickFloor, clearEntries);
        systemManager.reset(tickFloor, clearEntries);
        if (archive != null)
            archive.reset(tickFloor, clearEntries);
    }

    public boolean isTicksManipulated() {
        return ticksManipulated;
    }

    public void resetTicksManipulated() {
        ticksManipulated = false;
    }

    public long getTicksManipulationTime() {
        return ticksManipulationTime;
    }

    /**
     * Checksums the values in the map's iteration order, using the platform default charset, so
     * the same strings in a different order give a different result unless the map is ordered.
     */
    public synchronized String calculateActionMapCRC(Map<String, String> data) {
        if (crc == null)
            crc = new PureJavaCrc32();
        crc.reset();
        for (String infoString : data.values())
            crc.update(infoString.getBytes());
        return Long.toString(crc.getValue());
    }

    public int getNumClears() {
        return numClears.value();
    }

    public Map<String, String> getLastExpiredDebuggerInfo() {
        return lastExpiredDebuggerInfo;
    }

    public Long getUniverseStartTick() {
        return universeStartTick;
    }

    public void setUniverseStartTick(long tick) {
        universeStartTick = tick;
    }

    public Long getUniverseTick() {
        return getUniverseTick(currentTick);
    }

    public Long getUniverseTick(int localTick) {
        if (universeStartTick == null)
            return null;
        return universeStartTick + localTick;
    }

    public final int getTickFloor() {
        return tickFloor;
    }

    public Map<String, UPObject> getObjects() {
        return uidToObjectMap_view;
    }

    public List<TimelinedPacket> getTimelinedPacketList() {
        return getTimelinedPacketList(getTickFloor());
    }

    public List<TimelinedPacket> getFuturePacketList() {
        return getTimelinedPacketList(getCurrentTick() + 1);
    }

    /**
     * Collects packets from startTick up to and including the timeline's ceiling, tick by tick in
     * ascending order.
     */
    public List<TimelinedPacket> getTimelinedPacketList(int startTick) {
        List<TimelinedPacket> packetList = new ArrayList<>();
        for (int tick = startTick; tick <= timelinedPackets.getIndexCeiling(); tick++) {
            SortedSet<TimelinedPacket> packets = timelinedPackets.get(tick);
            if (packets != null)
                packetList.addAll(packets);
        }
        return packetList;
    }

    /**
     * Every tick in the window gets a key, including ticks whose value is null because they have
     * no packets.
     */
    public Map<Long, SortedSet<TimelinedPacket>> getPacketPerUniverseTickMap() {
        Map<Long, SortedSet<TimelinedPacket>> map = new TreeMap<>();
        for (int tick = timelinedPackets.getIndexFloor(); tick <= timelinedPackets.getIndexCeiling(); tick++) {
            SortedSet<TimelinedPacket> packets = timelinedPackets.get(tick);
            map.put(getUniverseTick(tick), packets);
        }
        return map;
    }

    public int getTotalObjectCount() {
        return uidToObjectMap.size();
    }

    public int getActionDebugTickFloor() {
        return actionInfoData.getIndexFloor();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String generateNewChildUid(int universeTick, UPObject parent) {
        return generateNewUid(universeTick, parent);
    }

    /**
     * Generates a new uid for an object created by the given creator at the given tick.
     */
    public String generateNewUid(int tick, UPObject creator) {
        if (crc == null) crc = new PureJavaCrc32();
        long universeTick = getUniverseTick(tick);
        int creationIndex = creator.generateCreationIndex(universeTick);
        String uidCrc = creator.getCachedUidCrc(crc);
        return uidCrc + "." + universeTick + "." + creationIndex;
    }

    public UPObjectReference getLocalCharacter() {
        return localCharacter;
    }

    public UPObject getLocalCharacterObject() {
        if (localCharacter == null) return null;
        return localCharacter.getObject(this, false);
    }

    public UPAspectReference<CharacterAspect> getLocalCharacterAspect() {
        return localCharacterAspect;
    }

    /**
     * The aspect reference built here is what updateCombatMode compares against.
     */
    public void setLocalCharacter(UPObjectReference localCharacter) {
        this.localCharacter = localCharacter;
        this.localCharacterAspect =
                new UPAspectReference<>(localCharacter,
                        CharacterAspect.class);
    }

    public UPObjectReference getLocalControlledObject() {
        return localControlledObject;
    }

    /**
     * The input manager targets the marker rather than the object itself. The hook fires only when
     * the reference actually changes, and a null object clears control.
     */
    public void setLocalControlledObject(UPObject localControlledObject) {
        UPObjectReference oldControlObject = this.localControlledObject;
        this.localControlledObject = (localControlledObject != null ? localControlledObject.getReference() : null);
        getInputManager().setDefaultTarget(CONTROL_OBJECT_MARKER);
        if (!Objects.equals(this.localControlledObject, oldControlObject))
            Hooks.call(HOOK_LocalControlObjectChanged, this.localControlledObject);
    }

    public void updateControllable(ControllerAspect controllerAspect,
                                   UPAspectReference<? extends ControllableAspect> controllable) {
        // Ignored unless the controller belongs to the local character.
        if (!controllerAspect.getObject().getReference().equals(localCharacter))
            return;
        UPObject controllableObject = controllable.getObjectReference().getObject(this, false);
        setLocalControlledObject(controllableObject);
    }

    public SimulatorConfig getConfig() {
        return config;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + Strings.inQuotes(getName()) + " at tick " + currentTick;
    }

    public abstract BaseGameClient getGameClient();

    public abstract GraphicsEngine getGraphicsEngine();

    public abstract InputManager getInputManager();

    public abstract ResourceManager getResourceManager();

    public Context getContext() {
        return contextProvider.getContext();
    }

    public ChangeRecorder getChangeRecorder() {
        return changeRecorder;
    }

    /**
     * Each call subscribes that recorder's clear to HOOK_Clear, so clearAll also resets it.
     */
    public void setChangeRecorder(ChangeRecorder changeRecorder) {
        this.changeRecorder = changeRecorder;
        Hooks.subscribe(HOOK_Clear, (Callable0Args) changeRecorder::clear);
    }

    public Integer getEffectiveGamefieldWidth() {
        // Truncated to int; null when no world dimensions are configured.
        UPVector worldDimensions = getConfig().getWorldDimensions();
        return worldDimensions != null ? (int) worldDimensions.x : null;
    }

    public Integer getEffectiveGamefieldHeight() {
        UPVector worldDimensions = getConfig().getWorldDimensions();
        return worldDimensions != null ? (int) worldDimensions.y : null;
    }

    public boolean isMovePacketsInsteadOfReprocessing() {
        return movePacketsInsteadOfReprocessing;
    }

    public void setMovePacketsInsteadOfReprocessing(boolean movePacketsInsteadOfReprocessing) {
        this.movePacketsInsteadOfReprocessing = movePacketsInsteadOfReprocessing;
    }

    /**
     * Thrown by addToUidMap; carries the conflicting uid.
     */
    public static class UIDAlreadyExistsException extends RuntimeException {
        private final String uid;

        public UIDAlreadyExistsException(String uid) {
            super("The simulator already contains an object with the uid '" + uid + "'");
            this.uid = uid;
        }

        public String getUid() {
            return uid;
        }
    }

}

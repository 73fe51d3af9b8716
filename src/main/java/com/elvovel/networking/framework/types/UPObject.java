package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.log.Logger;
import com.elvovel.common.shared.math.PureJavaCrc32;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.DevException;
import com.elvovel.common.shared.util.Log;
import com.elvovel.gefcommon.shared.elements.GameObject;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.AspectCreationException;
import com.elvovel.networking.framework.AspectNotFoundException;
import com.elvovel.networking.framework.BitFilterHelper;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.aspects.NullAspect;
import com.elvovel.networking.framework.aspects.SlotAspect;
import com.elvovel.networking.framework.services.AttachmentService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The Object represents the core and extremely versatile class in this
 * framework. It has Aspects, which it delegates properties, event handling,
 * reactions, etc. to. Aspects can depend on each other and thus have a natural
 * order of initialization within an object
 */
@SuppressWarnings("unchecked")
public final class UPObject implements Comparable<UPObject>, AutoCloseable {
    private static final Logger log = Logger.getLogger(UPObject.class);

    // The index number is only used as long as there is no absolute tick and
    // increments by one for each tick period since its creation tick. As long as
    // the user stays within the same tick, it is incremented by
    // one each time

    /**
     * The simulator number of clears is set on creation and then compared at check
     * time to validate that the object hasnt been destroyed by the simulators
     * clearing
     */
    private int creationSimulatorNumClears;
    private int tickFloor;
    long lastCreationIndexTick;
    int creationIndex;

    // the number of times this object has been cleared for reuse
    private int numClears = 0;

    private GameObjectDelegate gameObjectDelegate;

    private int[] aspectBitMap;

    /**
     * The global-unique identifier of this object
     */
    String uid;
    /**
     * The global-unique identifier of the creator of this object
     */
    String creatorUid;
    /**
     * The tick in which this object was created
     */
    int createdTick;
    /**
     * The special Core Aspect
     */
    UPPhysicalCoreAspect coreAspect;

    /**
     * The tags currently present on the object; passed along to the change
     * recorder when the object is destroyed
     */
    Set<String> tags;

    /**
     * Cached result of the last error-state check (see lastErrorStateCheck)
     */
    boolean errorState = false;

    private final Map<Class<? extends UPAspect>, UPAspect> aspects = new LinkedHashMap<Class<? extends UPAspect>, UPAspect>();
    private final Map<Class<? extends UPAspect>, UPAspect> aspects_view = Collections.unmodifiableMap(aspects);
    private final Map<Class<? extends UPAspect>, List<UPAspect>> aspectsBySuperclass = new LinkedHashMap<Class<? extends UPAspect>, List<UPAspect>>();
    private final Map<Class<? extends UPAspect>, List<UPAspect>> aspectsBySuperclass_view = Collections.unmodifiableMap(aspectsBySuperclass);
    private final List<UPAspect> aspectList = new ArrayList<UPAspect>();
    private final ArrayList<EventRedirect> eventRedirects = new ArrayList<EventRedirect>();
    private final List<UPAspect> initOrderedAspectList = new ArrayList<UPAspect>();
    private final List<UPAspect> childLinkAspectList = new ArrayList<UPAspect>();

    final EventSubscriptions eventSubscriptions;
    final ClientManagedEventSubscriptions clientManagedEventSubscriptions;

    final RunningEvents runningEvents;

    private boolean destroyed = false;
    private boolean simulatedHere = true;

    private String uidCrcCache = null;

    private DestructionCause markedForDestructionCause;

    /**
     * This flag indicates whether the static/construction event-handlers have ever
     * been initialized or not.
     */
    private boolean activated = false;

    private UPObjectReference reference = null;

    private boolean initializingStaticEventHandlers = false;

    /**
     * The tick at which the error state was last read from the core aspect. The
     * result is cached in errorState so that repeated checks within the same tick
     * don't have to read the field data again.
     */
    int lastErrorStateCheck = -1;

    final Simulator simulator;

    /**
     * Create a new UPObject
     */
    public UPObject(Simulator sim) {
        // The simulator must be non-null. Only clients get real client-managed subscriptions;
        // elsewhere the shared no-op instance is used.
        this.simulator = Dev.checkNotNull(sim);
        this.eventSubscriptions = new EventSubscriptions(this);
        if (UPUtils.isClient()) {
            clientManagedEventSubscriptions = new ClientManagedEventSubscriptionsImpl(sim);
        } else {
            clientManagedEventSubscriptions = ClientManagedEventSubscriptionsNoOp.INSTANCE;
        }
        this.runningEvents = new RunningEvents(this);
    }

    /**
     * Checks if this object has a parent or not.
     *
     * @return true if this object has a parent
     */
    public boolean hasParent() {
        return getCoreAspect().hasParent();
    }

    /**
     * Checks if this objects parent holds the aspect of the given class
     *
     * @return Returns true if the objects parent has the aspect class
     */
    public boolean parentIsAspectClass(Class<? extends UPAspect> aClass) {
        return getCoreAspect().parentIsAspectClass(aClass);
    }

    /**
     * Checks if this object is in a slot of the given slot-aspect-class
     *
     * @param aClass The class of the slot aspect to look for
     * @return true if this object is in such a slot
     */
    public boolean isInSlot(Class<? extends SlotAspect> aClass) {
        return getCoreAspect().isInSlot(aClass);
    }

    /**
     * Add an aspect to this object. If the aspect is already present, calling this
     * method again will have no effect.
     *
     * @param aspectClass A class that extends from UPAspect
     * @return An Instance of the aspect that was added
     */
    public <T extends UPAspect<T>> T addAspect(Class<T> aspectClass) {
        Context ctx = simulator.getContext();
        // Only allowed from inside this object's context and when the context is writable.
        Dev.check(ctx.isInContext(this) && !ctx.isReadOnly());
        T aspect = getAspect(aspectClass);
        if (aspect != null) {
            return aspect;
        }

        // Check valid input class not Null Aspect class
        if (aspectClass == NullAspect.class) {
            String error = "Cannot to add NullAspect to object " + this + ".";
            Log.error(error, new AspectNotFoundException(error));
            return (T) new NullAspect(simulator);
        }

        // Snapshot taken before setupAspect registers the new aspect, so the new aspect is not
        // sent onAspectAdded about itself.
        List<UPAspect> otherAspects = new ArrayList<UPAspect>(aspects.values());

        T newAspect = simulator.createAspect(aspectClass, this);
        setupAspect(newAspect);

        Map<Class<? extends UPAspect>, List<UPAspect>> aspectSubClasses = findAspectSuperClasses(aspects);
        validateAspectRequirements(aspects, aspectSubClasses);

        // The list doubles as the set of already-placed aspects during ordering, so it must start
        // empty before the whole order is rebuilt.
        initOrderedAspectList.clear();
        determineAspectInitializationOrder(initOrderedAspectList, aspectSubClasses);

        aspectsBySuperclass.clear();
        storeAspectSubClasses(aspectsBySuperclass, aspectSubClasses);

        aspectList.add(newAspect);

        // Call static event-handler subscriptions
        initializingStaticEventHandlers = true;
        try {
            newAspect.subscribeStaticEventHandlers();
        } finally {
            initializingStaticEventHandlers = false;
        }

        // Call event handler for construction
        newAspect.onConstruction();

        // Enter this object's context for activation
        ctx.enter(this, true);
        try {
            newAspect.onActivation();

            // Unlike onActivation(), exactly one of the client or server variants runs here.
            if (UPUtils.isClient()) {
                newAspect.onActivationClient();
                newAspect.initializeGraphicComponents();
            } else {
                newAspect.onActivationServer();
            }

        } finally {
            ctx.leave();
        }

        // Call event handler for other aspects
        for (UPAspect<?> otherAspect : otherAspects) {
            otherAspect.onAspectAdded(newAspect);
        }

        // Reset delegate (making sure to purge its cache)
        if (gameObjectDelegate != null) {
            gameObjectDelegate.clearAspectCache();
        }

        // Notify the change recorder
        simulator.getChangeRecorder().onAspectAddedToObject(newAspect);

        return newAspect;
    }

    /**
     * Returns true if the object is in any slot in any parent, false otherwise
     *
     * @return true if the object is in a slot
     */
    public boolean isInSlot() {
        return getCoreAspect().isInSlot();
    }

    /**
     * From now on isPresent reports false, though the actual destruction is left to the simulator.
     */
    void markForDestruction(DestructionCause cause) {
        this.markedForDestructionCause = cause;
        simulator.markObjectForDestruction(getReference());
    }

    public boolean isMarkedForDestruction() {
        return markedForDestructionCause != null;
    }

    public DestructionCause getMarkedForDestructionCause() {
        return markedForDestructionCause;
    }

    void processThrowable(Throwable ex) {
        int tick = simulator.getContext().getTick();
        ErrorState errorState = ErrorState.fromThrowable(getReference(), ex);
        applyErrorState(tick, errorState);
    }

    /**
     * The first error wins. Returns the error state that was already stored, or null when this
     * call stored a new one or there is no core aspect. A new error is pushed recursively to every
     * child still simulating at that tick.
     */
    ErrorState applyErrorState(int tick, ErrorState errorState) {
        // In case there is no core-aspect, then we obviously cannot store anything
        // there
        if (coreAspect == null) {
            UPObject.log.error("Attempt to apply error-state to object without core-aspect: " + errorState.toLongString());
            return null;
        }

        ErrorState oldErrorState = coreAspect.FIELD_ErrorState.getRaw(tick);
        // If there is an error already, then we ignore this one for now
        if (oldErrorState != null) {
            return oldErrorState;
        }

        String errorOwnerUid;
        if (errorState.owner != null) {
            errorOwnerUid = errorState.owner.getUid();
        } else {
            errorOwnerUid = null;
        }
        if (getUid().equals(errorOwnerUid)) {
            UPObject.log.warn("Setting own error-state on " + getUid() + ": " + errorState.message);
        } else {
            UPObject.log.warn("Setting error-state on " + getUid() + " from " + errorOwnerUid);
        }

        coreAspect.FIELD_ErrorState.setRaw(tick, errorState);
        lastErrorStateCheck = -1;
        String trimmedMessage = errorState.message;
        // Only the stored message is trimmed, while the ErrorState keeps its full text. For
        // example, a 1000-character message is stored as its first 800 characters.
        if (trimmedMessage != null && trimmedMessage.length() > 800) {
            trimmedMessage = trimmedMessage.substring(0, 800);
        }
        coreAspect.FIELD_ErrorMessage.setRaw(tick, trimmedMessage);

        // Now we propagate the error state to all the children
        for (UPObject child : getChildren()) {
            // Children that are not present or already carry an error are skipped, so their own
            // error state is left as it is.
            if (child.isSimulating(tick)) {
                child.applyErrorState(tick, errorState);
            }
        }

        // We have to return null here since this is essentially a new error-state
        // situation
        return null;
    }

    /**
     * Returns the error state that was cleared, or null when the object is no longer valid, has no
     * core aspect or has no error.
     */
    ErrorState resetErrorState(int tick) {
        // Validate the object and core-aspect
        if (!isValid() || (coreAspect == null)) {
            return null;
        }

        ErrorState errorState = coreAspect.FIELD_ErrorState.getRaw();
        if (errorState == null) {
            return null;
        }

        log.warn("Resetting error-state on " + getUid());

        coreAspect.FIELD_ErrorState.setRaw(tick, null);
        lastErrorStateCheck = -1;
        coreAspect.FIELD_ErrorMessage.setRaw(tick, null);

        return errorState;
    }

    /**
     * Clears all dynamic data
     */
    void clear() {
        // Runs first, while reference still holds the value that is nulled further down.
        simulator.getClientManagedSystemEventSubscriptions().unsubscribeObject(reference);

        numClears++;
        aspects.clear();
        aspectsBySuperclass.clear();
        aspectList.clear();
        eventRedirects.clear();
        initOrderedAspectList.clear();
        childLinkAspectList.clear();
        eventSubscriptions.clear();
        clientManagedEventSubscriptions.clear();
        runningEvents.clear();
        coreAspect = null;
        aspectBitMap = null;
        destroyed = true;
        createdTick = 0;
        simulatedHere = true;
        markedForDestructionCause = null;
        creationSimulatorNumClears = 0;
        tickFloor = 0;
        lastCreationIndexTick = 0;
        creationIndex = 0;
        tags = null;
        uidCrcCache = null;
        activated = false;

        reference = null;

        gameObjectDelegate = null;

        lastErrorStateCheck = -1;
        errorState = false;

        initializingStaticEventHandlers = false;
    }

    /**
     * Preconditions are a non-null uid and a cleared object, checked through a null core aspect.
     * NullAspect classes are skipped, and at most one UPPhysicalCoreAspect is allowed. The object
     * is only added to the simulator's uid map after all aspects are validated and ordered.
     */
    void initialize(String uid, String creatorUid, Set<Class<? extends UPAspect>> aspects, int createdTick) {
        Dev.checkNotNull(uid);
        if (this.coreAspect != null) {
            throw new IllegalStateException("Attempt to initialize an uncleared object: " + this);
        }
        this.uid = uid;
        this.creatorUid = creatorUid;
        this.createdTick = createdTick;
        this.destroyed = false;
        // Create the aspects
        for (Class<? extends UPAspect> aClass : aspects) {
            // We should never have aspects of this type in an object
            if (aClass == NullAspect.class) {
                continue;
            }

            UPAspect<?> newAspect = simulator.createAspect(aClass, this);
            setupAspect(newAspect);

            if (newAspect instanceof UPPhysicalCoreAspect) {
                if (this.coreAspect != null) {
                    throw new AspectCreationException("There was more than one base-aspect defined for uid " + uid + ": asp=" + this.coreAspect + ", asp=" + newAspect);
                }
                this.coreAspect = (UPPhysicalCoreAspect) newAspect;
            }
        }

        Map<Class<? extends UPAspect>, List<UPAspect>> aspectSubClasses = findAspectSuperClasses(this.aspects);
        // Identify issues with requirements of aspects
        validateAspectRequirements(this.aspects, aspectSubClasses);

        determineAspectInitializationOrder(this.initOrderedAspectList, aspectSubClasses);

        storeAspectSubClasses(this.aspectsBySuperclass, aspectSubClasses);

        this.aspectList.addAll(this.aspects.values());

        // Snapshot compared by isValid; a later simulator clear makes this object invalid.
        this.creationSimulatorNumClears = simulator.getNumClears();
        // -1 makes the next updateIndexFloor do its work unless the simulator floor is itself -1.
        this.tickFloor = -1;
        updateIndexFloor();

        simulator.addToUidMap(this);
    }

    /**
     * Each requirement is met when some aspect reports the required class. Otherwise this throws
     * and lists the aspects that are present.
     */
    private void validateAspectRequirements(Map<Class<? extends UPAspect>, UPAspect> aspects, Map<Class<? extends UPAspect>, List<UPAspect>> aspectSubClasses) {
        for (UPAspect<?> aspect : aspects.values()) {
            for (AspectRequirement<?> requirement : aspect.requirements_view) {
                if (!aspectSubClasses.containsKey(requirement.requiredAspectClass)) {
                    com.badlogic.gdx.utils.StringBuilder error = new com.badlogic.gdx.utils.StringBuilder();
                    error.append("\nCurrent Aspects: ");
                    for (UPAspect asp : aspects.values()) {
                        error.append(asp.getClass().getSimpleName());
                        error.append(", ");
                    }
                    throw new AspectCreationException("The requirement of aspect " + requirement.requiredAspectClass.getCanonicalName() + " by aspect " + aspect.getClass().getCanonicalName() + " was not met for uid " + uid + error + ")");
                }
            }
        }
    }

    /**
     * The lists are wrapped as unmodifiable so callers cannot change the stored lists.
     */
    private void storeAspectSubClasses(Map<Class<? extends UPAspect>, List<UPAspect>> storeMap, Map<Class<? extends UPAspect>, List<UPAspect>> aspectSubClasses) {
        for (Map.Entry<Class<? extends UPAspect>, List<UPAspect>> entry : aspectSubClasses.entrySet()) {
            // We wrap this in an unmodifiable-list because we want to protect users from
            // changing our lists
            storeMap.put(entry.getKey(), Collections.unmodifiableList(entry.getValue()));
        }
    }

    /**
     * Maps every class that an aspect's meta class reports to all aspects reporting it. One aspect
     * can appear under several keys, and a key exists only when at least one aspect reports it.
     */
    private Map<Class<? extends UPAspect>, List<UPAspect>> findAspectSuperClasses(Map<Class<? extends UPAspect>, UPAspect> aspects) {
        Map<Class<? extends UPAspect>, List<UPAspect>> aspectSubClasses = new TreeMap<Class<? extends UPAspect>, List<UPAspect>>(UPUtils.classComparator);
        for (UPAspect<?> aspect : aspects.values()) {
            for (Class<? extends UPAspect> superClass : aspect.getMetaClass().getAspectClasses()) {
                List<UPAspect> list = aspectSubClasses.get(superClass);
                if (list == null) {
                    list = new ArrayList<UPAspect>();
                    aspectSubClasses.put(superClass, list);
                }
                list.add(aspect);
            }
        }
        return aspectSubClasses;
    }

    /**
     * Builds the order in repeated passes. Each pass takes every aspect whose
     * initialization-dependency requirements are already placed, meaning every aspect registered
     * under the required class. Each pass places at least one aspect or throws, so n aspects need
     * at most n passes. A pass that places nothing means the remaining aspects depend on each
     * other in a loop. The candidates come from this.aspects, not from the map argument.
     */
    private void determineAspectInitializationOrder(List<UPAspect> initOrderedAspectList, Map<Class<? extends UPAspect>, List<UPAspect>> aspectSubClasses) {
        // Determine the order in which we can call the onConstruction event
        // Process it in order determined by the requirements
        ArrayList<UPAspect> unorderedAspects = new ArrayList<UPAspect>(this.aspects.values());
        while (!unorderedAspects.isEmpty()) {
            boolean foundAny = false;
            for (Iterator<UPAspect> it = unorderedAspects.iterator(); it.hasNext(); ) {
                UPAspect<?> aspect = it.next();
                boolean fulfilled = true;
                for (AspectRequirement<?> requirement : aspect.requirements_view) {
                    if (requirement.initializationDependency) {
                        // Relies on validateAspectRequirements having run first, which guarantees
                        // an entry for every required class. A missing class would give get() a
                        // null list here.
                        fulfilled &= initOrderedAspectList.containsAll(aspectSubClasses.get(requirement.requiredAspectClass));
                    }
                }
                if (fulfilled) {
                    initOrderedAspectList.add(aspect);
                    it.remove();
                    foundAny = true;
                }
            }
            if (!foundAny) {
                throw new AspectCreationException("Unable to construct a consistent order of aspects for initialization. Possible init-loop. " + unorderedAspects);
            }
        }
    }

    /**
     * Aspects are keyed by concrete class. Event redirects accumulate across aspects. Only aspects
     * with child links are listed, so getChildren scans just those.
     */
    private void setupAspect(UPAspect<?> newAspect) {
        newAspect.finishInitialization();
        this.aspects.put(newAspect.getClass(), newAspect);
        this.eventRedirects.addAll(newAspect.getEventRedirects());
        if (!newAspect.childLinks_view.isEmpty()) {
            this.childLinkAspectList.add(newAspect);
        }
    }

    public int getNumClears() {
        return numClears;
    }

    /**
     * Implementation for {@link AutoCloseable}
     */
    public void close() {
        simulator.getContext().leaveDynamic();
    }

    private UPObject getParent() {
        UPObjectReference parentRef = getCoreAspect().getParentObject();
        if (parentRef == null) {
            return null;
        }
        return parentRef.getObject(simulator);
    }

    /**
     * Returns a new list on each call, collected inside this object's context. Any link that is
     * neither a multi nor a map link is treated as a single child link. Targets whose object
     * cannot be resolved are left out.
     */
    public List<UPObject> getChildren() {
        List<UPObject> children = new ArrayList<UPObject>();
        Context ctx = simulator.getContext();
        ctx.enter(this);
        try {
            for (UPAspect<?> aspect : childLinkAspectList) {
                for (ChildLink link : aspect.childLinks_view) {
                    if (link instanceof MultiChildLink) {
                        List<? extends LinkReference<? extends UPAspect>> destList = ((MultiChildLink) link).getTargets();
                        for (LinkReference<? extends UPAspect> destLocal : destList) {
                            UPObject obj = destLocal.aspectReference.getObjectReference().getObject(simulator, false);
                            if (obj != null) {
                                children.add(obj);
                            }
                        }
                    } else if (link instanceof MapChildLink) {
                        Map<?, ? extends ParentLinkReference<?>> destMap = ((MapChildLink) link).getTargets();
                        for (LinkReference destLocal : destMap.values()) {
                            UPObject obj = destLocal.aspectReference.getObjectReference().getObject(simulator, false);
                            if (obj != null) {
                                children.add(obj);
                            }
                        }
                    } else {
                        LinkReference destInternal = ((SingleChildLink) link).getTarget();
                        if (destInternal != null) {
                            UPObject obj = destInternal.aspectReference.getObjectReference().getObject(simulator, false);
                            if (obj != null) {
                                children.add(obj);
                            }
                        }
                    }
                }
            }
        } finally {
            ctx.leave();
        }
        return children;
    }

    /**
     * Get the top-most parent of this object. If the object has no parent, then
     * this present object is returned.
     */
    UPObject getTopParent() {
        UPObject parent = getParent();
        if (parent == null) {
            return this;
        }
        return parent.getTopParent();
    }

    public UPObjectReference getParentReference() {
        return getCoreAspect().getParentObject();
    }

    public UPObjectReference getTopParentReference() {
        return getCoreAspect().getTopParentObject();
    }

    /**
     * Get the aspect for a given superclass of an aspect. Returns null if there is
     * no aspect with the given superclass and throws an exception if there is more
     * than one aspect having the given requested superclass.
     *
     * @return An aspect, or null
     */
    public <A extends UPAspect> A getAspectForSuperclass(Class<A> superClass) {
        List<A> index = getAspectsForSuperclass(superClass);
        if (index.isEmpty()) {
            return null;
        }
        if (index.size() != 1) {
            throw new DevException("Object has more than 1 aspect extending " + superClass.getSimpleName());
        }
        return index.get(0);
    }

    public <A extends UPAspect> List<A> getAspectsForSuperclass(Class<A> superClass) {
        // The cast through a raw List is needed because the lists are stored as List<UPAspect>.
        // The returned list is the unmodifiable wrapper kept by storeAspectSubClasses.
        List<A> index = (List<A>) (List) aspectsBySuperclass.get(superClass);
        if (index == null) {
            return Collections.emptyList();
        }
        return index;
    }

    /**
     * Get the first aspect for a given superclass of an aspect. Returns null if
     * there is no aspect with the given superclass.
     *
     * @return An aspect, or null
     */
    public <A extends UPAspect> A getFirstAspectForSuperclass(Class<A> superClass) {
        List<A> index = getAspectsForSuperclass(superClass);
        if (index.isEmpty()) {
            return null;
        }
        return index.get(0);
    }

    /**
     * Keys only exist for classes some aspect reports, so true means the list is non-empty.
     */
    public <A extends UPAspect> boolean hasAspectsForSuperclass(Class<A> superClass) {
        return aspectsBySuperclass.containsKey(superClass);
    }

    List<UPAspect> getChildLinkAspectList() {
        return childLinkAspectList;
    }

    ArrayList<EventRedirect> getEventRedirects() {
        return eventRedirects;
    }

    public void setSimulatedHere(boolean val) {
        simulatedHere = val;
    }

    boolean isSimulatedHere() {
        return simulatedHere;
    }

    /**
     * Increments the index floor of all aspects and returns the serialized data
     * they produce, keyed by aspect code
     */
    SerializedDataList incrementIndexFloor() {
        Map<String, SerializedDataList> aspectMap = null;

        for (UPAspect aspect : aspectList) {
            SerializedDataList data = aspect.incrementIndexFloor();
            if (data != null) {
                if (aspectMap == null) {
                    aspectMap = new TreeMap<String, SerializedDataList>();
                }
                aspectMap.put(aspect.getCode(), data);
            }
        }

        return SerializerFactory.createSerializedDataList(SerializerFactory.createSerializedDataMap(aspectMap));
    }

    /**
     * Get the global-unique identifier of this object.
     */
    public String getUid() {
        return uid;
    }

    /**
     * Get the global-unique identifier of the creator of this object.
     */
    public String getCreatorUid() {
        return creatorUid;
    }

    /**
     * Get the tick in which this object is currently processing.
     */
    public int getCurrentTick() {
        return simulator.getContext().getTick(this);
    }

    public int getCreatedLocalTick() {
        return createdTick;
    }

    public long getCreatedUniverseTick() {
        return simulator.getUniverseTick(createdTick);
    }

    /**
     * Destroys this object. This means that all references are being removed and
     * all aspects clear their data
     */
    void destroy(DestructionCause cause) {
        if (log.isTraceEnabled(Simulator.MARKER_REPROCESSING)) {
            log.trace(Simulator.MARKER_REPROCESSING, "Destroying " + this + " at tick " + getSimulator().getUniverseTick());
        }

        // Anything other than a cell unload counts as an "actual" destruction
        boolean isActualDestruction = !FrameworkDestructionCauses.isUnload(cause);

        // Call on-destruction event-handler
        simulator.getContext().enterSource(this, this, simulator.getCurrentTick(), false);
        try {
            for (UPAspect<?> aspect : this.aspectList) {
                aspect.onBeforeDestruction(cause);
            }
        } finally {
            simulator.getContext().leaveSource();
        }

        if (isActualDestruction) {
            // Notify the attachment service about this object
            simulator.getServiceConfiguration().getBinding(AttachmentService.class).onObjectDestroyed(this);
        }

        // Destroy all children
        simulator.getContext().enterSource(this, this, simulator.getCurrentTick(), false);
        // Children are collected before this object's links are disconnected in the final phase
        // below.
        List<UPObject> children;
        try {
            children = getChildren();
        } finally {
            simulator.getContext().leaveSource();
        }
        for (UPObject obj : children) {
            obj.destroy(cause);
        }

        // Call on-final-destruction event handler
        simulator.getContext().enterSource(this, this, simulator.getCurrentTick(), false);
        try {
            for (UPAspect<?> aspect : this.aspectList) {
                // Clear the graphic components
                for (GraphicComponentDefinition comp : aspect.graphicComponentDefinitions_view) {
                    comp.clear();
                }

                // Disconnect all parent/direct links
                if (isActualDestruction) {
                    for (Link link : aspect.links_view) {
                        // Check on the kind of link type
                        // We only do this for actual destruction
                        if (link instanceof ParentLink || link instanceof DirectLink) {
                            link.forceDisconnectAll();
                        }
                    }
                }

                // Destroy this aspect
                aspect.onFinalDestruction(cause);
            }
        } finally {
            simulator.getContext().leaveSource();
        }

        // Inform the simulator of the destruction
        if (isActualDestruction) {
            simulator.getChangeRecorder().onObjectDestroyed(getReference(), tags, cause);
        } else {
            simulator.getChangeRecorder().onObjectRemovedByCellUnload(getReference());
        }

        simulator.removeFromUidMap(this);

        // Mark as destroyed
        this.destroyed = true;

        // Recycled last, because everything above still reads this object's aspects, tags and
        // reference.
        simulator.recycle(this);
    }

    /**
     * Get the simulator in which this object is running
     */
    Simulator getSimulator() {
        return simulator;
    }

    @Override
    public int compareTo(UPObject ao) {
        int comp = uid.compareTo(ao.uid);
        if (comp == 0 && ao != this) {
            return System.identityHashCode(this) - System.identityHashCode(ao);
        }
        return comp;
    }

    /**
     * Created on first use and kept until clear() drops it.
     */
    public UPObjectReference getReference() {
        if (reference == null) {
            reference = new UPObjectReference(this);
        }
        return reference;
    }

    /**
     * Checks whether the simulator has been cleared since the objects creation
     *
     * @return True if the simulator has not been cleared since the objects creation
     */
    public boolean isValid() {
        return creationSimulatorNumClears == simulator.getNumClears();
    }

    /**
     * Checks to see if the current object is still operating or has already been
     * either destroyed or either the simulator has been cleared since the objects
     * creation
     *
     * @return True if the object is currently simulating
     */
    public boolean isSimulating() {
        return isSimulating(simulator.getContext().getTick(this));
    }

    /**
     * Returns true if the object is present at the current context, false
     * otherwise.
     *
     * @return true if the object is present
     */
    public boolean isPresent() {
        return isPresent(simulator.getContext().getTick(this));
    }

    boolean isSimulating(int tick) {
        boolean present = isPresent(tick);
        return present && !isInErrorState(tick);
    }

    /**
     * Throws rather than returning false when the simulator was cleared since creation or the tick
     * is below a floor. The core aspect floor is not checked with a single value store. Before the
     * created tick the object counts as absent unless the setting says to ignore it.
     */
    boolean isPresent(int currentTick) {
        // Check to see if the objects data has been lost due to a simulator clear
        if (!isValid()) {
            throw new RuntimeException("This object isnt valid anymore since the simulator has been reset since its creation");
        }
        // Check that the tick isn't below the simulator tick floor
        if (currentTick < simulator.getTickFloor()) {
            throw new IllegalArgumentException("The given tick " + currentTick + " is below the simulator tick floor " + simulator.getTickFloor());
        }
        if (currentTick < coreAspect.tickFloor && !FrameworkSettings.useSingleValueStore()) {
            throw new IllegalArgumentException("The given tick " + currentTick + " is below the fieldDefinitions tick floor " + coreAspect.tickFloor);
        }
        // Check if this object has been created yet
        if ((currentTick < createdTick) && !FrameworkSettings.ignoreCreatedTickForSimulatedCheck) {
            return false;
        }
        // Check to see if the object has been destroyed
        return !destroyed && !isMarkedForDestruction();
    }

    /**
     * Caches one result per tick. A call with a different tick reads the field again and replaces
     * the cache.
     */
    public boolean isInErrorState(int tick) {
        if (lastErrorStateCheck != tick) {
            errorState = coreAspect.FIELD_ErrorState.getRaw(tick) != null;
            // reading the error state from the field is comparatively slow, so the
            // result is cached for repeated calls within the same tick
            lastErrorStateCheck = tick;
        }
        return errorState;
    }

    /**
     * Checks to see if the current object has already been destroyed
     *
     * @return True if the object has been destroyed
     */
    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Restores this object's aspects, event subscriptions and running events to
     * the given tick (no earlier than the created tick) and resets the creation
     * index
     *
     * @param tx - the tick to restore to
     */
    void restoreTo(int tx) {
        // never restore to a tick before this object was created
        if (tx < this.createdTick) {
            tx = this.createdTick;
        }

        updateIndexFloor();

        // nothing to restore when a single value store is used
        if (!FrameworkSettings.useSingleValueStore()) {
            for (UPAspect aspect : aspectList) {
                aspect.restoreTo(tx);
            }
            this.eventSubscriptions.restoreTo(tx);

            this.runningEvents.restoreTo(tx);
        }
        // With the counter at 0 and the tick set to tx, the next generateCreationIndex(tx) returns
        // 1 again.
        this.lastCreationIndexTick = tx;
        this.creationIndex = 0;
    }

    /**
     * Subscribes the static event handlers and calls onConstruction on all aspects
     * in initialization order
     */
    void onConstruction() {
        Dev.check(simulator.getContext().isInContext());

        // DEBUG: log when onConstruction is called
        UPObject.log.info("[SPAWN-DEBUG] UPObject.onConstruction CALLED for uid=" + uid + ", aspectCount=" + initOrderedAspectList.size());

        // DEBUG: log which aspects are being processed
        if (uid != null && uid.contains("suit-")) {
            UPObject.log.info("[SPAWN-DEBUG] UPObject.onConstruction for uid=" + uid + ", initOrderedAspectList.size=" + initOrderedAspectList.size() + ", aspects=" + initOrderedAspectList);
        }

        for (UPAspect aspect : initOrderedAspectList) {
            // Call subscriptions on aspect
            initializingStaticEventHandlers = true;
            try {
                if (uid != null && uid.contains("suit-")) {
                    UPObject.log.info("[SPAWN-DEBUG] Calling subscribeStaticEventHandlers on aspect=" + aspect.getClass().getSimpleName() + " for uid=" + uid);
                }
                aspect.subscribeStaticEventHandlers();
            } finally {
                initializingStaticEventHandlers = false;
            }

            // Call constructor
            aspect.onConstruction();
        }
    }

    /**
     * Subscribes the static event handlers and triggers the activation events of
     * all aspects. Does nothing if already activated or destroyed.
     */
    void onActivation() {
        // We cannot check for us being in context as we have to assume this is triggered from outside
        Dev.check(simulator.getContext().isInContext() && !simulator.getContext().isReadOnly());

        // We can only activate once (this is what the check is all about)
        if (activated) {
            return;
        }

        // If we're destroyed, then we must not call construction
        if (isDestroyed()) {
            return;
        }

        // DEBUG: log when onActivation is called
        if (uid != null && uid.contains("suit-")) {
            UPObject.log.info("[SPAWN-DEBUG] UPObject.onActivation for uid=" + uid + ", initOrderedAspectList.size=" + initOrderedAspectList.size());
        }

        // Here we want to re-subscribe all static handlers, but we dont want to call
        // onConstruction. Those subscribed at construction are dropped first, as a method reference
        // makes a new one-shot handler on each subscription and would otherwise be called twice.
        eventSubscriptions.clearStatic();
        initializingStaticEventHandlers = true;
        try {
            for (UPAspect<?> aspect : initOrderedAspectList) {
                if (uid != null && uid.contains("suit-")) {
                    UPObject.log.info("[SPAWN-DEBUG] onActivation calling subscribeStaticEventHandlers on aspect=" + aspect.getClass().getSimpleName() + " for uid=" + uid);
                }
                aspect.subscribeStaticEventHandlers();
            }
        } finally {
            initializingStaticEventHandlers = false;
        }

        // Enter our context temporarily to run the activation handlers
        simulator.getContext().enter(this, true);
        try {
            // We must wait until everything is setup before we run the events
            for (UPAspect<?> aspect : initOrderedAspectList) {
                aspect.onActivation();
                // The server and client variants are checked independently, so both can run for
                // the same aspect.
                if (FrameworkUtils.isServerOrSingleplayer(this)) {
                    aspect.onActivationServer();
                }
                if (UPUtils.isClient()) {
                    aspect.onActivationClient();
                    aspect.initializeGraphicComponents();
                }
            }
        } finally {
            simulator.getContext().leave();
        }

        activated = true;
    }

    @Override
    public String toString() {
        String name = this.getClass().getSimpleName();
        com.badlogic.gdx.utils.StringBuilder sb = new com.badlogic.gdx.utils.StringBuilder(name + "[uid=" + this.uid);
        sb.append(",name=" + getInfoName());
        sb.append("[");
        for (int i = 0; i < aspectList.size(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(aspectList.get(i).getCode());
        }
        sb.append("]]");
        return sb.toString();
    }

    private String getInfoName() {
        if (this.coreAspect == null) {
            return "null";
        }

        return coreAspect.FIELD_Name.getRaw(simulator.getCurrentTick());
    }

    /**
     * Internal method to update how much data this entity holds in its values in
     * its aspects and child data
     */
    void updateIndexFloor() {
        int newFloor = simulator.getTickFloor();
        if (newFloor == tickFloor) {
            return;
        }
        tickFloor = newFloor;

        // Not needed when a single value store is used
        if (FrameworkSettings.useSingleValueStore()) {
            return;
        }

        for (UPAspect aspect : aspectList) {
            aspect.updateIndexFloor(newFloor);
        }
        this.eventSubscriptions.updateIndexFloor(newFloor);
        this.runningEvents.updateIndexFloor(newFloor);
    }

    /**
     * crcTemp is scratch state and is reset before use. The unsigned 32-bit CRC is written in
     * radix 32, giving at most seven digits. The value is kept until clear().
     */
    String getCachedUidCrc(PureJavaCrc32 crcTemp) {
        if (uidCrcCache == null) {
            crcTemp.reset();
            crcTemp.update(uid.getBytes());
            uidCrcCache = Long.toString(crcTemp.getValue(), 32);
        }
        return uidCrcCache;
    }

    /**
     * The counter restarts for each new tick value and is incremented before returning, so the
     * first index in a tick is 1. For example, calls with 50, 50, 51 return 1, 2, 1.
     */
    int generateCreationIndex(long ut) {
        if (ut != lastCreationIndexTick) {
            creationIndex = 0;
        }
        creationIndex++;
        lastCreationIndexTick = ut;
        return creationIndex;
    }

    public UPPhysicalCoreAspect getCoreAspect() {
        return coreAspect;
    }

    /**
     * Get the aspect associated with the given Aspect-Class, or null if the aspect
     * is not present.
     *
     * @param cls The class implementing UPAspect
     * @return The Object implementing UPAspect
     */

    public <A extends UPAspect> A getAspect(Class<A> cls) {
        // The core aspect is only returned when its runtime class is exactly UPPhysicalCoreAspect;
        // a subclass as core aspect makes this throw. All other lookups use the exact concrete
        // class, so asking by a superclass returns null. Use getAspectForSuperclass for that.
        if (cls == UPPhysicalCoreAspect.class) {
            if (coreAspect.getClass() != cls) {
                throw new IllegalStateException("Attempted to get " + cls.getSimpleName() + " from object with " + coreAspect.getClass().getSimpleName());
            }
            return (A) coreAspect;
        }
        return (A) aspects.get(cls);
    }

    public boolean hasAspect(Class<? extends UPAspect> aspectClass) {
        return aspects.containsKey(aspectClass);
    }

    public Map<Class<? extends UPAspect>, UPAspect> getAspects() {
        return aspects;
    }

    public Set<Class<? extends UPAspect>> getAspectClasses() {
        return aspects.keySet();
    }

    /**
     * Computed from the aspect classes on first call and kept until clear().
     */
    public int[] getAspectBitMap() {
        if (aspectBitMap == null) {
            aspectBitMap = BitFilterHelper.generateAspectBitMap(true, aspects.keySet());
        }
        return aspectBitMap;
    }

    synchronized GameObject<String> asGameObject() {
        return asGameObject(DelegateMode.STATIC_ONLY);
    }

    /**
     * Only the static-only delegate is cached, and addAspect purges its aspect cache. A dynamic
     * delegate is created anew on every call.
     */
    synchronized GameObject<String> asGameObject(DelegateMode mode) {
        if (mode == DelegateMode.STATIC_ONLY) {
            if (gameObjectDelegate == null) {
                gameObjectDelegate = simulator.createGameObjectDelegate(this, DelegateMode.STATIC_ONLY);
            }
            return gameObjectDelegate;
        } else {
            return simulator.createGameObjectDelegate(this, DelegateMode.INCLUDE_DYNAMIC);
        }
    }

    boolean isInitializingStaticEventHandlers() {
        return initializingStaticEventHandlers;
    }

}

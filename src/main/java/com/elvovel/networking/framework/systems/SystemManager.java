/*
 * Holds an ordered set of systems and event generators, sends each fired event to the shared
 * filtered event stores whose filter matches its target, and drives per-tick processing.
 * setupSystems must run first. It numbers generators by event type and systems by list position,
 * puts event systems with equal filters onto one shared store, and then calls initialize on each
 * system. addEvent finds the stores for the event's type index and marks an event cross-tick
 * unless the first system consuming that type still lies ahead of the one now running. The other
 * methods pass reset, restore, clear and serialization calls on to the stores or systems.
 */
package com.elvovel.networking.framework.systems;

import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.hooks.Hooks;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.common.shared.profiler.ProfilerAutoCloseable;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializedDataMap;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.systems.events.SystemEvent;
import com.elvovel.networking.framework.systems.events.SystemEventGenerator;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SystemManager {

    private final Logger logger = Logger.getLogger(this.getClass().getSimpleName());
    private final Simulator simulator;

    /**
     * Kept in index order; each system's position here equals the index given to it by
     * setSystemIndex.
     */
    private List<BaseSystem> systems;
    /**
     * The outer index is a generator's event type index; the inner list holds one store per
     * distinct filter on that event class, in the order first seen.
     */
    private List<List<FilteredEventDataBase<?>>> eventData;
    private Map<Class<? extends BaseSystem>,BaseSystem> systemClassMap;
    /**
     * Keyed by filter equality, so event systems with equal filters share a single store and its
     * events.
     */
    private Map<Filter<?>,FilteredEventDataBase<?>> filterMap;
    private Map<Class<? extends SystemEvent>, SystemEventGenerator> systemEventClassToGeneratorMap;
    private List<SystemEventGenerator> systemEventGenerators;
    private Map<Class<? extends SystemEventGenerator>, SystemEventGenerator> systemEventGeneratorMap;
    /**
     * Holds -1 after resetProcessingIndex and the running system's index during processSystems;
     * after the run loop it keeps the last index.
     */
    private int currentProcessingSystemIndex;


    public SystemManager(Simulator simulator) {
        this.simulator = simulator;
        // Binds clear to the simulator's clear hook, so clearing the simulator empties every store
        // and system.
        Hooks.subscribe(simulator.HOOK_Clear, (Callable0Args) this::clear);
    }

    public void setupSystems(List<SystemEventGenerator> systemEventGenerators,List<BaseSystem> systems) {
        List<List<FilteredEventDataBase<?>>> eventDataTemp = new ArrayList<>();
        List<SystemEventGenerator> systemEventGeneratorsTemp = new ArrayList<>();
        Map<Class<? extends SystemEventGenerator>, SystemEventGenerator> systemEventGeneratorMapTemp = new LinkedHashMap<>();
        Map<Class<? extends SystemEvent>, SystemEventGenerator> systemEventClassToGeneratorMapTemp = new LinkedHashMap<>();
        for (SystemEventGenerator systemEventGenerator : systemEventGenerators) {
            systemEventGeneratorsTemp.add(systemEventGenerator);
            // If two generators report the same event class, the later one replaces the earlier in
            // this lookup.
            systemEventClassToGeneratorMapTemp.put(systemEventGenerator.getEventClass(), systemEventGenerator);
            systemEventGeneratorMapTemp.put(systemEventGenerator.getClass(), systemEventGenerator);
            // The type index equals the generator's list position, e.g. the third generator gets
            // 2, so eventData.get(2) and systemEventGenerators.get(2) belong to it.
            systemEventGenerator.setEventTypeIndex(eventDataTemp.size());
            eventDataTemp.add(new ArrayList<>());
        }
        this.systemEventGenerators = Collections.unmodifiableList(systemEventGeneratorsTemp);
        this.systemEventGeneratorMap = Collections.unmodifiableMap(systemEventGeneratorMapTemp);
        this.systemEventClassToGeneratorMap = Collections.unmodifiableMap(systemEventClassToGeneratorMapTemp);

        Map<Filter<?>, FilteredEventDataBase<?>> filterMapTemp = new LinkedHashMap<>();
        List<BaseSystem> systemsTemp = new ArrayList<>();
        Map<Class<? extends BaseSystem>, BaseSystem> systemClassMapTemp = new LinkedHashMap<>();

        for (int i = 0; i < systems.size(); i++) {
            BaseSystem system = systems.get(i);
            // This index fixes processing order and is compared against earliest system indexes in
            // addEvent.
            system.setSystemIndex(i);
            systemsTemp.add(system);
            system.setSimulator(simulator);
            systemClassMapTemp.put(system.getClass(), system);

            // Set up the filtered event data shared by event systems with the same filter
            if (system instanceof EventSystem) {
                EventSystem eventSystem = (EventSystem) system;
                Filter filter = eventSystem.getFilter();
                FilteredEventDataBase filteredEventData = filterMapTemp.get(filter);
                if (filteredEventData == null) {
                    // The filter alone picks the store kind: single-processing or queued.
                    if (filter.isSingleProcessing())
                        filteredEventData = new SingleProcessingFilteredEventData<>(filter, simulator);
                    else
                        filteredEventData = new QueuedFilteredEventData<>(filter, simulator);
                    filterMapTemp.put(filter, filteredEventData);
                    SystemEventGenerator<?> eventGenerator = this.systemEventClassToGeneratorMap.get(filter.getEventClass());
                    // A store is only created for the first system with a given filter. The loop
                    // runs in ascending index order, and updateSystemIndex keeps only the first
                    // value, so the generator records the lowest-indexed event system for its
                    // event class.
                    eventGenerator.updateSystemIndex(i);
                    eventDataTemp.get(eventGenerator.getEventTypeIndex()).add(filteredEventData);
                }
                // Every event system with this filter joins the store, including those whose
                // filter matched an existing one.
                filteredEventData.systems.add(system);
                eventSystem.setFilteredEventData(filteredEventData);
            }
        }
        // Call all the systems initialize() methods
        for (BaseSystem system : systemsTemp) {
            // initialize runs only after every system has its index and simulator, and every event
            // system has its store.
            system.initialize();
        }

        // Freeze all variables so they don't get changed by mistake.
        this.systems = Collections.unmodifiableList(systemsTemp);
        this.systemClassMap = Collections.unmodifiableMap(systemClassMapTemp);
        this.filterMap = Collections.unmodifiableMap(filterMapTemp);
        this.eventData = Collections.unmodifiableList(eventDataTemp);
    }

    public <T extends SystemEvent> boolean addEvent(T event, int tick) {
        // Before any system runs the index is -1. Any type that has stores has an earliest index
        // of at least 0, so such events are never cross-tick.
        return addEvent(event, tick, this.currentProcessingSystemIndex);
    }

    public <T extends SystemEvent> boolean addEvent(T event, int tick, int processingSystemIndex) {
        SystemEventGenerator eventGenerator = event.getEventGenerator();
        // Indexed by the generator's event type index, so the event must already carry a generator
        // registered during setup.
        List<FilteredEventDataBase<?>> dataList = eventData.get(eventGenerator.getEventTypeIndex());

        if (event.getTarget() == null) {
            logger.warn("Event with null target: "+event);
            return false;
        }

        // A target that resolves to no object drops the event without a warning.
        UPObject object = TypeAccessHelper.getObject(event.getTarget(), simulator, false);
        if (object == null)
            return false;

        boolean addedAny = false;
        for (int i = 0, size = dataList.size(); i < size; i++) {
            FilteredEventDataBase data = dataList.get(i);
            if (data.filter.matches(object)) {
                boolean eventIsCrossTick = true;
                // Example: earliest consumer is system 3. Firing from system 1 gives false because
                // system 3 still runs this tick; firing from system 5 gives true.
                if (eventGenerator.getEarliestSystemIndex() > processingSystemIndex) {
                    eventIsCrossTick = false;
                }
                addedAny |= data.addEvent(tick, eventIsCrossTick, event);
            }
        }
        // The change recorder hears of the event only if at least one store accepted it.
        if (addedAny) {
            simulator.getChangeRecorder().onSystemEventFired(event,processingSystemIndex);
        }
        // Returns true whenever stores exist for this type, even if no filter matched or no store
        // accepted the event.
        return !dataList.isEmpty();
    }

    public void prepareProcessing() {
        resetProcessingIndex();
    }

    public void resetProcessingIndex() {
        this.currentProcessingSystemIndex = -1;
    }

    /**
     * Four full passes. Every system is set up before any beginTick, and every processSystem
     * finishes before any endTick.
     */
    public void processSystems(int tick) {
        // Prepare
        for(int i=0; i<systems.size(); i++) {
            BaseSystem system = systems.get(i);
            SystemCallHelper.setup(system, tick);
        }

        // Begin tick
        for(int i=0; i<systems.size(); i++) {
            BaseSystem system = systems.get(i);
            system.beginTick();
        }

        // Run systems
        for(int i=0; i<systems.size(); i++) {
            BaseSystem system = systems.get(i);
            // Set before processSystem, so events a system fires are compared against its own
            // index.
            currentProcessingSystemIndex = i;
            String systemProfile = "System: "+system.getSystemName();
            // Each system gets its own profiler section. An exception is logged and the loop goes
            // on with the next system.
            try (ProfilerAutoCloseable ignored = simulator.profiler().start(systemProfile)) {
                system.processSystem();
            } catch (Throwable ex) {
                logger.error("Exception while processing system "+system.getSystemName(), ex);
            }
        }

        // End tick
        for(int i=0; i<systems.size(); i++) {
            BaseSystem system = systems.get(i);
            system.endTick();
        }
    }

    public void reset(int tickFloor, boolean clearEntries) {
        // filterMap holds each store once, so each store is reset once even when many systems
        // share it.
        for (FilteredEventDataBase<?> filteredEventData : this.filterMap.values()) {
            filteredEventData.reset(tickFloor, clearEntries);
        }
    }

    public void moveEventsForward(int tick) {
        // Walks the stores by event type; these are the same stores as in filterMap.
        for (List<FilteredEventDataBase<?>> eventDatum : this.eventData) {
            for (FilteredEventDataBase<?> filter : eventDatum) {
                filter.moveCrossTickEventsForward(tick);
            }
        }
    }

    protected int getContextTick() {
        return simulator.getContext().getTick();
    }

    private void clear() {
        // Stores are cleared before systems.
        for (FilteredEventDataBase<?> filteredEventData : this.filterMap.values()) {
            filteredEventData.clear();
        }
        for (BaseSystem system : this.systems) {
            system.clear();
        }
    }

    public void restoreTo(int tick) {
        // Event stores are restored before systems.
        for (FilteredEventDataBase<?> filteredEventData : this.filterMap.values()) {
            filteredEventData.restoreTo(tick);
        }
        for (BaseSystem system : this.systems) {
            system.restoreTo(tick);
        }
    }

    public void incrementIndexFloor() {
        for (FilteredEventDataBase<?> filteredEventData : this.filterMap.values()) {
            filteredEventData.incrementIndexFloor();
        }
    }

    public void reprocessSystems(int tick) {
        // Repeats the same four passes; the processing index is not reset here.
        processSystems(tick);
    }

    public <S extends BaseSystem> S getSystem(Class<S> systemClass) {
        // The key is the exact runtime class, so an unregistered class, or a superclass of a
        // registered one, gives null.
        return (S)systemClassMap.get(systemClass);
    }

    public <T extends SystemEventGenerator> T getEventGenerator(Class<T> generatorClass) {
        return (T) systemEventGeneratorMap.get(generatorClass);
    }

    public <T extends SystemEvent> SystemEventGenerator<T> getEventGeneratorForEventClass(Class<T> eventClass) {
        return systemEventClassToGeneratorMap.get(eventClass);
    }

    public <T extends SystemEvent> SystemEventGenerator<T> getEventGeneratorForEventClass(int eventIndex) {
        // The argument is the event type index, which equals the generator's list position.
        return systemEventGenerators.get(eventIndex);
    }

    public SerializedDataMap serialize(int startTick, int tickDiff) {
        // Keyed by event type index. Each value lists the stores' data in eventData order, which
        // deserialize relies on.
        Map<Integer, SerializedDataList> map = new LinkedHashMap<>();
        for (int eventIndex = 0; eventIndex < eventData.size(); eventIndex++) {
            List<FilteredEventDataBase<?>> filters = eventData.get(eventIndex);
            Object[] filterData = new Object[filters.size()];
            for (int i = 0; i < filters.size(); i++) {
                FilteredEventDataBase<?> data = filters.get(i);
                filterData[i] = data.serialize(startTick, tickDiff);
            }
            map.put(eventIndex, SerializerFactory.createSerializedDataList(filterData));
        }
        return SerializerFactory.createSerializedDataMap(map);
    }

    public void deserialize(SerializedDataMap dataMap) {
        Map<Integer, SerializedDataList> map = dataMap.deserializeDataChecked(Integer.class, SerializedDataList.class);
        for (int eventIndex = 0; eventIndex < eventData.size(); eventIndex++) {
            List<FilteredEventDataBase<?>> filters = eventData.get(eventIndex);
            // Event types missing from the data are skipped and their stores are left as they are.
            SerializedDataList filterDataList = map.get(eventIndex);
            if (filterDataList != null) {
                Object[] filterData = filterDataList.deserializeConsistentData(SerializedDataList.class);
                // Entries are matched to stores by position, so store order must match the order
                // at serialization time.
                for (int i = 0; i < filters.size(); i++) {
                    FilteredEventDataBase<?> data = filters.get(i);
                    data.deserialize((SerializedDataList)filterData[i]);
                }
            }
        }
    }
}

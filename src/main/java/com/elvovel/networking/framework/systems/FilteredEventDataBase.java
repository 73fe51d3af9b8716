/*
 * Stores and delivers the events of one filter over a rolling window of ticks, in two tick-indexed
 * cyclic lists of per-tick buckets. Same-tick events are delivered on the tick they were added
 * under, and cross-tick events on the following tick. addEvent fills the buckets, and
 * processEventsForSystem snapshots them once per tick and runs a system over each event in the
 * target object's context. reset, clear and restoreTo rewind or wipe the lists and drop the cached
 * snapshots and add-bucket. Buckets pushed out by incrementIndexFloor have their events recycled
 * to their generators and are pooled for reuse; subclasses choose the bucket type.
 */
package com.elvovel.networking.framework.systems;

import com.elvovel.common.shared.log.Logger;
import com.elvovel.json.shared.serialization.SerializationException;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.systems.events.SystemEvent;
import com.elvovel.networking.framework.types.ObjectNotFoundException;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.utils.CyclicArrayMarchingList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class FilteredEventDataBase<T extends SystemEvent<T>>
{
    /**
     * Shared zero-length result for ticks with no bucket, so empty ticks allocate no array.
     */
    private static final Object[] emptyArray = new Object[0];

    /**
     * Last bucket written to, keyed by collectionToAddTick and collectionToAddIsCrossTick; a null
     * tick means nothing is cached.
     */
    private Collection<T> collectionToAdd;
    private boolean collectionToAddIsCrossTick;
    private Integer collectionToAddTick;
    /**
     * Snapshot of the cross-tick bucket for the tick before arrayToProcessTick; Integer.MIN_VALUE
     * in arrayToProcessTick means no snapshot is valid.
     */
    private Object[] crossTickArrayToProcess;
    /**
     * Reused across calls to remember which events were already delivered within one
     * processEventsForSystem call for single-processing filters.
     */
    private Set<T> currentProcessingSet;
    private Object[] sameTickArrayToProcess;
    private int arrayToProcessTick = Integer.MIN_VALUE;


    protected final List<EventSystem<T>> systems = new ArrayList<>();
    protected final Filter<T> filter;
    protected final Simulator simulator;
    private final CyclicArrayMarchingList<Collection<T>> sameTickEventList;
    private final CyclicArrayMarchingList<Collection<T>> crossTickEventList;
    /**
     * Pool of emptied buckets, taken from its end by generateCollection.
     */
    private final List<Collection<T>> recycledCollectionCache = new ArrayList<>();
    private final Logger logger = Logger.getLogger(getClass());

    FilteredEventDataBase(Filter<T> filter, Simulator simulator)
    {
        this.filter = filter;
        this.simulator = simulator;
        // Both windows start at the simulator's tick floor and span twice
        // FrameworkSettings.tickTimeout ticks.
        this.sameTickEventList = new CyclicArrayMarchingList<>( simulator.getTickFloor(), FrameworkSettings.tickTimeout * 2);
        this.crossTickEventList = new CyclicArrayMarchingList<>( simulator.getTickFloor(), FrameworkSettings.tickTimeout * 2);
    }

    public void reset( int tickFloor, boolean clearEntries) {
        this.sameTickEventList.reset( tickFloor, clearEntries);
        this.crossTickEventList.reset( tickFloor, clearEntries);
        // The lists may drop or replace buckets, so the snapshots and the cached add-bucket are
        // discarded to avoid reading or writing stale ones.
        this.crossTickArrayToProcess = null;
        this.sameTickArrayToProcess = null;
        this.arrayToProcessTick = Integer.MIN_VALUE;
        this.collectionToAdd = null;
        this.collectionToAddTick = null;
    }

    /**
     * Moves every cross-tick event stored at tick - 1 into the cross-tick bucket of tick, creating
     * that bucket if needed. For example, a call with 10 moves tick 9's events into tick 10's
     * bucket, which is then delivered when tick 11 is processed. The emptied source bucket stays
     * in place.
     */
    public void moveCrossTickEventsForward( int tick) {
        Collection<T> events = crossTickEventList.get( tick - 1);
        if (events == null) return;
        Collection<T> nextTickEvents = crossTickEventList.get( tick);
        if (nextTickEvents == null) {
            nextTickEvents = generateCollection();
            crossTickEventList.set( tick, nextTickEvents);
        }
        nextTickEvents.addAll(events);
        events.clear();
    }

    protected SerializedDataList serializeCollection( Collection<T> collection) {
        Object[] output;
        // Empty and missing buckets both serialize as null, and deserialize treats null as "clear
        // this tick".
        if (collection == null || collection.isEmpty()) {
            return null;
        }

        output = new Object[collection.size()];
        int i = 0;
        for(T element : collection) {
            output[i] = 
                SerializerFactory.serialize( element);
            i++;
        }
        return SerializerFactory.createSerializedDataList( output);
    }

    private SerializedDataList serialize( CyclicArrayMarchingList<Collection<T>> eventList, int startTick, int tickDiff) {
        // The array is sized to the whole list capacity, but only the first tickDiff slots are
        // filled. For example, startTick 100 and tickDiff 3 fill slots 0 to 2 with ticks 100 to
        // 102 and leave the rest null.
        Object[] output = new Object[eventList.getCapacity()];

        for( int i = 0; i < tickDiff; i++){
            output[i] = serializeCollection( eventList.get( i + startTick));
        }

        return SerializerFactory.createSerializedDataList( output);
    }

    public SerializedDataList serialize( int startTick, int tickDiff){
        // The order (universe start tick, same-tick data, cross-tick data) must match the order
        // read back in deserialize.
        return SerializerFactory.createSerializedDataList( simulator.getUniverseTick( startTick), serialize( sameTickEventList, startTick, tickDiff), serialize( crossTickEventList, startTick, tickDiff));
    }

    public void deserialize( SerializedDataList dataList){
        Object[] rawData = dataList
            .deserializeData( Long.class, SerializedDataList.class, SerializedDataList.class);

        // The universe tick is converted back to this side's local tick, so slot i lines up with
        // local tick startTick + i.
        int startTick = simulator.getLocalTick( (Long) rawData[0]);

        SerializedDataList sameEventData = (SerializedDataList) rawData[1];
        SerializedDataList crossEventData = (SerializedDataList) rawData[2];

        deserialize( sameTickEventList, startTick, sameEventData);
        deserialize( crossTickEventList, startTick, crossEventData);
    }

    /**
     * Existing buckets are cleared only when their slot is null; a non-null slot appends to
     * whatever the bucket already holds.
     */
    private void deserialize( CyclicArrayMarchingList<Collection<T>> eventList, int startTick, SerializedDataList eventListData) {
        Object[] listData = eventListData.deserializeConsistentData( SerializedDataList.class);
        Collection<T> collection;
        for(int i = 0; i < listData.length; i++) {
            SerializedDataList collectionData = (SerializedDataList) listData[i];
            int tick = i + startTick;
            
            // Slots map to increasing ticks, so once one is past the ceiling all later ones are
            // too.
            if (tick > eventList.getIndexCeiling()) break;
                
            collection = eventList.get( tick);
            if (collectionData == null && collection != null) {
                collection.clear();
            } else if (collectionData != null) {
                if (collection == null) {
                    collection = createCollection();
                    eventList.set( tick, collection);
                }

                Object[] events;

                try {
                    events = collectionData.deserializeConsistentData( filter.getEventClass());
                } catch ( SerializationException ex) {
                    logger.warn( "Error deserializing event-data", ex);
                    // A failed tick is logged and skipped, leaving its bucket as it was, and the
                    // remaining ticks are still read.
                    continue;
                }

                for(int eventIndex = 0; eventIndex < events.length; eventIndex++){
                    collection.add( (T) events[eventIndex]);
                }
            }

        }

    }


    /**
     * Snapshots are taken once per tick, so all systems sharing this data in a tick see the same
     * events. Events added to the tick's buckets after the snapshot are not delivered unless the
     * snapshot is discarded.
     */
    private void updateArraysToProcess( int tick) {
        if (this.arrayToProcessTick != Integer.MIN_VALUE && tick == arrayToProcessTick) return;
        this.sameTickArrayToProcess = getArray( sameTickEventList, tick);
        // Cross-tick events are read from the previous tick, so an event added as cross-tick under
        // tick 10 is delivered when tick 11 is processed.
        this.crossTickArrayToProcess = getArray( crossTickEventList, tick - 1);
        this.arrayToProcessTick = tick;
    }
    

    private Object[] getArray( CyclicArrayMarchingList<Collection<T>> list, int tick) {
        Collection<T> collection = list.get( tick);
        if (collection == null) {
            return emptyArray;
        }
        return collection.toArray();
    }
    

    private Collection<T> getCollectionToAdd(int tick, boolean eventIsCrossTick)
    {
        // Caches the last bucket used. clear, reset and restoreTo null it because they can replace
        // the buckets.
        if (collectionToAddTick == null || tick != collectionToAddTick || eventIsCrossTick != collectionToAddIsCrossTick) {
            if (eventIsCrossTick) {
                this.collectionToAdd = getOrGenerateCollection( crossTickEventList, tick);
            } else {
                this.collectionToAdd = getOrGenerateCollection( sameTickEventList, tick);
            }
            this.collectionToAddIsCrossTick = eventIsCrossTick;
            this.collectionToAddTick = tick;
        }
        return collectionToAdd;
    }


    /**
     * A missing bucket is created lazily, from the recycle pool when possible.
     */
    private Collection<T> getOrGenerateCollection(CyclicArrayMarchingList<Collection<T>> list, int tick) {
        Collection<T> collection = list.get(tick);
        if (collection == null) {
            collection = generateCollection();
            list.set( tick, collection);
        }
        return collection;
    }

    /**
     * The cross-tick events of tick - 1 are delivered first, then the same-tick events of tick.
     * With a single-processing filter, a same-tick event already delivered in this call is
     * skipped; the set is emptied at the end, so this check applies only within one call for one
     * system.
     */
    public void processEventsForSystem( int tick, EventSystem<T> system)
    {
        updateArraysToProcess( tick);
        boolean singleProcessing = filter.isSingleProcessing();

        if (singleProcessing){
            if (currentProcessingSet == null){
                this.currentProcessingSet = new LinkedHashSet<>();
            }
        }

        // Copied to a local so the loop keeps the array it started with even if a call made during
        // processing replaces the field.
        Object[] crossTickArrayToProcess = this.crossTickArrayToProcess;
        for(int i = 0; i < crossTickArrayToProcess.length; i++)
        {
            T event = (T)crossTickArrayToProcess[i];
            if (singleProcessing) {
                currentProcessingSet.add(event);
            }
            // we don't process events for non-simulating objects
            if (validateTarget(event, tick))
            {
                UPObjectReference targetRef = event.getTarget();
                try {
                    // system.target is assigned before processEvent so the system can use the
                    // resolved object while handling the event.
                    simulator.getContext().executeInSource(targetRef, targetRef, tick, false, (object) -> {
                        system.target = object;
                        system.processEvent(event);
                    });
                } catch (ObjectNotFoundException ex){
                }
            }
        }
        Object[] sameTickArrayToProcess = this.sameTickArrayToProcess;
        for(int i = 0; i < sameTickArrayToProcess.length; i++)
        {
            T event = (T)sameTickArrayToProcess[i];
            if (singleProcessing) {
                if (!currentProcessingSet.add(event)) continue;
            }
            // we don't process events for non-simulating objects
            if (validateTarget(event, tick))
            {
                UPObjectReference targetRef = event.getTarget();
                try {
                    simulator.getContext().executeInSource(targetRef, targetRef, tick, false, (object) -> {
                        system.target = object;
                        system.processEvent(event);
                    });
                } catch (ObjectNotFoundException ex){
                }
            }
        }
        if (currentProcessingSet != null){
            currentProcessingSet.clear();
        }
    }

    private boolean validateTarget( T event, int tick)
    {
        // The target reference is resolved through TypeAccessHelper, and isSimulating decides
        // whether that object counts as simulating at this tick.
        UPObject target = TypeAccessHelper.getObject( event.getTarget(), this.simulator, false);
        return TypeAccessHelper.isSimulating( target, tick);
    }

    public void clear() {
        this.crossTickArrayToProcess = null;
        this.sameTickArrayToProcess = null;
        this.arrayToProcessTick = Integer.MIN_VALUE;
        // Unlike reset, the floor is always the simulator's current tick floor, and entries are
        // always cleared.
        this.sameTickEventList.reset( simulator.getTickFloor(), true);
        this.crossTickEventList.reset( simulator.getTickFloor(), true);
        this.collectionToAdd = null;
        this.collectionToAddTick = null;
    }

    public void restoreTo( int rewindTick) {
        // Both lists are reverted to the tick before rewindTick, so that ticks from rewindTick
        // onward can be processed again.
        this.sameTickEventList.revertTo( rewindTick - 1);
        this.crossTickEventList.revertTo( rewindTick - 1);
        
        this.crossTickArrayToProcess = null;
        this.sameTickArrayToProcess = null;
        this.arrayToProcessTick = Integer.MIN_VALUE;
        this.collectionToAdd = null;
        this.collectionToAddTick = null;
    }

    /**
     * Each list returns the bucket that falls out of the window as its floor advances, and that
     * bucket is emptied and pooled.
     */
    public void incrementIndexFloor() {
        recycleCollection( sameTickEventList.incrementIndexFloor());
        recycleCollection( crossTickEventList.incrementIndexFloor());
    }

    private Collection<T> generateCollection() {
        if (!recycledCollectionCache.isEmpty()) {
            return recycledCollectionCache.remove( recycledCollectionCache.size() - 1);
        }
        return createCollection();
    }

    /**
     * The pool is capped at FrameworkSettings.tickTimeout buckets, and further emptied buckets are
     * not kept.
     */
    private void recycleCollection( Collection<T> collection) {
        if (collection == null) return;
        recycleCollectionContents( collection);
        if (recycledCollectionCache.size() < FrameworkSettings.tickTimeout) {
            recycledCollectionCache.add( collection);
        }
    }

    private void recycleCollectionContents( Collection<T> collection) {
        if (collection == null) return;
        for(T event : collection) {
            // Each event goes back to its own generator before the bucket is reused.
            event.getEventGenerator().recycleEvent( event);
        }
        collection.clear();
    }

    public boolean addEvent(int currentTick, boolean eventIsCrossTick, T newEvent)
    {
        // Returns the bucket's add result, which is false when a set-based bucket already holds an
        // equal event.
        return getCollectionToAdd( currentTick,eventIsCrossTick).add(newEvent);
    }

    public Filter<T> getFilter() {
        return this.filter;
    }

    protected abstract Collection<T> createCollection();

}

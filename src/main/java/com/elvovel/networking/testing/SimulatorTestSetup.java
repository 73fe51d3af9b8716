/*
 * Drives a baseline and a reprocessing simulator with the same scripted object constructs, events
 * and destructions, and compares them tick by tick. Before the run, the add methods file each
 * input under the tick the baseline sees it and, for the reprocessing side, under the tick it is
 * received. They also track which ticks no late input spans. runSimulation calls processTick for
 * each tick from 0 to the end tick. Each tick feeds that tick's packets to both simulators,
 * advances both, compares them on settled ticks and checks the baseline, failing the JUnit test as
 * soon as the shared reporter holds errors.
 */
package com.elvovel.networking.testing;

import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.Strings;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.ObjectConstructor;
import com.elvovel.networking.framework.communication.PacketHandler;
import com.elvovel.networking.framework.communication.packets.CreateObjectPacket;
import com.elvovel.networking.framework.communication.packets.EventPacket;
import com.elvovel.networking.framework.constructs.ObjectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.types.FrameworkDestructionCauses;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPObjectReference;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.Assert;

/**
 * Used by tests of the Simulator class to set up reference scenarios and run assertions based on them.
 */
public class SimulatorTestSetup {

    /**
     * Keyed by the tick the event belongs to; processTick only looks up exact ticks.
     */
    private final Map<Integer, List<EventPacketTestEntry<?>>> baselineEvents = new TreeMap<>();
    // NOTE: The same event may be received by the reprocessing simulator on a different tick than the one it belongs to.
    //   In order to handle that, this map marks events using the "received" tick rather than the actual tick
    private final Map<Integer, List<EventPacketTestEntry<?>>> reprocessingEvents = new TreeMap<>();

    /**
     * Destructions have no received tick, so both simulators destroy the same references on the
     * same tick, and they never affect which ticks are comparable.
     */
    private final Map<Integer, List<UPObjectReference>> objectsToDestroy = new TreeMap<>();

    /**
     * Keyed by actual tick, while the reprocessing map below is keyed by received tick; both hold
     * the same entry objects.
     */
    private final Map<Integer, List<ObjectPacketTestEntry>> baselineObjectConstructs = new TreeMap<>();
    private final Map<Integer, List<ObjectPacketTestEntry>> reprocessingObjectConstructs = new TreeMap<>();
    /**
     * Identity keys give each added entry its own fallback uid, even if two entries would compare
     * equal.
     */
    private final Map<ObjectPacketTestEntry, String> constructFallbackUids = new IdentityHashMap<>();

    private final List<SimulationComparator> comparators = new ArrayList<>();
    private final List<SimulationStateChecker> stateCheckers = new ArrayList<>();

    /**
     * Ticks up to lastAffectedTick that lie inside no actual-to-received interval; comparisons run
     * on these and on every tick after lastAffectedTick.
     */
    private final Set<Integer> comparableEventTicks = new LinkedHashSet<>();
    /**
     * Passed to comparators as the tick of the previous comparison; starts at 0 even before any
     * comparison.
     */
    private int lastComparisonTick = 0;
    /**
     * Highest actual or received tick of any construct or event so far; -1 means none has been
     * added.
     */
    private int lastAffectedTick = -1;

    /**
     * Counts up once per added event, giving each event a unique index in add order.
     */
    private int thrownEventIndex = 0;

    /**
     * Set by runSimulation and never cleared, so edits stay blocked after the first run.
     */
    private boolean simulationStarted = false;

    private boolean stopRequested = false;

    private final Simulator baselineSimulator;
    private final Simulator reprocessingSimulator;
    private final TestPacketHandler baselinePacketHandler;
    private final TestPacketHandler reprocessingPacketHandler;
    /**
     * Taken from the baseline simulator but used to build create packets for both simulators.
     */
    private final ObjectConstructor objectConstructor;
    private final SimulationTestReporter reporter;


    public SimulatorTestSetup(Simulator baselineSimulator, Simulator reprocessingSimulator, MessageReporter reporter) {

        this.baselineSimulator = baselineSimulator;
        this.reprocessingSimulator = reprocessingSimulator;

        this.baselinePacketHandler = new TestPacketHandler(baselineSimulator);
        this.reprocessingPacketHandler = new TestPacketHandler(reprocessingSimulator);

        this.objectConstructor = baselineSimulator.getObjectConstructor();

        // Wraps the given MessageReporter; comparators and checkers report into it, and its
        // hasErrors drives the assertions in processTick.
        this.reporter = new SimulationTestReporter(this, reporter);


        // Add a default rough comparator
        addComparator(new RoughSimulationComparator());

    }


    public Simulator getBaselineSimulator() {
        return baselineSimulator;
    }
    public Simulator getReprocessingSimulator() {
        return reprocessingSimulator;
    }

    /**
     * Adds a simulation comparator to the setup. A rough comparator is always registered by default; this lets
     * you add additional checks on top of that.
     */
    public void addComparator(SimulationComparator comparator) {
        // Comparators are run in the order they were added, after the default rough comparator.
        checkEditAllowed();
        comparators.add(Dev.checkNotNull(comparator));
    }

    /**
     * Adds a simulation state checker to the setup, which allows you to assert various conditions on a baseline simulator
     * as the test is running.
     */
    public void addStateChecker(SimulationStateChecker stateChecker) {
        checkEditAllowed();
        stateCheckers.add(Dev.checkNotNull(stateChecker));
    }

    private void checkEditAllowed() {
        Dev.check(!simulationStarted, "Can't edit test setup once simulation has started");
    }

    /**
     * Adds a construct to be spawned into the test case. actualTick is the tick on which the construct is spawned
     * in the baseline simulation, receivedTick is the tick on which the reprocessing simulator receives it.
     */
    public void addConstruct(int actualTick, int receivedTick, SimpleObjectConstruct construct) {
        checkEditAllowed();

        Dev.checkNotNull(construct);
        ObjectPacketTestEntry entry = new ObjectPacketTestEntry(actualTick, construct);
        // The uid is "Object_" plus the number of constructs added so far, e.g. the third
        // construct gets "Object_2". It is assigned even when the construct has its own uid.
        constructFallbackUids.put(entry, "Object_" + constructFallbackUids.size());
        addToObjectConstructMap(actualTick, baselineObjectConstructs, entry);
        // The same entry object goes into both maps, so the identity lookup for the fallback uid
        // works for either simulator.
        addToObjectConstructMap(receivedTick, reprocessingObjectConstructs, entry);

        updateComparableTicks(actualTick, receivedTick);
    }

    public void addEventPacket(int actualTick, int receivedTick, EventPacketTestEntry eventPacket) {
        checkEditAllowed();

        // The index is written into the caller's entry here, so the event order string follows the
        // order events were added.
        eventPacket.setIndex(thrownEventIndex++);

        addToEventMap(actualTick, baselineEvents, eventPacket);
        addToEventMap(receivedTick, reprocessingEvents, eventPacket);

        updateComparableTicks(actualTick, receivedTick);
    }
    /**
     * Does not update comparable ticks or lastAffectedTick, so a destruction after the last
     * construct or event does not delay comparisons.
     */
    public void addDestructionEvent(int tick, UPObjectReference objectRef) {
        checkEditAllowed();

        List<UPObjectReference> list = objectsToDestroy.get(tick);
        if (list == null) {
            list = new ArrayList<>();
            objectsToDestroy.put(tick, list);
        }

        list.add(objectRef);

    }

    private void addToObjectConstructMap(int receivedTick, Map<Integer, List<ObjectPacketTestEntry>> map,
                                         ObjectPacketTestEntry objectConstruct) {
        List<ObjectPacketTestEntry> list = map.get(receivedTick);
        if (list == null) {
            list = new ArrayList<>();
            map.put(receivedTick, list);
        }

        list.add(objectConstruct);
    }

    private void addToEventMap(int receivedTick, Map<Integer, List<EventPacketTestEntry<?>>> map,
                               EventPacketTestEntry<?> thrownEvent) {
        List<EventPacketTestEntry<?>> list = map.get(receivedTick);
        if (list == null) {
            list = new ArrayList<>();
            map.put(receivedTick, list);
        }

        list.add(thrownEvent);
    }

    /**
     * Example from an empty setup: addConstruct(5, 8) adds ticks 0..8, sets lastAffectedTick to 8,
     * then removes 5..8, leaving {0,1,2,3,4}. A later event at (3, 3) removes 3, leaving
     * {0,1,2,4}. Removed ticks are never re-added, and only ticks beyond lastAffectedTick are ever
     * added.
     */
    private void updateComparableTicks(int actualTick, int receivedTick) {
        int minTick = Math.min(actualTick, receivedTick);
        int maxTick = Math.max(actualTick, receivedTick);

        if (maxTick > lastAffectedTick) {
            for (int t = (lastAffectedTick + 1); t <= maxTick; t++) {
                comparableEventTicks.add(t);
            }

            // Extend
            lastAffectedTick = maxTick;
        }

        // Remove comparables within interval
        for (int t = minTick; t <= maxTick; t++) {
            // The int is boxed, so this removes the tick value itself, not an element at an index.
            comparableEventTicks.remove(t);
        }
    }

    /**
     * All entries for the tick are turned into packets first, and only then are all of them
     * queued, each with this simulator's packet handler.
     */
    private void createObjects(int tick, Map<Integer, List<ObjectPacketTestEntry>> map, Simulator simulator,
                               PacketHandler packetHandler) {
        List<ObjectPacketTestEntry> objectPacketEntries = map.get(tick);
        if (objectPacketEntries == null) return;

        List<CreateObjectPacket> createObjectPackets = new ArrayList<>();
        for (int i = 0; i < objectPacketEntries.size(); i++) {
            ObjectPacketTestEntry objectPacketEntry = objectPacketEntries.get(i);
            ObjectConstruct construct = objectPacketEntry.objectConstruct;
            // The fallback uid is assigned once per construct in addConstruct, so both simulators
            // use the same one.
            String uid = Strings.isNotEmpty(construct.getUid()) ? construct.getUid() : constructFallbackUids.get(objectPacketEntry);
            // The entry's actual tick is used even on the reprocessing side, so a late-received
            // construct still belongs to its original tick.
            objectConstructor.constructObjectAsPacket(objectPacketEntry.actualTick, null,
                    construct, uid, createObjectPackets);
        }

        for (CreateObjectPacket packet : createObjectPackets) {
            packet.setSimulatedOnClient(true);
            packet.setPacketHandler(packetHandler);

            simulator.addTimelinedPacket(packet);
        }
    }

    /**
     * Sets received tick to the tick being processed and the packet's tick to the event's own
     * tick; on the baseline the two are equal because that map is keyed by actual tick.
     */
    private void createEvents(int tick, Map<Integer, List<EventPacketTestEntry<?>>> map, Simulator simulator,
                               PacketHandler packetHandler) {
        List<EventPacketTestEntry<?>> events = map.get(tick);
        if (events == null) return;

        for (EventPacketTestEntry<?> event : events) {
            EventPacket packet = new EventPacket();
            packet.setEventType(event.eventType);
            packet.setReceivedTick(tick);
            packet.setTick(event.tick);
            packet.setSource(event.source);
            packet.setTarget(event.target);
            packet.setArguments(SerializerFactory.createSerializedDataList(event.args));
            // Example: target uid "Object_0" with event index 7 gives "Object_0-" followed by "7"
            // padded by UPUtils.padStringTo8.
            packet.setOrderString(event.target.getUid() + "-" + UPUtils.padStringTo8("" + event.getIndex()));
            packet.setSyncIndex(0);
            packet.setStartRunningEvent(event.startRunningEvent);

            packet.setPacketHandler(packetHandler);

            simulator.addTimelinedPacket(packet);
        }
    }

    /**
     * Each listed object destroys itself with cause UNKNOWN, run through executeInSource with the
     * reference as both source and target at this tick.
     */
    private void destroyObjects(int tick, Simulator simulator) {
        List<UPObjectReference> objects = objectsToDestroy.get(tick);
        if (objects == null) return;

        for (UPObjectReference obj : objects) {
            simulator.getContext().executeInSource(obj, obj, tick, false, object -> {
                object.getCoreAspect().destroySelf(FrameworkDestructionCauses.UNKNOWN);
            });
        }
    }

    /**
     * Inputs for the tick are queued before doTick so both simulators run the tick with them.
     * Comparison and checks come after both have advanced.
     */
    private void processTick(int tick, boolean lastTick) {

        // Progress is logged every 100 ticks, starting with tick 0.
        if (tick % 100 == 0) reporter.info("Processing tick " + tick);

        // Issue all construct spawns and event packets
        createObjects(tick, baselineObjectConstructs, baselineSimulator, baselinePacketHandler);
        createObjects(tick, reprocessingObjectConstructs, reprocessingSimulator, reprocessingPacketHandler);
        createEvents(tick, baselineEvents, baselineSimulator, baselinePacketHandler);
        createEvents(tick, reprocessingEvents, reprocessingSimulator, reprocessingPacketHandler);
        destroyObjects(tick, baselineSimulator);
        destroyObjects(tick, reprocessingSimulator);

        // Do the next tick
        baselineSimulator.doTick();
        reprocessingSimulator.doTick();


        // Perform comparisons
        if (comparableEventTicks.contains(tick) || tick > lastAffectedTick) {

            for (SimulationComparator comparator : comparators) {
                comparator.compare(reporter, tick, lastComparisonTick, baselineSimulator, reprocessingSimulator, lastTick);

                // Asserted after each comparator, so later comparators do not run once errors are
                // reported.
                Assert.assertFalse("Simulation comparison error(s) reported - see above", reporter.hasErrors());
            }

            lastComparisonTick = tick;
        }

        // Perform state checks
        for (SimulationStateChecker stateChecker : stateCheckers) {
            // Checkers see only the baseline simulator and run on every tick, comparable or not.
            stateChecker.check(reporter, tick, baselineSimulator, lastTick);
            Assert.assertFalse("Simulation state error(s) reported - see above", reporter.hasErrors());
        }

    }

    /**
     * An end tick below lastAffectedTick is rejected, because inputs filed under later ticks would
     * never be issued. Each run starts again at tick 0.
     */
    public void runSimulation(int endTick) {
        if (endTick < lastAffectedTick) throw new IllegalStateException("Simulation requested until tick " + endTick +
                ", but last affected tick is greater: " + lastAffectedTick);

        reporter.info("Running simulation until tick " + endTick + "...");

        simulationStarted = true;
        stopRequested = false;

        for (int tick = 0; tick <= endTick; tick++) {

            processTick(tick, tick == endTick);

            // Checked only after processTick returns, so the comparisons and checks of the
            // stopping tick still run.
            if (stopRequested) {
                reporter.info("Simulation stopped, test case accepted");
                break;
            }
        }

        // When state checkers are registered, reaching the end tick without a stop request is
        // reported as an error; without checkers, reaching the end is accepted.
        if (!stopRequested) {
            if (!stateCheckers.isEmpty()) {
                reporter.error("Simulation reached the tick maximum without hitting a success scenario");
            }
        }

    }


    /**
     * Only sets a flag; runSimulation reads it after the current tick has finished.
     */
    public void stopSimulationOnSuccess() {
        this.stopRequested = true;
    }

    public boolean simulationStarted() {
        return simulationStarted;
    }
}

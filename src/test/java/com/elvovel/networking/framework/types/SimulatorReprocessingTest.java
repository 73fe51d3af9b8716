package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.reflection.SimpleInstantiationHelper;
import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.testing.SimulatorTestHarness;
import com.elvovel.networking.testing.SimulatorTestSetup;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A moving object reaches the reprocessing simulator four ticks late: that simulator rolls back to
 * the tick the object belongs to and reprocesses up to its present, and must then agree with the
 * baseline (the harness compares both on every tick after the late arrival).
 */
public class SimulatorReprocessingTest {

    private static final UPObjectReference MOVER = new UPObjectReference("Mover");

    private final SimulatorTestHarness harness = new SensorSimulatorTestHarness();

    @BeforeClass
    public static void initialize() {
        // What the platform's start does, so that generated classes are found by name
        SimpleInstantiationHelper.initialize();
    }

    private static SimpleObjectConstruct mover() {
        SimpleObjectConstruct construct = new SimpleObjectConstruct(
                new SimpleAspectConstruct<>(UPPhysicalCoreAspect.class, new ConstructFields()
                        .simpleField("FIELD_Velocity", new UPVector(40, 10))
                        .simpleField("FIELD_Drag", 0f)));
        construct.setUid(MOVER.getUid());
        return construct;
    }

    private static SimpleObjectConstruct unnamedMover() {
        return new SimpleObjectConstruct(new SimpleAspectConstruct<>(UPPhysicalCoreAspect.class, new ConstructFields()
                .simpleField("FIELD_Velocity", new UPVector(40, 10))));
    }

    private static UPVector location(Simulator simulator) {
        UPObject object = TypeAccessHelper.getObject(MOVER, simulator, false);
        if (object == null) return null;
        return simulator.getContext().executeInSource(object, object, simulator.getCurrentTick(), true, (UPObject o) -> o.getCoreAspect().getLocation());
    }

    @Test
    public void lateObjectIsRolledBackAndReprocessedToTheBaselineState() {
        SimulatorTestSetup setup = harness.createTestSetup();
        setup.addConstruct(2, 6, mover());

        List<UPVector> baselineTrack = new ArrayList<>();
        setup.addStateChecker((reporter, tick, simulator, lastTick) -> {
            if (tick >= 3) baselineTrack.add(location(simulator));
            if (lastTick) setup.stopSimulationOnSuccess();
        });
        setup.runSimulation(20);

        // The location field changed on every tick of the baseline (ticks 3 to 20)...
        assertEquals(18, baselineTrack.size());
        for (int i = 1; i < baselineTrack.size(); i++) {
            assertTrue("moved on tick " + (i + 3), baselineTrack.get(i).x > baselineTrack.get(i - 1).x);
        }
        // ...and the reprocessing simulator, which saw the object only at tick 6, ends in the same place
        UPVector baseline = location(setup.getBaselineSimulator());
        UPVector reprocessed = location(setup.getReprocessingSimulator());
        assertNotNull(reprocessed);
        assertEquals(baseline.x, reprocessed.x, 0f);
        assertEquals(baseline.y, reprocessed.y, 0f);
    }

    @Test
    public void constructsWithoutUidGetOneUidEachInBothSimulators() {
        SimulatorTestSetup setup = harness.createTestSetup();
        setup.addConstruct(2, 6, unnamedMover());
        setup.addConstruct(3, 3, unnamedMover());
        setup.runSimulation(10);

        Set<String> baselineUids = setup.getBaselineSimulator().getObjects().keySet();
        assertTrue(baselineUids.containsAll(Arrays.asList("Object_0", "Object_1")));
        assertEquals(baselineUids, setup.getReprocessingSimulator().getObjects().keySet());
    }
}

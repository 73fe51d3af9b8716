/*
 * Checks how often a statically subscribed handler runs. CountingAspect subscribes its collect
 * method to the core aspect's collect-info event and counts the calls, and an anonymous
 * AspectMetaClass is registered so the simulator can build it. A construct with the physical core
 * aspect plus CountingAspect is added under the COUNTER uid. On the first tick the object exists,
 * the state checker fires the event once in the object's context and records how much the count
 * rose. The test expects one record, equal to 1.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.reflection.SimpleInstantiationHelper;
import com.elvovel.networking.framework.InspectionInfoCollector;
import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.reflection.AspectMetaClass;
import com.elvovel.networking.framework.reflection.AspectReflectionManager;
import com.elvovel.networking.testing.SimulatorTestHarness;
import com.elvovel.networking.testing.SimulatorTestSetup;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * A static subscription made with a method reference (a one-shot handler) is in place once after the
 * simulator has constructed and activated the object, so the handler runs once per event.
 */
public class StaticSubscriptionTest {

    private static final UPObjectReference COUNTER = new UPObjectReference("Counter");

    /** Subscribes statically with a method reference and counts the calls. */
    public static class CountingAspect extends UPAspect<CountingAspect> {
        /**
         * Raised by collect; read before and after each fire to get the calls made for that one
         * event.
         */
        int calls;

        public CountingAspect(Simulator simulator) {
            super(simulator);
        }

        @Override
        protected void subscribeStaticEventHandlers() {
            // Keeps the superclass's static subscriptions before adding this one.
            super.subscribeStaticEventHandlers();
            subscribeStatic(UPCoreAspect.EVENTTYPE_CollectInfoMap, this::collect);
        }

        private void collect(InspectionInfoCollector collector) {
            calls++;
        }

        void fireCollect() {
            // Fires with a null collector; collect ignores its argument, so the count does not
            // need one.
            fireEvent(UPCoreAspect.EVENTTYPE_CollectInfoMap, null);
        }
    }

    private final SimulatorTestHarness harness = new SensorSimulatorTestHarness();

    @Test
    public void methodReferenceHandlerRunsOncePerEventAfterConstructionAndActivation() {
        SimpleInstantiationHelper.initialize();
        SimulatorTestSetup setup = harness.createTestSetup();
        // Registered after the framework's own metadata, which holds its superclass
        AspectReflectionManager.INSTANCE.registerHandler(() -> Collections.singletonList(
                new AspectMetaClass<CountingAspect>(CountingAspect.class, new ArrayList<>(), "", new LinkedHashMap<>(), false,
                        new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>()) {
                    @Override
                    public CountingAspect newInstance(Simulator simulator) {
                        return new CountingAspect(simulator);
                    }
                }));
        SimpleObjectConstruct construct = new SimpleObjectConstruct(
                new SimpleAspectConstruct<>(UPPhysicalCoreAspect.class, new ConstructFields()),
                new SimpleAspectConstruct<>(CountingAspect.class, new ConstructFields()));
        construct.setUid(COUNTER.getUid());
        setup.addConstruct(2, 2, construct);

        List<Integer> callsPerEvent = new ArrayList<>();
        setup.addStateChecker((reporter, tick, simulator, lastTick) -> {
            UPObject object = TypeAccessHelper.getObject(COUNTER, simulator, false);
            // Skips ticks before the object has been constructed.
            if (object == null) return;
            simulator.getContext().executeInSource(object, object, simulator.getCurrentTick(), true, (UPObject o) -> {
                CountingAspect aspect = o.getAspect(CountingAspect.class);
                int before = aspect.calls;
                aspect.fireCollect();
                // The rise in calls across one fire: 1 if the handler is in place once, 2 if it
                // were subscribed twice.
                callsPerEvent.add(aspect.calls - before);
            });
            // Stops after the first tick with the object, so callsPerEvent holds a single entry.
            setup.stopSimulationOnSuccess();
        });
        setup.runSimulation(10);

        assertEquals(Collections.singletonList(1), callsPerEvent);
    }
}

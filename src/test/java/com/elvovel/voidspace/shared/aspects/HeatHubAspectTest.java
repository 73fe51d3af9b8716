/*
 * Checks, in the running simulator, how a heat hub's reported level follows the heat its agent
 * puts into a store of 100, and what connecting a second store does to it. startNetwork builds
 * both objects as creation packets and starts one scene from them. heatPerSecond then changes the
 * agent's delta inside the hub's source context, and ticks advances the simulation. Every
 * assertion reads the hub's aspect after the ticks or calls that should have changed it.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.communication.packets.CreateObjectPacket;
import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.SimulatorTestSupport;
import com.elvovel.voidspace.shared.VoidspaceClassInitializer;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.aspects.HeatHubAspect.HeatLevel;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** A heat network (a hub, a store of 100 and an agent whose heat flow the test sets) in the game's own simulator. */
public class HeatHubAspectTest {

    /**
     * JUnit applies this rule once around the whole class, before the first test and after the
     * last.
     */
    @ClassRule
    public static final TestRule serverSide = SimulatorTestSupport.serverSide();

    private VoidspaceSimulator simulator;

    /** The network "hub" and, outside it, a second store of 100, "store". */
    private void startNetwork() throws Exception {
        // Each test calls startNetwork, so each test gets a new simulator instead of sharing one.
        simulator = new VoidspaceSimulator(null, new VoidspaceClassInitializer(false));
        SimulatorTestSupport.prepare(simulator);
        // Both constructs append their creation packets to this one list, which startScene then
        // receives whole.
        List<CreateObjectPacket> packets = new ArrayList<>();
        simulator.getObjectConstructor().constructObjectAsPacket(0, null, new SimpleObjectConstruct(
                new SimpleAspectConstruct<>(UPPhysicalCoreAspect.class),
                new SimpleAspectConstruct<>(HeatHubAspect.class),
                new SimpleAspectConstruct<>(HeatCapacitorAspect.class, new ConstructFields().simpleField("FIELD_ThermalCapacity", 100f)),
                new SimpleAspectConstruct<>(DynamicHeatAgentAspect.class)), "hub", packets);
        // This object has only a core and a capacitor, with no hub or agent, so it stays apart
        // until the second test connects it to the hub through its LINK_Hub.
        simulator.getObjectConstructor().constructObjectAsPacket(0, null, new SimpleObjectConstruct(
                new SimpleAspectConstruct<>(UPPhysicalCoreAspect.class),
                new SimpleAspectConstruct<>(HeatCapacitorAspect.class, new ConstructFields().simpleField("FIELD_ThermalCapacity", 100f))), "store", packets);
        SimulatorTestSupport.startScene(simulator, packets);
        // Two ticks run before a test changes anything, so a test's first call acts on a scene
        // that has already ticked.
        ticks(2);
    }

    private void ticks(int count) {
        for (int i = 0; i < count; i++)
            simulator.doTick();
    }

    /** Sets the agent's heat flow, in heat per second. */
    private void heatPerSecond(float delta) {
        UPObject hub = simulator.getObjectById("hub");
        // The delta is set through executeInSource, with the hub as both source and object at the
        // current tick, and it acts on the ticks that follow.
        simulator.getContext().executeInSource(hub, hub, simulator.getCurrentTick(), false,
                (UPObject object) -> object.getAspect(DynamicHeatAgentAspect.class).setThermalDelta(delta));
    }

    private HeatHubAspect hub() {
        return simulator.getObjectById("hub").getAspect(HeatHubAspect.class);
    }

    @Test
    public void aFullNetworkThatTurnsToCoolingCoolsDown() throws Exception {
        startNetwork();
        // 100 a tick (at 50 ticks a second) fills the store of 100
        heatPerSecond(5000f);
        // 30 ticks at 100 a tick put 3000 into room for 100, which is far more than enough to fill
        // it, so the level must read CHARCOAL by now.
        ticks(30);
        assertEquals(HeatLevel.CHARCOAL, hub().getHeatLevel());

        // 1 a tick empties it in 100 ticks
        heatPerSecond(-50f);
        // 150 ticks leave a margin of 50 over the 100 needed to empty the store at 1 a tick.
        ticks(150);
        assertEquals(HeatLevel.RAW, hub().getHeatLevel());
    }

    @Test
    public void aStoreJoiningAFullNetworkAddsItsRoomButNoHeat() throws Exception {
        startNetwork();
        heatPerSecond(5000f);
        // 80 ticks at 100 a tick fill the hub's own store of 100 well before the second store
        // joins.
        ticks(80);

        // The network holds 100 in 200 after the second store joins: half full
        UPObject hub = simulator.getObjectById("hub");
        UPObject store = simulator.getObjectById("store");
        // The call runs in the hub's source context with the store capacitor's LINK_Hub reference.
        // No tick runs before the assertions, so the new balance is already in place when the call
        // returns.
        simulator.getContext().executeInSource(hub, hub, simulator.getCurrentTick(), false,
                (UPObject object) -> object.getAspect(HeatHubAspect.class).connectAdapter(store.getAspect(HeatCapacitorAspect.class).LINK_Hub.getReference()));
        // The balance stays at exactly 100, the heat held before the join, which shows the joining
        // store added no heat of its own.
        assertEquals(100f, hub().getLastUpdateBalance(), 0f);
        assertEquals(HeatLevel.MEDIUM, hub().getHeatLevel());
    }
}

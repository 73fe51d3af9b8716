package com.elvovel.voidspace.client;

import com.badlogic.gdx.files.FileHandle;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.aspects.SpriteEffect;
import com.elvovel.networking.framework.aspects.StackableBaseAspect;
import com.elvovel.networking.framework.communication.packets.CreateObjectPacket;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.voidspace.nogwt.NonGwtInitializer;
import com.elvovel.voidspace.shared.SimulatorTestSupport;
import com.elvovel.voidspace.shared.VoidspaceClassInitializer;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.aspects.AIControllerAspect;
import com.elvovel.voidspace.shared.aspects.EngineSlotAspect;
import com.elvovel.voidspace.shared.aspects.WeaponSlotAspect;
import com.elvovel.vsdata.shared.objects.UPGameObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * exportConstruct.json feeds the single-player construct database: attack waves spawn its
 * "Infected Ship (class 1b)" and `make` spawns its items. Both must build the way those callers
 * build them (game object, construct, create packets, simulator).
 */
public class ExportConstructAssetTest {

    @BeforeClass
    public static void initialize() {
        NonGwtInitializer.initialize();
        // Simulated as the game's logic only: no graphic components, whatever other tests left in Gdx.app
        UPUtils.setRuntimeSide(false);
    }

    @AfterClass
    public static void reset() {
        UPUtils.setRuntimeSide(null);
    }

    @Test
    public void attackWaveShipAndMakeItemBuildFromTheAsset() throws Exception {
        VoidspaceSimulator simulator = new VoidspaceSimulator(null, new VoidspaceClassInitializer(false));
        SimulatorTestSupport.prepare(simulator);

        SingleplayerConstructDatabase database = new SingleplayerConstructDatabase(simulator);
        database.load(new FileHandle("src/main/assets/exportConstruct.json"));
        List<CreateObjectPacket> packets = new ArrayList<>();
        // As TDObjectSpawner builds a wave's enemy
        simulator.getObjectConstructor().constructObjectAsPacket(0, null,
                database.getGameObjectTransformer().gameObjectToConstruct(database.get("Infected Ship (class 1b)")), "td-0", packets);
        // As the make command builds "make copper 5"
        UPGameObject ore = database.get("Copper Ore");
        ore.setProperty("FIELD_Location", new UPVector(500, 0));
        ore.setQuantity(5L);
        String[] oreUid = new String[1];
        packets.addAll(database.getGameObjectTransformer().gameObjectToCreateObjectPacketSaveId(ore, "commandServer", 0, oreUid));
        SimulatorTestSupport.startScene(simulator, packets);
        for (int i = 0; i < 20; i++)
            simulator.doTick();

        // Every object of both trees is there: the ship with its engine, gun (and its shot), generator and battery
        assertEquals(packets.size(), simulator.getObjects().size());
        UPObject ship = simulator.getObjectById("td-0");
        assertNotNull(ship);
        simulator.getContext().executeInSource(ship, ship, simulator.getCurrentTick(), true, (UPObject s) -> {
            assertEquals(SpriteEffect.INFECTED, s.getAspect(SpriteAspect.class).getSpriteEffect());
            assertTrue(s.getAspect(AIControllerAspect.class).isActive());
            assertNotNull(s.getAspect(EngineSlotAspect.class).getItem(0));
            assertNotNull(s.getAspect(WeaponSlotAspect.class).getItem(0));
        });
        UPObject spawned = simulator.getObjectById(oreUid[0]);
        simulator.getContext().executeInSource(spawned, spawned, simulator.getCurrentTick(), true, (UPObject o) ->
                assertEquals(5, o.getAspectForSuperclass(StackableBaseAspect.class).getQuantity()));
    }
}

/*
 * Builds a test world. generateWorldObjects lays out a horizontal row of one hundred identical
 * physical objects with sprites, turns each into a create-object packet through the inherited
 * constructAsPacket, and passes the whole list to the success callback in a single call. Ship
 * creation for characters reuses the superclass path after switching off wormhole spawning on the
 * supplied spawn config. The nested construct fixes the physical and sprite fields each test
 * object starts with.
 */
package com.elvovel.voidspace.shared;

import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.communication.PacketHandler;
import com.elvovel.networking.framework.communication.packets.CreateObjectPacket;
import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.gui.layers.GameLayer;

import java.util.ArrayList;
import java.util.List;

public class TestWorldGenerator extends SimpleRandomWorldGenerator {

    public static final String CONFIG_NAME = "test";

    public TestWorldGenerator(VoidspaceSimulator simulator, PacketHandler packetHandler, String gameInstanceUid,
                              InstanceConfig instanceConfig, long worldSeed) {
        super(simulator, packetHandler, gameInstanceUid, instanceConfig, worldSeed);
    }

    @Override
    public void generateWorldObjects(GameConfig gameConfig, Callable1Args<List<CreateObjectPacket>> successCallback, Callable1Args<Exception> errorHandler) {
        int width = gameConfig.getGamefieldWidth();
        // xStart centres the row on zero and xStep splits the width into 100 integer slots. For
        // width 10000 the objects sit at x = -5000, -4900, … 4900. A width under 100 gives xStep
        // 0, which stacks every object at xStart.
        int xStart = -width / 2;
        int xStep = width / 100;
        List<CreateObjectPacket> createObjectPackets = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            // A row of test objects spread across the field, all moving with the same momentum
            TestConstruct construct = new TestConstruct(
                    new UPVector(i * xStep + xStart, 0f),
                    -90f,
                    new UPVector(20f, 0f)
                    );
            // Each object gets a distinct id from its index, "test-0" to "test-99", and
            // constructAsPacket appends its packet to the shared list.
            constructAsPacket(construct, "test-" + i, createObjectPackets);
        }

        // The callback fires once, only after all 100 packets are in the list.
        successCallback.call(createObjectPackets);
    }

    @Override
    public void createNewShipForCharacter(SpawnConfig spawnConfig,
                                          Callable1Args<List<CreateObjectPacket>> onDone,
                                          Callable1Args<Exception> errorHandler) {

        // Ships in this world never spawn with a wormhole
        spawnConfig.setSpawnWithWormhole(false);

        // The superclass reads the mutated spawnConfig, so the flag has to be set before this
        // call.
        super.createNewShipForCharacter(spawnConfig, onDone, errorHandler);
    }

    /**
     * All test objects share zero drag, zero rotation drag, a mass of 1 and the same sprite; only
     * location, rotation and momentum come from the caller.
     */
    private static class TestConstruct extends SimpleObjectConstruct {
        public TestConstruct(UPVector location, float rotation, UPVector momentum) {
            aspectConstructs.add(new SimpleAspectConstruct<>(UPPhysicalCoreAspect.class, new ConstructFields()
                    .simpleField("FIELD_Location", location)
                    .simpleField("FIELD_Rotation", rotation)
                    .simpleField("FIELD_Momentum", momentum)
                    .simpleField("FIELD_Drag", 0f)
                    .simpleField("FIELD_RotationDrag", 0f)
                    .simpleField("FIELD_SelfMass", 1f)
                    .simpleField("FIELD_TotalMass", 1f)
                    .simpleField("FIELD_SectorGridSize", 0)
                    .simpleField("FIELD_Class", "Basic Space Suit")
                    .simpleField("FIELD_Name", "Test Space Suit")
            ));
            // The sprite level is stored as the enum constant's name string rather than the enum
            // itself.
            aspectConstructs.add(new SimpleAspectConstruct<>(SpriteAspect.class, new ConstructFields()
                    .simpleField("FIELD_SpriteType", "images/ships/NimbleShip1.png")
                    .simpleField("FIELD_SpriteLevel", GameLayer.Level.SPACE_SUIT.name())
            ));
        }
    }
}

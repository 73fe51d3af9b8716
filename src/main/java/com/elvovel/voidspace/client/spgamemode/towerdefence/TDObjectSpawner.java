/*
 * Spawns enemy ships into the local simulation for tower defence. Each spawn turns a stored ship
 * template into a construct and replaces its physical location and rotation with random values
 * inside the gamefield. It then asks the simulator's object constructor to emit create-object
 * packets. These packets are marked local and client-simulated, and are queued on the client
 * simulator's timeline. The string id that is returned lets callers look the object up later. The
 * packet list is a scratch buffer reused by every spawn.
 */
package com.elvovel.voidspace.client.spgamemode.towerdefence;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.RandomUtils;
import com.elvovel.networking.framework.communication.packets.CreateObjectPacket;
import com.elvovel.networking.framework.constructs.AspectConstruct;
import com.elvovel.networking.framework.constructs.FieldConstruct;
import com.elvovel.networking.framework.constructs.ObjectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleFieldConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.SingleplayerConstructDatabase;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.vsdata.shared.objects.UPGameObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class TDObjectSpawner {
    /**
     * Counter behind the ids "td-0", "td-1" and so on; it is incremented before construction, so a
     * failed spawn still uses up its number.
     */
    private int objectIds;
    private final Random random = new Random();
    private final VoidspaceSimulator simulator;
    private final GameClient gameClient;
    /**
     * Scratch buffer filled by constructObjectAsPacket; it holds packets only during a single
     * spawn call.
     */
    private final List<CreateObjectPacket> packetList;
    private final SingleplayerConstructDatabase constructs;
    private final UPGameObject infectedShipObject;

    public TDObjectSpawner(VoidspaceSimulator simulator, GameClient gameClient) {
        this.simulator = simulator;
        this.gameClient = gameClient;
        this.packetList = new ArrayList<>();

        this.constructs = gameClient.getSingleplayerConstructDatabase();
        // Looked up once; every enemy is built from this one template.
        this.infectedShipObject = constructs.get("Infected Ship (class 1b)");
    }

    public String spawnEnemy() {
        // Converted on each call, and the position fields are then overwritten before spawning.
        SimpleObjectConstruct construct = (SimpleObjectConstruct) constructs.getGameObjectTransformer()
                .gameObjectToConstruct(infectedShipObject);
        randomizePosition(construct);

        return spawn(construct);
    }

    private void randomizePosition(SimpleObjectConstruct construct) {
        UPVector location = getRandomLocation();
        float rotation = getRandomRotation();

        for (AspectConstruct<?> aspectConstruct : construct.getAspects()) {
            // Only the physical core aspect carries position, so other aspects are left untouched.
            if (aspectConstruct.getAspectClass() == UPPhysicalCoreAspect.class) {
                Iterator<FieldConstruct<?>> fields = aspectConstruct.getFields().iterator();
                while (fields.hasNext()) {
                    FieldConstruct<?> field = fields.next();
                    if (field.getFieldName().equals("FIELD_Location") ||
                            field.getFieldName().equals("FIELD_Rotation")
                    ) {
                        // Old values are removed through the iterator so they do not sit beside
                        // the new ones, and removal during iteration avoids a concurrent
                        // modification error.
                        fields.remove();
                    }
                }

                // The new fields are appended even if the template had no location or rotation.
                aspectConstruct.getFields().add(new SimpleFieldConstruct<>("FIELD_Location", location));
                aspectConstruct.getFields().add(new SimpleFieldConstruct<>("FIELD_Rotation", rotation));
            }
        }
    }

    private String spawn(ObjectConstruct construct) {
        packetList.clear();

        String uid;
        try {
            // The first spawn yields "td-0", and this id is returned to the caller.
            uid = "td-" + objectIds++;
            simulator.getObjectConstructor().constructObjectAsPacket(
                    simulator.getCurrentTick(),
                    null,
                    construct,
                    uid,
                    packetList
            );

            for (CreateObjectPacket createPacket : packetList) {
                createPacket.setSimulatedOnClient(true);
                createPacket.setLocal(true);
                createPacket.setPacketHandler(gameClient.getPacketHandler());
                gameClient.getSimulator().addTimelinedPacketToList(createPacket);
            }
        } finally {
            packetList.clear();
        }

        return uid;
    }

    protected UPVector getRandomLocation() {
        // Half of the gamefield size gives a range centred on the origin; for example, a width of
        // 2000 gives x values between -1000 and 1000.
        int SHIP_RANGE_X = simulator.getGameConfig().getGamefieldWidth() / 2;
        int SHIP_RANGE_Y = simulator.getGameConfig().getGamefieldHeight() / 2;

        int randomX = RandomUtils.random(random, -SHIP_RANGE_X, SHIP_RANGE_X);
        int randomY = RandomUtils.random(random, -SHIP_RANGE_Y, SHIP_RANGE_Y);
        return new UPVector(randomX, randomY);
    }

    protected float getRandomRotation() {
        // Rotation in degrees over a full turn.
        return RandomUtils.random(random, 0f, 360f);
    }

}

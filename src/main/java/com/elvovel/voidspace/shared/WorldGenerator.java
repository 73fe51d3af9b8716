package com.elvovel.voidspace.shared;

import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.RandomUtils;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.ObjectConstructor;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.communication.PacketHandler;
import com.elvovel.networking.framework.communication.packets.CreateObjectPacket;
import com.elvovel.networking.framework.communication.packets.EventPacket;
import com.elvovel.networking.framework.constructs.ObjectConstruct;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.shared.aspects.EnterableSlotAspect;
import com.elvovel.voidspace.shared.aspects.PassengerCabinAspect;
import com.elvovel.voidspace.shared.aspects.PassengerCabinSlotAspect;
import com.elvovel.voidspace.shared.aspects.SpaceSuitAspect;
import com.elvovel.voidspace.shared.constructs.ResourceCrateConstruct;
import com.elvovel.voidspace.shared.constructs.ResourceType;
import com.elvovel.voidspace.shared.constructs.ShipConstruct;
import com.elvovel.voidspace.shared.constructs.WormholeConstruct;
import com.elvovel.voidspace.shared.services.VSUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Subclasses decide what to spawn. This base class turns their output into create-object packets
 * and timeline events on the simulator.
 */
public abstract class WorldGenerator {

    public static final float ROTATION_FOR_WORMHOLE = 270f;

    protected final Logger log = Logger.getLogger(getClass());

    protected final VoidspaceSimulator simulator;
    protected final PacketHandler packetHandler;
    protected final String instanceName;

    protected final InstanceConfig instanceConfig;

    public WorldGenerator(VoidspaceSimulator simulator, PacketHandler packetHandler, String instanceName, InstanceConfig instanceConfig) {
        this.simulator = simulator;
        this.packetHandler = packetHandler;
        this.instanceName = instanceName;
        this.instanceConfig = instanceConfig;
    }

    /**
     * Each packet is marked local, simulated on the client and bound to this handler before it
     * joins the timeline. successHandler runs only after all packets are added. An exception from
     * any packet or from successHandler itself goes to errorHandler, and packets added before the
     * failure stay on the timeline.
     */
    public void applyWorldObjects(List<CreateObjectPacket> createObjectPackets, Callable0Args successHandler, Callable1Args<Exception> errorHandler) {
        try {
            for (CreateObjectPacket packet : createObjectPackets) {
                packet.setPacketHandler(packetHandler);
                packet.setSimulatedOnClient(true);
                packet.setLocal(true);
                simulator.addTimelinedPacketToList(packet);
            }
            successHandler.call();
        } catch (Exception ex) {
            errorHandler.call(ex);
        }
    }

    protected void constructAsPacket(ObjectConstruct objectConstruct, String objectUid, List<CreateObjectPacket> createObjectPackets) {
        constructAsPacket(objectConstruct, objectUid, (String)null, createObjectPackets);
    }

    protected UPObjectReference constructAsPacket(ObjectConstruct objectConstruct, String objectUid, String creatorUid, List<CreateObjectPacket> createObjectPackets) {
        // The tick here is 0, whereas constructObjectAsPacket uses the simulator's current tick.
        return constructAsPacket(0, objectConstruct, objectUid, creatorUid, createObjectPackets);
    }


    /**
     * Constructs an object packet.
     *
     * @param tick - The tick at which the packet will be executed
     * @param objectConstruct - The construct to use for creating this object
     * @param objectUid - The UID of the object to be constructed
     * @param creatorUid - The UID of the original creator of this object (used for security-related filtering of information)
     * @param createObjectPackets - The list of packets this method is outputting into
     * @return - The reference to the object being constructed
     */
    protected UPObjectReference constructAsPacket(int tick, ObjectConstruct objectConstruct, String objectUid, String creatorUid, List<CreateObjectPacket> createObjectPackets) {
        return simulator.getObjectConstructor().constructObjectAsPacket(tick, creatorUid, objectConstruct, objectUid, createObjectPackets);
    }

    public UPObjectReference constructObjectAsPacket(ObjectConstruct objectConstruct, String objectUid, String creatorUid, List<CreateObjectPacket> createObjectPackets) {
        // Objects are stamped with the current tick, so they come into being at the moment of
        // construction.
        int tick = simulator.getCurrentTick();
        ObjectConstructor constructor = simulator.getObjectConstructor();
        return constructor.constructObjectAsPacket(tick, creatorUid, objectConstruct, objectUid, createObjectPackets);
    }

    /**
     * Wormhole spawns fix the rotation to ROTATION_FOR_WORMHOLE before the generator runs, so the
     * generated ship uses the same rotation as other wormhole-spawned objects.
     */
    public void createNewShipForCharacter(final SpawnConfig spawnConfig, final Callable1Args<List<CreateObjectPacket>> onDone, final Callable1Args<Exception> errorHandler) {
        if (spawnConfig.spawnWithWormhole) {
            spawnConfig.setRotation(ROTATION_FOR_WORMHOLE);
        }
        generatePlayerSpawnShip(spawnConfig, spawnOutput -> onShipSpawnDone(spawnConfig, spawnOutput, onDone), errorHandler);
    }

    /**
     * Turns a generator's SpawnOutput into timeline events. existingShipReference takes precedence
     * over shipReference, and with neither set the character spawns in its suit. A suit reference
     * is required in every case.
     */
    protected void onShipSpawnDone(SpawnConfig spawnConfig, SpawnOutput spawnOutput, Callable1Args<List<CreateObjectPacket>> onDone) {
        if (spawnOutput.suitReference == null) {
            // Thrown before any packet is added, so a missing suit leaves the timeline untouched
            // and onDone is not called.
            throw new IllegalStateException("No suit defined in spawn-config " + spawnConfig.configId + " for " + spawnConfig.charUid);
        }

        final int currentTick = simulator.getCurrentTick();
        log.info("[SPAWN-DEBUG] onShipSpawnDone START for " + spawnConfig.charUid + " at tick=" + currentTick + ", createObjectPackets.size=" + spawnOutput.createObjectPackets.size());

        //Now populating the various packets, such as entering the ship, if necessary and so on (or starting the spawnin sequence)
        if (spawnOutput.existingShipReference != null) {
            // --- SPAWN IN SPACE SHIP ---
            log.info("Created suit " + spawnOutput.suitReference.getUid() + " for " + spawnConfig.charUid + " and spawning it into ship " + spawnOutput.existingShipReference.getUid());

            //Connect character
            EventPacket connectSpaceSuitPacket = createConnectCharacterEventPacket(spawnOutput.suitReference, spawnConfig.charAspectReference.getObjectReference());
            // The connect packet is added to the timeline before any enter packet in every branch.
            // Both are stamped with the current tick, and their order strings use "-1-" and "-2-"
            // in the same order.
            log.info("[SPAWN-DEBUG] Adding connectSpaceSuitPacket to timeline at tick=" + connectSpaceSuitPacket.getTick() + " for suit=" + spawnOutput.suitReference.getUid());
            simulator.addTimelinedPacketToList(connectSpaceSuitPacket);

            //If the character is supposed to spawn in space, then handle that
            UPObject shipObj = TypeAccessHelper.getObject(spawnOutput.existingShipReference, simulator, false);
            final EnterableSlotAspect enterableSlotAspect = shipObj.getAspect(EnterableSlotAspect.class);
            final PassengerCabinAspect passengerCabinAspect = shipObj.getAspect(PassengerCabinAspect.class);
            final PassengerCabinSlotAspect passengerCabinSlotAspect = shipObj.getAspect(PassengerCabinSlotAspect.class);
            // Taking control requires the ship to have an enterable slot and that slot to be
            // empty.
            final boolean canControl = (enterableSlotAspect != null && enterableSlotAspect.isEmpty());
            // Cabin room comes from either aspect. With the slot aspect, a null slot count means
            // no room, and 4 slots holding 4 items gives 4 - 4 = 0, which also means no room.
            final boolean canEnterCabin = ((passengerCabinAspect != null && passengerCabinAspect.hasFreeSlot())
                    || (passengerCabinSlotAspect != null && passengerCabinSlotAspect.getNumSlots() != null && passengerCabinSlotAspect.getNumSlots() - passengerCabinSlotAspect.getItemCount() > 0));

            // When the pilot slot is taken or missing and no cabin slot is free, the suit cannot
            // go inside the ship. It is then sent through a wormhole even if spawnWithWormhole is
            // false.
            final boolean forceWormholeSpawn = (!canControl && !canEnterCabin);

            if (spawnConfig.spawnWithWormhole || forceWormholeSpawn) {
                //THE CHARACTER SHOULD SPAWN WITH A WORMHOLE
                final List<UPObjectReference> wormholeObjects = new ArrayList<>(spawnOutput.additionalObjects);
                // A ship named by spawnInShipUid is not pulled through the wormhole; only the
                // additional objects, and the suit when forced, go in it.
                if (spawnConfig.spawnInShipUid == null) {
                    wormholeObjects.add(spawnOutput.existingShipReference);
                }
                if (forceWormholeSpawn) {
                    wormholeObjects.add(spawnOutput.suitReference);
                    //Moving the spawn location away from the ship by 1-2 collision radii
                    Random random = new Random();
                    float radius = VSUtils.get(simulator).getCollisionRadius(shipObj);
                    float xMultiplier = (RandomUtils.randomBoolean() ? -1 : 1) * RandomUtils.random(random, 1f, 2f);
                    float yMultiplier = (RandomUtils.randomBoolean() ? -1 : 1) * RandomUtils.random(random, 1f, 2f);
                    // This replaces spawnConfig.location, so the wormhole below and any later
                    // reader of the config see the shifted point, not the ship's spawn point.
                    spawnConfig.location = new UPVector(spawnConfig.location.x + radius * xMultiplier, spawnConfig.location.y + radius * yMultiplier);
                }
                createWormhole(spawnOutput.createObjectPackets, spawnConfig.location, spawnConfig.charUid, 2f, wormholeObjects);
            }

            //If we could control the ship we'll do so, otherwise enter the cabin if we can
            if (canControl) {
                //Entering the ship
                EventPacket updateControllableEventPacket = createEnterShipEventPacket(spawnOutput.existingShipReference, spawnConfig.charAspectReference.getObjectReference());
                simulator.addTimelinedPacketToList(updateControllableEventPacket);
            } else if (canEnterCabin) {
                //Entering the cabin
                EventPacket enterCabinEventPacket = createEnterCabinEventPacket(spawnOutput.existingShipReference, spawnConfig.charAspectReference.getObjectReference());
                simulator.addTimelinedPacketToList(enterCabinEventPacket);
            } else {
                //Entering the suit (fallback)
                EventPacket controlSuitPacket = createEnterShipEventPacket(spawnOutput.suitReference, spawnConfig.charAspectReference.getObjectReference());
                simulator.addTimelinedPacketToList(controlSuitPacket);
            }

        } else if (spawnOutput.shipReference != null) {
            // --- SPAWN IN NEW SHIP ---

            log.info("Created ship " + spawnOutput.shipReference.getUid() + " and suit " + spawnOutput.suitReference.getUid() + " for " + spawnConfig.charUid);

            //If the character is supposed to spawn in a wormhole, handle that
            if (spawnConfig.spawnWithWormhole) {
                //THE CHARACTER SHOULD SPAWN WITH A WORMHOLE
                final List<UPObjectReference> wormholeObjects = new ArrayList<>(spawnOutput.additionalObjects);
                if (spawnConfig.spawnInShipUid == null) {
                    wormholeObjects.add(spawnOutput.shipReference);
                }
                createWormhole(spawnOutput.createObjectPackets, spawnConfig.location, spawnConfig.charUid, 2f, wormholeObjects);
            }

            //Connect character
            EventPacket connectSpaceSuitPacket = createConnectCharacterEventPacket(spawnOutput.suitReference, spawnConfig.charAspectReference.getObjectReference());
            log.info("[SPAWN-DEBUG] Adding connectSpaceSuitPacket to timeline at tick=" + connectSpaceSuitPacket.getTick() + " for suit=" + spawnOutput.suitReference.getUid());
            simulator.addTimelinedPacketToList(connectSpaceSuitPacket);

            //Entering the ship
            EventPacket updateControllableEventPacket = createEnterShipEventPacket(spawnOutput.shipReference, spawnConfig.charAspectReference.getObjectReference());
            log.info("[SPAWN-DEBUG] Adding updateControllableEventPacket to timeline at tick=" + updateControllableEventPacket.getTick());
            simulator.addTimelinedPacketToList(updateControllableEventPacket);
        } else {
            // --- SPAWN IN SUIT ---
            log.info("Created suit " + spawnOutput.suitReference.getUid() + " for " + spawnConfig.charUid);

            //If the character is supposed to spawn in a wormhole, handle that
            if (spawnConfig.spawnWithWormhole) {
                //THE CHARACTER SHOULD SPAWN WITH A WORMHOLE
                final List<UPObjectReference> wormholeObjects = new ArrayList<>(spawnOutput.additionalObjects);
                // A lone suit always travels through the wormhole along with any additional
                // objects.
                wormholeObjects.add(spawnOutput.suitReference);
                createWormhole(spawnOutput.createObjectPackets, spawnConfig.location, spawnConfig.charUid, 2f, wormholeObjects);
            }

            //Connect character
            EventPacket connectSpaceSuitPacket = createConnectCharacterEventPacket(spawnOutput.suitReference, spawnConfig.charAspectReference.getObjectReference());
            // Both packets are built before either is added, so they carry the same current tick.
            EventPacket updateControllableEventPacket = createEnterShipEventPacket(spawnOutput.suitReference, spawnConfig.charAspectReference.getObjectReference());
            log.info("[SPAWN-DEBUG] Adding connectSpaceSuitPacket to timeline at tick=" + connectSpaceSuitPacket.getTick() + " for suit=" + spawnOutput.suitReference.getUid());
            simulator.addTimelinedPacketToList(connectSpaceSuitPacket);

            //Entering the suit
            log.info("[SPAWN-DEBUG] Adding updateControllableEventPacket to timeline at tick=" + updateControllableEventPacket.getTick());
            simulator.addTimelinedPacketToList(updateControllableEventPacket);
        }

        log.info("[SPAWN-DEBUG] onShipSpawnDone calling onDone.call() with " + spawnOutput.createObjectPackets.size() + " createObjectPackets at tick=" + simulator.getCurrentTick());
        // Only the create-object packets are handed on; they are not put on the timeline here. The
        // event packets were already added to the simulator's timeline above.
        onDone.call(spawnOutput.createObjectPackets);
        log.info("[SPAWN-DEBUG] onShipSpawnDone END at tick=" + simulator.getCurrentTick());
    }

    /**
     * This method will create a ship with a wormhole attached to it.
     * The returned {@link UPObjectReference} represents the ship reference.
     * <p>
     *
     * @param createObjectPackets - The list to add the packets to
     * @param shipType            - The type of ship to spawn
     * @param location            - The location to spawn the object at
     * @param creatorUid          - The creator/original owner of the object (used for security)
     * @param uid                 - The UID of the object
     * @param spawnDelay          - How long the ship should take to spawn in
     * @return - The reference to the object that was constructed
     */
    public UPObjectReference createSimpleShipWithWormhole(List<CreateObjectPacket> createObjectPackets, ShipConstruct.ShipType shipType, UPVector location, String creatorUid, String uid, float spawnDelay) {
        // The ship takes the wormhole rotation and starts with the instance's hydrogen, iron ore
        // and mines.
        ShipConstruct shipConstruct = new ShipConstruct(shipType, location, ROTATION_FOR_WORMHOLE, true, false, instanceConfig.getStartHydrogen(), instanceConfig.getStartIronOre(), instanceConfig.getStartMines());
        UPObjectReference shipRef = constructObjectAsPacket(shipConstruct, uid, creatorUid, createObjectPackets);
        createWormhole(createObjectPackets, location, creatorUid, spawnDelay, shipRef);
        return shipRef;
    }

    /**
     * This method will create a resource crate with a wormhole attached to it.
     * The returned {@link UPObjectReference} represents the resource crate reference.
     * <p>
     *
     * @param createObjectPackets - The list to add the packets to
     * @param resourceType        - The type of resource the crate contains
     * @param amount              - The amount of resource the crate contains
     * @param location            - The location to spawn the object at
     * @param creatorUid          - The creator/original owner of the object (used for security)
     * @param uid                 - The UID of the object
     * @param spawnDelay          - How long the crate should take to spawn in
     * @return - The reference to the object that was constructed
     */
    public UPObjectReference createResourceCrateWithWormhole(List<CreateObjectPacket> createObjectPackets, ResourceType resourceType, int amount, UPVector location, String creatorUid, String uid, float spawnDelay) {
        ResourceCrateConstruct crateConstruct = new ResourceCrateConstruct(Collections.singletonMap(resourceType, amount),
                location, ROTATION_FOR_WORMHOLE, false);
        UPObjectReference crateRef = constructObjectAsPacket(crateConstruct, uid, creatorUid, createObjectPackets);
        createWormhole(createObjectPackets, location, creatorUid, spawnDelay, crateRef);
        return crateRef;
    }

    /**
     * This method will create a wormhole with a single target object.
     *
     * @param createObjectPackets - The list to add the packets to
     * @param location            - The location to spawn the object at
     * @param creatorUid          - The creator/original owner of the object (used for security)
     * @param spawnDelay          - How long the wormhole should take to spawn in
     * @param shipRef             - A single target object to add to the wormhole
     */
    public void createWormhole(List<CreateObjectPacket> createObjectPackets, UPVector location, String creatorUid, float spawnDelay, UPObjectReference shipRef) {
        // The single target is wrapped in an immutable one-element list.
        createWormhole(createObjectPackets, location, creatorUid, spawnDelay, Collections.singletonList(shipRef));
    }

    /**
     * This method will create a wormhole with random rotation and velocity and with a lifetime of 600.
     * It takes a list of objects that will be added to the wormhole.
     *
     * @param createObjectPackets - The list to add the packets to
     * @param location            - The location in space to create the wormhole at
     * @param creatorUid          - The UID of the original owner of the wormhole (used for security)
     * @param spawnDelay          - How long the wormhole should take to spawn in
     * @param targets             - The objects to be added to the wormhole
     */
    public void createWormhole(List<CreateObjectPacket> createObjectPackets, UPVector location, String creatorUid, float spawnDelay, List<UPObjectReference> targets) {
        float playerRotation = RandomUtils.random(0.0f, 360.0f);
        float velocity = RandomUtils.random(200f, 400f);
        // The uid is built only from the creator and the universe tick, so two wormholes get
        // different uids only if one of those differs.
        String uid = "wormhole-" + creatorUid + "-" + simulator.getUniverseTick();
        // A lifetime of 60 * 10 = 600. Rotation is random in 0 to 360 and velocity random in 200
        // to 400.
        constructObjectAsPacket(new WormholeConstruct(location, targets, playerRotation, velocity, 60f * 10, spawnDelay), uid, creatorUid, createObjectPackets);
    }

    protected EventPacket createConnectCharacterEventPacket(UPObjectReference suitReference, UPObjectReference charObjectReference) {
        EventPacket eventPacket = new EventPacket();
        // Source and target are both the suit; the character reference travels as the only event
        // argument.
        UPAspectReference<SpaceSuitAspect> suitAspectReference = new UPAspectReference<>(suitReference, SpaceSuitAspect.class);
        eventPacket.setSource(suitAspectReference.getObjectReference());
        eventPacket.setTarget(suitAspectReference.getObjectReference());
        eventPacket.setEventType(SpaceSuitAspect.EVENTTYPE_InputConnectCharacter);
        eventPacket.setArguments(SerializerFactory.createSerializedDataList(charObjectReference));
        eventPacket.setTick(simulator.getCurrentTick());
        eventPacket.setOrderString(charObjectReference.getUid() + "-1-" + UPUtils.createRandom8CharString());
        eventPacket.setLocal(true);
        eventPacket.setPacketHandler(packetHandler);
        return eventPacket;
    }

    /**
     * Also used for suits. The character is the source and the vehicle is the target of the
     * enter-cockpit event.
     */
    protected EventPacket createEnterShipEventPacket(UPObjectReference newShipReference, UPObjectReference charObjectReference) {
        EventPacket eventPacket = new EventPacket();
        eventPacket.setSource(charObjectReference);
        eventPacket.setTarget(newShipReference);
        eventPacket.setEventType(EnterableSlotAspect.EVENTTYPE_EnterCockpit);
        eventPacket.setArguments(SerializerFactory.createSerializedDataList(charObjectReference));
        eventPacket.setTick(simulator.getCurrentTick());
        eventPacket.setOrderString(charObjectReference.getUid() + "-2-" + UPUtils.createRandom8CharString());
        eventPacket.setLocal(true);
        eventPacket.setPacketHandler(packetHandler);
        return eventPacket;
    }

    /**
     * Same shape as the enter-cockpit packet, but with the enter-cabin event type.
     */
    protected EventPacket createEnterCabinEventPacket(UPObjectReference newShipReference, UPObjectReference charObjectReference) {
        EventPacket eventPacket = new EventPacket();
        eventPacket.setSource(charObjectReference);
        eventPacket.setTarget(newShipReference);
        eventPacket.setEventType(PassengerCabinAspect.EVENTTYPE_EnterCabin);
        eventPacket.setArguments(SerializerFactory.createSerializedDataList(charObjectReference));
        eventPacket.setTick(simulator.getCurrentTick());
        eventPacket.setOrderString(charObjectReference.getUid() + "-2-" + UPUtils.createRandom8CharString());
        eventPacket.setLocal(true);
        eventPacket.setPacketHandler(packetHandler);
        return eventPacket;
    }

    /**
     * Picks a point in a box centred on the origin using half the configured ship range per axis.
     * A width of 1000 gives x between -500 and 500; integer division turns a width of 1001 into
     * 500.
     */
    protected UPVector getRandomLocation(Random random) {
        final int SHIP_RANGE_X = instanceConfig.getShipRangeWidth(simulator.getGameConfig()) / 2;
        final int SHIP_RANGE_Y = instanceConfig.getShipRangeHeight(simulator.getGameConfig()) / 2;
        final int randomX = RandomUtils.random(random, -SHIP_RANGE_X, SHIP_RANGE_X);
        final int randomY = RandomUtils.random(random, -SHIP_RANGE_Y, SHIP_RANGE_Y);
        return new UPVector(randomX, randomY);
    }

    // ------------------------------------------ //
    // --------------- Abstracts ---------------- //
    // ------------------------------------------ //
    public abstract void generatePlayerSpawnShip(SpawnConfig spawnConfig, Callable1Args<SpawnOutput> onDone, Callable1Args<Exception> errorHandler);

    /**
     * Implementations deliver the world's create-object packets to onDone or report failure
     * through errorHandler.
     */
    public abstract void generateWorldObjects(GameConfig gameConfig, Callable1Args<List<CreateObjectPacket>> onDone, Callable1Args<Exception> errorHandler);

    // ------------------------------------------ //
    // ------------- Helper classes ------------- //
    // ------------------------------------------ //
    public static class SpawnConfig {
        public String charUid;
        public UPAspectReference<CharacterAspect> charAspectReference;
        public String characterName;
        public UPVector location;
        public float rotation;
        public boolean createCharacter;
        public String shipUid;
        /**
         * When set, an existing ship being spawned into is never added to the spawn wormhole.
         */
        public String spawnInShipUid;
        public String suitUid;
        public boolean spawnWithWormhole;

        /**
         * Only used in the error message when no suit is produced.
         */
        public Long configId;

        // --- //
        public SpawnConfig setCharAspectReference(UPAspectReference<CharacterAspect> charAspectReference) {
            this.charAspectReference = charAspectReference;
            // charUid is derived here, so assigning charAspectReference directly would leave
            // charUid out of step.
            this.charUid = charAspectReference.getUid();
            return this;
        }

        public SpawnConfig setCharacterName(String characterName) {
            this.characterName = characterName;
            return this;
        }

        public SpawnConfig setCreateCharacter(boolean createCharacter) {
            this.createCharacter = createCharacter;
            return this;
        }

        public SpawnConfig setLocation(UPVector location) {
            this.location = location;
            return this;
        }

        public SpawnConfig setRotation(float rotation) {
            this.rotation = rotation;
            return this;
        }

        public SpawnConfig setShipUid(String shipUid) {
            this.shipUid = shipUid;
            return this;
        }

        public SpawnConfig setSuitUid(String suitUid) {
            this.suitUid = suitUid;
            return this;
        }

        public SpawnConfig setSpawnWithWormhole(boolean spawnWithWormhole) {
            this.spawnWithWormhole = spawnWithWormhole;
            return this;
        }

        public SpawnConfig setConfigId(Long configId) {
            this.configId = configId;
            return this;
        }

        public SpawnConfig setSpawnInShipUid(String spawnInShipUid) {
            this.spawnInShipUid = spawnInShipUid;
            return this;
        }
    }

    /**
     * Filled by generatePlayerSpawnShip. suitReference must be set, and at most one of the ship
     * references is acted on, with the existing ship first. The lists start empty and are never
     * null; additionalObjects always rides along in any spawn wormhole.
     */
    public static class SpawnOutput {
        public UPObjectReference existingShipReference;
        public UPObjectReference shipReference;
        public UPObjectReference suitReference;
        public final List<CreateObjectPacket> createObjectPackets;
        public final List<UPObjectReference> spawnPointsToClaim;
        public final List<UPObjectReference> additionalObjects;
        public final List<UPObjectReference> worldObjects;

        public SpawnOutput() {
            createObjectPackets = new ArrayList<>();
            spawnPointsToClaim = new ArrayList<>();
            additionalObjects = new ArrayList<>();
            worldObjects = new ArrayList<>();
        }

        public SpawnOutput setExistingShipReference(UPObjectReference shipReference) {
            this.existingShipReference = shipReference;
            return this;
        }

        public SpawnOutput setShipReference(UPObjectReference shipReference) {
            this.shipReference = shipReference;
            return this;
        }

        public SpawnOutput setSuitReference(UPObjectReference suitReference) {
            this.suitReference = suitReference;
            return this;
        }
    }
}

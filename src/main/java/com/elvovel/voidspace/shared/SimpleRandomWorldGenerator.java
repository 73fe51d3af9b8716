/*
 * Builds the initial contents of a game instance as a list of CreateObjectPacket entries and hands
 * it to a success callback. generateWorldObjects seeds one Random from the stored seed and runs
 * the asteroid, gas cloud, wreck, ship and infected builders in turn. It reseeds before every
 * category after the first, so each category draws from its own fixed sequence. The builders clump
 * asteroids, ore and clouds around shared base points, give each object a readable uid, and add
 * the packets to the same list. generatePlayerSpawnShip separately builds the ship, suit and
 * character packets for one joining player.
 */
package com.elvovel.voidspace.shared;

import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.RandomUtils;
import com.elvovel.networking.framework.communication.PacketHandler;
import com.elvovel.networking.framework.communication.packets.CreateObjectPacket;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.client.gui.layers.GameLayer;
import com.elvovel.voidspace.shared.constructs.AsteroidConstruct;
import com.elvovel.voidspace.shared.constructs.CharacterConstruct;
import com.elvovel.voidspace.shared.constructs.GasCloudConstruct;
import com.elvovel.voidspace.shared.constructs.ResourceConstruct;
import com.elvovel.voidspace.shared.constructs.ResourceType;
import com.elvovel.voidspace.shared.constructs.ShipConstruct;
import com.elvovel.voidspace.shared.constructs.SimpleSpriteConstruct;
import com.elvovel.voidspace.shared.constructs.SpaceSuitConstruct;
import com.elvovel.voidspace.shared.constructs.WreckageConstruct;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
This generator spawns packets for random objects scattered over the entire game board.
*/
public class SimpleRandomWorldGenerator extends WorldGenerator
{
    /**
     * Name under which this generator is selected in configuration.
     */
    public static final String CONFIG_NAME = "simple";

    /**
     * Bounds passed to RandomUtils.random for the number of asteroids per clump; the last clump is
     * cut down to the asteroids still owed.
     */
    private static final int ASTEROID_GROUP_MIN = 3;
    private static final int ASTEROID_GROUP_MAX = 6;
    /**
     * Bounds for the ore pieces scattered around each asteroid clump; this count is never capped
     * by the asteroid total.
     */
    private static final int ASTEROID_ORE_PER_GROUP_MIN = 3;
    private static final int ASTEROID_ORE_PER_GROUP_MAX = 8;
    /**
     * Upper bound of an ore stack; with the cube-root scaling in createOre, a stack of 27 gives
     * scale 1.0.
     */
    private static final int ASTEROID_ORE_MAX_AMOUNT = 27;
    private static final int CLOUD_GROUP_MIN = 4;
    private static final int CLOUD_GROUP_MAX = 8;
    /**
     * Offset range used around a clump's base location for every asteroid, ore piece and cloud in
     * that clump.
     */
    private static final int GROUP_RADIUS = 600;
    public static final float ASTEROID_MIN_SCALE = 0.5f;
    public static final float ASTEROID_MAX_SCALE = 1.0f;
    public static final float CLOUD_MIN_SCALE = 1.0f;
    public static final float CLOUD_MAX_SCALE = 2.0f;

    /**
     * Base seed; each object category uses this value or a fixed offset from it.
     */
    private final long seed;

    public SimpleRandomWorldGenerator(VoidspaceSimulator simulator, PacketHandler packetHandler, String instanceName, InstanceConfig instanceConfig, long seed)
    {
        super(simulator, packetHandler, instanceName, instanceConfig);
        this.seed = seed;
    }

    @Override
    public void generateWorldObjects(GameConfig gameConfig, Callable1Args<List<CreateObjectPacket>> successCallback, Callable1Args<Exception> errorHandler)
    {
        List<CreateObjectPacket> createObjectPackets = new ArrayList<>();

        // One Random instance is reused for every category; only its seed changes between them.
        Random random = new Random(seed);
        int numPackets = 0;

        // The asteroid pass also creates ore and dust sprites, so the logged packet count is
        // higher than the asteroid count.
        int asteroids = instanceConfig.getNumRandomAsteroids();
        log.info("Generating " + asteroids + " random asteroids");
        createAsteroids(random, asteroids, createObjectPackets);
        // The difference from the previous size gives the packets added by this category alone.
        log.info("Added " + (createObjectPackets.size()-numPackets) + " packets");
        numPackets = createObjectPackets.size();

        // Reseeding makes the clouds independent of how many values the asteroid pass used, so
        // changing the asteroid count does not move the clouds. The offsets are 5, 1, 2 and 3, and
        // the asteroids use the seed itself.
        random.setSeed(seed + 5);
        int gasClouds = instanceConfig.getNumRandomClouds();
        log.info("Generating " + gasClouds + " random gas clouds");
        createGasClouds(random, gasClouds, createObjectPackets);
        log.info("Added " + (createObjectPackets.size()-numPackets) + " packets");
        numPackets = createObjectPackets.size();

        random.setSeed(seed + 1);
        int wrecks = instanceConfig.getNumRandomWrecks();
        log.info("Generating " + wrecks + " random wrecks");
        createWrecks(random, wrecks, createObjectPackets);
        log.info("Added " + (createObjectPackets.size()-numPackets) + " packets");
        numPackets = createObjectPackets.size();

        random.setSeed(seed + 2);
        int ships = instanceConfig.getNumRandomShips();
        log.info("Generating " + ships + " random ships");
        // The loop index becomes the uid suffix, giving ship-0, ship-1 and so on.
        for (int i = 0; i < ships; i++) {
            createShip(random, i, createObjectPackets);
        }
        log.info("Added " + (createObjectPackets.size()-numPackets) + " packets");
        numPackets = createObjectPackets.size();

        random.setSeed(seed + 3);
        int infected = instanceConfig.getNumRandomInfected();
        log.info("Generating " + infected + " infected ships");
        for (int i = 0; i < infected; i++) {
            createInfected(random, i, createObjectPackets);
        }
        log.info("Added " + (createObjectPackets.size()-numPackets) + " packets");

        // The callback runs on the calling thread with the finished list; no path in this method
        // calls errorHandler.
        successCallback.call(createObjectPackets);
    }

    @Override
    public void generatePlayerSpawnShip(SpawnConfig spawnConfig, Callable1Args<SpawnOutput> successHandler, Callable1Args<Exception> errorHandler)
    {
        // One tick value is read once and passed to every packet built for this spawn.
        int tick = simulator.getCurrentTick();

        SpawnOutput spawnOutput = new SpawnOutput();

        // This stays null when neither shipUid nor spawnInShipUid is set, and the output then
        // carries a null ship reference.
        UPObjectReference shipRef = null;

        // A new ship is built only when the player is not being placed into an existing one;
        // spawnInShipUid takes priority over shipUid.
        if (spawnConfig.shipUid != null && spawnConfig.spawnInShipUid == null)
        {
            // The starting hydrogen, iron ore and mines come from the instance config and are
            // narrowed to int.
            ShipConstruct shipConstruct = new ShipConstruct(ShipConstruct.ShipType.FLY_SCOUT, spawnConfig.location, spawnConfig.rotation,
                    true, !spawnConfig.spawnWithWormhole, instanceConfig.getStartHydrogen().intValue(), instanceConfig.getStartIronOre().intValue(),
                    instanceConfig.getStartMines().intValue());
            // The character uid is passed along with the ship packet, linking the new ship to that
            // character.
            shipRef = constructAsPacket(tick, shipConstruct, spawnConfig.shipUid, spawnConfig.charUid, spawnOutput.createObjectPackets);
        }
        else if (spawnConfig.spawnInShipUid != null)
        {
            // This branch only looks up an object that already exists in the simulator; it creates
            // no packet.
            shipRef = simulator.getObjectById(spawnConfig.spawnInShipUid).getReference();
        }

        UPObjectReference suitRef = null;

        if (spawnConfig.suitUid != null) {

            // The suit uses the same location as the ship, with rotation fixed at 0.
            SpaceSuitConstruct suitConstruct = new SpaceSuitConstruct(spawnConfig.location, 0, true);
            suitRef = constructAsPacket(tick, suitConstruct, spawnConfig.suitUid, spawnConfig.charUid, spawnOutput.createObjectPackets);
        }

        if (spawnConfig.createCharacter) {

            log.info("Creating char-object " + spawnConfig.charUid + " with name " + spawnConfig.characterName);
            CharacterConstruct charConstruct = new CharacterConstruct(spawnConfig.characterName);
            // The character packet is passed null where the ship and suit pass the character uid.
            constructAsPacket(tick, charConstruct, spawnConfig.charUid, null, spawnOutput.createObjectPackets);
        }

        // A reference may be null when its object was neither created nor looked up.
        spawnOutput.setShipReference(shipRef).setSuitReference(suitRef);
        successHandler.call(spawnOutput);
    }

    private void createAsteroids(Random random, int numTotalAsteroids, List<CreateObjectPacket> createObjectPackets){
        int asteroidIndex = 0;
        int oreIndex = 0;
        // The total is reached by clumps. For example, with 10 asteroids, draws of 5 and then 6
        // give clumps of 5 and then 5 (6 capped to the 5 left). A total of zero or less creates
        // nothing, not even ore.
        while (asteroidIndex < numTotalAsteroids) {
            int groupSize = RandomUtils.random(random, ASTEROID_GROUP_MIN, ASTEROID_GROUP_MAX);
            int cappedGroupSize = Math.min(groupSize, numTotalAsteroids - asteroidIndex);

            // Every asteroid and ore piece in this clump is offset from this single point, which
            // keeps the clump together.
            UPVector baseLocation = getRandomLocation(random);
            for (int i = 0; i < cappedGroupSize; i++) {
                UPVector location = baseLocation.add(RandomUtils.random(random, GROUP_RADIUS), RandomUtils.random(random, GROUP_RADIUS));
                createAsteroid(random, asteroidIndex, location, createObjectPackets);
                asteroidIndex++;
            }

            // Ore is added once per clump, and oreIndex runs across clumps so that each ore uid is
            // unique.
            int oreAmount = RandomUtils.random(random, ASTEROID_ORE_PER_GROUP_MIN, ASTEROID_ORE_PER_GROUP_MAX);
            for (int i = 0; i < oreAmount; i++) {
                UPVector location = baseLocation.add(RandomUtils.random(random, GROUP_RADIUS), RandomUtils.random(random, GROUP_RADIUS));
                createOre(random, oreIndex, location, createObjectPackets);
                oreIndex++;
            }
        }
    }

    private void createGasClouds(Random random, int numTotalGasClouds, List<CreateObjectPacket> createObjectPackets) {
        int gasCloudIndex = 0;

        // This uses the same clumping and capping as the asteroid loop, without ore.
        while (gasCloudIndex < numTotalGasClouds) {
            int groupSize = RandomUtils.random(random, CLOUD_GROUP_MIN, CLOUD_GROUP_MAX);
            int cappedGroupSize = Math.min(groupSize, numTotalGasClouds - gasCloudIndex);

            UPVector baseLocation = getRandomLocation(random);

            for (int i = 0; i < cappedGroupSize; i++) {
                UPVector location = baseLocation.add(RandomUtils.random(random, GROUP_RADIUS), RandomUtils.random(random, GROUP_RADIUS));
                createGasCloud(random, gasCloudIndex, location, createObjectPackets);
                gasCloudIndex++;
            }
        }
    }

    /**
     * Wrecks are not grouped; each gets its own independent location.
     */
    private void createWrecks(Random random, int numTotalWrecks, List<CreateObjectPacket> createObjectPackets) {
        for (int i = 0; i < numTotalWrecks; i++) {
            UPVector location = getRandomLocation(random);
            createWreckage(random, i, location, createObjectPackets);
        }
    }

    private void createAsteroid(Random random, int index, UPVector location, List<CreateObjectPacket> createObjectPackets){
        String uid = "asteroid-"+index;
        // The draw order here (type, rotation, scale, then the two dust draws) fixes which random
        // values each asteroid receives. Reordering these calls changes every later object built
        // from the same seed.
        AsteroidConstruct.AsteroidType type = AsteroidConstruct.AsteroidType.getRandom(random);
        float rotation = getRandomRotation(random);
        float scale = RandomUtils.random(random, ASTEROID_MIN_SCALE, ASTEROID_MAX_SCALE);

        // The dust is added before and after the asteroid so that the list holds low dust,
        // asteroid, high dust in that order. The dust uids become asteroid-N-dust0 and
        // asteroid-N-dust1.
        createAsteroidDust(random, location, createObjectPackets, uid, scale, -1F, 0);
        AsteroidConstruct construct = new AsteroidConstruct(type, location, rotation, scale);
        constructAsPacket(construct, uid, createObjectPackets);
        createAsteroidDust(random, location, createObjectPackets, uid, scale, 3F, 1);
    }

    private void createAsteroidDust(Random random, UPVector location, List<CreateObjectPacket> createObjectPackets, String uid, float scale, float z3DShift, int count)
    {
        float dustRotation = getRandomRotation(random);
        // The dust size follows the asteroid: an asteroid of scale 0.5 gets dust between 0.4 and
        // 0.6.
        float dustScale = scale * RandomUtils.random(random, 0.8f, 1.2f);
        float dustTransparency = RandomUtils.random(random, 0.8f,1f);
        GameLayer.Level gameLayerLevel;
        // A negative shift selects the low dust layer; zero or any positive shift selects the high
        // layer.
        if (z3DShift < 0)
            gameLayerLevel = GameLayer.Level.ASTEROID_LOW_DUST;
        else
            gameLayerLevel = GameLayer.Level.ASTEROID_HIGH_DUST;

        SimpleSpriteConstruct dustSprite = new SimpleSpriteConstruct("images/effects/asteroid-dirt-cloud1.png", location, dustRotation, dustScale, dustTransparency, z3DShift, gameLayerLevel, true);
        // The count parameter exists only to make the two dust sprites of one asteroid get
        // distinct uids.
        constructAsPacket(dustSprite, uid+"-dust"+count, createObjectPackets);
    }

    private void createGasCloud(Random random, int index, UPVector location, List<CreateObjectPacket> createObjectPackets) {
        String baseUid = "gas-cloud-"+index;
        GasCloudConstruct.GasCloudType type = GasCloudConstruct.GasCloudType.getRandom(random);
        float rotation = getRandomRotation(random);
        float scale = RandomUtils.random(random, CLOUD_MIN_SCALE, CLOUD_MAX_SCALE);
        // Cloud transparency is drawn from a fixed range here rather than from a class constant.
        float transparency = RandomUtils.random(random, 0.2F, 0.5F);

        // One logical cloud can expand into several constructs. Each gets the uid gas-cloud-N-k,
        // where k is its position in the returned list.
        List<GasCloudConstruct> constructs = GasCloudConstruct.newFullCloud(type, location, rotation, scale, transparency, null, 2000);
        int uidIndex = 0;
        for (GasCloudConstruct construct : constructs) {
            String uid = baseUid + "-" + uidIndex;
            constructAsPacket(construct, uid, createObjectPackets);
            uidIndex++;
        }
    }

    private void createWreckage(Random random, int index, UPVector location, List<CreateObjectPacket> createObjectPackets) {
        String uid = "wreckage-"+index;
        float rotation = getRandomRotation(random);
        // The scale comes from WreckageConstruct itself and does not use the seeded Random passed
        // in.
        float scale = WreckageConstruct.getRandomScale();

        WreckageConstruct construct = new WreckageConstruct(location, rotation, scale);
        constructAsPacket(construct, uid, createObjectPackets);
    }

    private void createOre(Random random, int index, UPVector location, List<CreateObjectPacket> createObjectPackets){
        String uid = "ore-"+index;
        float rotation = getRandomRotation(random);
        // The stack size is drawn between 1 and ASTEROID_ORE_MAX_AMOUNT.
        int stackSize = RandomUtils.random(random, 1, ASTEROID_ORE_MAX_AMOUNT);
        // Set scale relative to cube root, for the reason that space for ore is a Cube equation. Divide by 3 to make it
        // smaller.
        float scale = UPMath.pow(stackSize, 1/3f)/3;

        ResourceConstruct ore = new ResourceConstruct(ResourceType.IRON_ORE, stackSize, location, rotation, scale);
        constructAsPacket(ore, uid, createObjectPackets);
    }

    public void createShip(Random random, int index, List<CreateObjectPacket> createObjectPackets){
        String uid = "ship-"+index;
        UPVector location = getRandomLocation(random);
        float rotation = getRandomRotation(random);

        // Unlike the player spawn ship, this ship is built with the shorter constructor and
        // receives no starting resources.
        ShipConstruct ship = new ShipConstruct(ShipConstruct.ShipType.FLY_SCOUT, location, rotation, true, true);
        constructAsPacket(ship, uid, createObjectPackets);
    }

    private void createInfected(Random random, int index, List<CreateObjectPacket> createObjectPackets){
        String uid = "infected-"+index;
        UPVector location = getRandomLocation(random);
        float rotation = getRandomRotation(random);

        // It is the same FLY_SCOUT hull as createShip but of the infected type, and it passes two
        // more boolean flags than createShip does.
        ShipConstruct ship = new ShipConstruct(ShipConstruct.ShipType.FLY_SCOUT_INFECTED, location, rotation, true, true, true, false);
        constructAsPacket(ship, uid, createObjectPackets);
    }

    /**
     * Every builder takes its rotation from here, so an override in a subclass changes the
     * rotation of every generated object and moves the random sequence for all later draws.
     */
    protected float getRandomRotation(Random random) {
        // degree between 0-360
        return RandomUtils.random(random, 0f, 360f);
    }
}

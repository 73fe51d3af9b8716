/*
 * Runs a single-player session without a server by building, on the client, the packets a server
 * would send. The constructor chains the welcome screen to the new-game screen and then to
 * startGame; ClientConfiguration can skip either screen. startGame resets the simulator and fills
 * createObjectPackets with random world objects and the player's character, ship, wormhole and
 * suit. It then queues two tick-zero event packets, one connecting the suit to the character and
 * one entering the cockpit, and asks GameClient to spawn. onReady replays both lists into the
 * simulator and packet handler with a ReadyPacket and a SceneCompletePacket, so it relies on
 * startGame having set character first.
 */
package com.elvovel.voidspace.client.singleplayer;

import com.elvovel.common.shared.log.Logger;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.RandomUtils;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.communication.packets.CreateObjectPacket;
import com.elvovel.networking.framework.communication.packets.EventPacket;
import com.elvovel.networking.framework.communication.packets.ReadyPacket;
import com.elvovel.networking.framework.communication.packets.SceneCompletePacket;
import com.elvovel.networking.framework.constructs.ObjectConstruct;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.client.ClientConfiguration;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.spgamemode.towerdefence.TowerDefenceGameMode;
import com.elvovel.voidspace.shared.GameConfig;
import com.elvovel.voidspace.shared.InstanceConfig;
import com.elvovel.voidspace.shared.SimpleRandomWorldGenerator;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.aspects.EnterableSlotAspect;
import com.elvovel.voidspace.shared.aspects.SpaceSuitAspect;
import com.elvovel.voidspace.shared.constructs.CharacterConstruct;
import com.elvovel.voidspace.shared.constructs.ShipConstruct;
import com.elvovel.voidspace.shared.constructs.SpaceSuitConstruct;
import com.elvovel.voidspace.shared.constructs.WormholeConstruct;

import java.util.ArrayList;
import java.util.List;

public class SinglePlayerHandler {

	private static final Logger log = Logger.getLogger(SinglePlayerHandler.class);

	/**
	 * Used as the universe start tick and as the tick for every created object, queued event and
	 * the scene-complete packet.
	 */
	private static final int START_TICK = 0;

	private final GameClient gameClient;

	private final VoidspaceSimulator simulator;

	private final WelcomeScreen welcomeScreen;

	private final NewGameScreen newGameScreen;

	/**
	 * Filled by the world generator and by constructObjectAsPacket, cleared at each startGame and
	 * replayed in onReady.
	 */
	private final List<CreateObjectPacket> createObjectPackets = new ArrayList<>();

	private final List<EventPacket> eventPackets = new ArrayList<>();

	/**
	 * The player character from the last startGame, sent as the user of the SceneCompletePacket.
	 */
	private UPObjectReference character;

	/**
	 * Pre-incremented before use, so the first ship of a game gets uid "ship-sp-1"; reset to zero
	 * by startGame, as is suitIndex.
	 */
	private int shipIndex = 0;

	private int suitIndex = 0;

	/**
	 * Post-incremented in onReady, so the first ReadyPacket after a new game carries 0.
	 */
	private int syncIndex = 0;

	public SinglePlayerHandler(GameClient gameClient) {
		this.gameClient = gameClient;
		this.simulator = gameClient.getSimulator();

		H5ELayer layer = gameClient.getGraphicsEngine().getUILayer();

		this.welcomeScreen = new WelcomeScreen(layer);
		this.welcomeScreen.onAccept.registerHandler(this::doWelcomeScreenAccepted);
		this.newGameScreen = new NewGameScreen(layer, gameClient);
		// Accepting the new-game screen, by click, Enter or forceAccept, starts the game with the
		// chosen settings.
		this.newGameScreen.onAccept.registerHandler(this::startGame);
		
		openWelcomeScreen();
	}
	
	private void openWelcomeScreen() {
		if (ClientConfiguration.getInstance().skipWelcomeScreen()) {
			log.warn("DEV SETTING: Skipping welcome screen");
			// Skipping still goes through the accept handler, so the new-game screen step still
			// follows.
			this.welcomeScreen.forceAccept();
		} else {
			this.welcomeScreen.open();
		}
	}
	
	private void doWelcomeScreenAccepted() {
		openNewGameScreen();
	}
	
	private void openNewGameScreen() {
		if (ClientConfiguration.getInstance().skipNewGameScreen()) {
			log.warn("DEV SETTING: Skipping new-game screen");
			this.newGameScreen.forceAccept();
		} else {
			this.newGameScreen.open();
		}
	}

	private void startGame(NewGameSettings newGameSettings) {

		// Only a true flag sets a game mode here; otherwise the mode GameClient already holds
		// stays in place and onReady uses it.
		if(newGameSettings.towerDefence) {
		
			gameClient.setSinglePlayerGameMode(new TowerDefenceGameMode(gameClient));
		
		}
		
		// Clean up from a previous game
		this.simulator.clearAll();
		this.simulator.setUniverseStartTick(START_TICK);

		// Now clear out lists to be used
		GameConfig gameConfig = newGameSettings.gameConfig;
		this.simulator.setGameConfig(gameConfig);
		this.createObjectPackets.clear();
		this.eventPackets.clear();
		InstanceConfig instanceConfig = newGameSettings.instanceConfig;

		// Reset the UID numbers
		this.shipIndex = 0;
		this.suitIndex = 0;
		this.syncIndex = 0;

		// Generate the random world objects for the universe
		SimpleRandomWorldGenerator worldGenerator = new SimpleRandomWorldGenerator(this.simulator, this.gameClient.getPacketHandler(), "SinglePlayer", instanceConfig,
				System.currentTimeMillis());
		// Generated packets are appended to createObjectPackets; a failure is only logged, so the
		// game continues with whatever was appended.
		worldGenerator.generateWorldObjects(gameConfig, this.createObjectPackets::addAll,
				ex -> log.error("Error generating world", ex));

		// Construct the player's objects
		UPObjectReference playerChar = createCharacter("Player");
		UPVector playerLocation = new UPVector(0, 0);
		float playerRotation = this.getRandomRotation();
		log.info("rotation: " + playerRotation);
		UPObjectReference playerShip = createShip(playerChar, playerLocation, playerRotation, false);
		// Construct the wormhole to spawn in
		float velocity = RandomUtils.random(200.0F, 400.0F);
		// The wormhole uid is built from the ship's uid, so the first game's wormhole is
		// "wormhole-ship-sp-1"; it shares the ship's location and rotation.
		constructObjectAsPacket(new WormholeConstruct(playerLocation, playerShip, playerRotation, velocity, 600, 1), "wormhole-" + playerShip.getUid(),
				null);
		// The suit sits at the player's origin with rotation 0, owned by the character.
		UPObjectReference playerSpaceSuit = createSuit(playerChar, playerLocation, 0);

		// Prepare packets so our character is already holding the suit
		createConnectSpaceSuitEventPacket(playerSpaceSuit, playerChar);
		// Prepare the packet so our character is already in the cockpit
		createEnterShipEventPacket(playerChar, playerShip);

		this.character = playerChar;

		// Finally, send a request to actually spawn into the universe
		this.gameClient.requestSpawn(false);
	}

	private float getRandomRotation() {
		return RandomUtils.random(0.0F, 360.0F);
	}

	private UPObjectReference createCharacter(String displayName) {
		// The uid depends only on the display name, so each new game reuses
		// "char-singleplayer-Player".
		String uid = "char-singleplayer-" + displayName;
		CharacterConstruct charConstruct = new CharacterConstruct(displayName);
		return constructObjectAsPacket(charConstruct, uid, null);
	}

	private UPObjectReference createShip(UPObjectReference owner, UPVector location, float rotation, boolean visible) {
		String uid = "ship-sp-" + (++this.shipIndex);
		ShipConstruct shipConstruct = new ShipConstruct(ShipConstruct.ShipType.FLY_SCOUT, location, rotation, true, visible);
		return constructObjectAsPacket(shipConstruct, uid, owner);
	}

	private UPObjectReference createSuit(UPObjectReference owner, UPVector location, float rotation) {
		String uid = "suit-sp-" + (++this.suitIndex);
		SpaceSuitConstruct suitConstruct = new SpaceSuitConstruct(location, rotation, true);
		return constructObjectAsPacket(suitConstruct, uid, owner);
	}

	private void createConnectSpaceSuitEventPacket(UPObjectReference spacesuitObject, UPObjectReference characterObject) {
		EventPacket packet = new EventPacket();
		packet.setSource(spacesuitObject);
		// Source and target are both the suit; the character travels only in the arguments.
		packet.setTarget(spacesuitObject);
		packet.setEventType(SpaceSuitAspect.EVENTTYPE_InputConnectCharacter);
		packet.setArguments(SerializerFactory.createSerializedDataList(characterObject));
		packet.setTick(START_TICK);
		// This order string, like the cockpit one, is the character uid, then a digit (1 here, 2
		// for cockpit entry) and a random eight-character suffix.
		packet.setOrderString(characterObject.getUid() + "-1-" + UPUtils.createRandom8CharString());
		packet.setLocal(true);
		packet.setPacketHandler(this.gameClient.getPacketHandler());

		this.eventPackets.add(packet);
	}

	private void createEnterShipEventPacket(UPObjectReference charObject, UPObjectReference shipObject) {
		EventPacket packet = new EventPacket();
		packet.setSource(charObject);
		packet.setTarget(shipObject);
		packet.setEventType(EnterableSlotAspect.EVENTTYPE_EnterCockpit);
		packet.setArguments(SerializerFactory.createSerializedDataList(charObject));
		packet.setTick(START_TICK);
		packet.setOrderString(charObject.getUid() + "-2-" + UPUtils.createRandom8CharString());
		packet.setLocal(true);
		packet.setPacketHandler(this.gameClient.getPacketHandler());

		this.eventPackets.add(packet);
	}

	/**
	 * A helper function that creates a creation packet for an object which can
	 * then be constructed locally for single player mode
	 */
	private UPObjectReference constructObjectAsPacket(ObjectConstruct construct, String uid, UPObjectReference owner) {

		// A null owner becomes a null owner uid, as for the character itself.
		String ownerUid = owner != null ? owner.getUid() : null;
		// The shared list is passed so the constructor can append the creation packet; the
		// returned reference is what callers use for ownership and events.
		return this.simulator.getObjectConstructor().constructObjectAsPacket(START_TICK, ownerUid, construct, uid, this.createObjectPackets);
	}

	/**
	 * Feeds the prepared packets to the client locally, as a server would on spawning
	 */
	public void onReady() {
		// Prepare the system response ready packet
		ReadyPacket readyResponsePacket = new ReadyPacket();
		readyResponsePacket.syncIndex = this.syncIndex++;
		// The ready response is handled before any world packets are added to the timeline.
		this.gameClient.getPacketHandler().handlePacket(readyResponsePacket);

		// Simulate what the networked client would do by processing our current list of
		// packets
		// Populate the timelined packets list (locally, without doing syncing etc.)
		for (CreateObjectPacket createPacket : this.createObjectPackets) {
			// Each queued creation packet is marked as local and simulated on the client and added
			// to the simulator timeline directly, without network syncing.
			createPacket.setSimulatedOnClient(true);
			createPacket.setLocal(true);
			createPacket.setPacketHandler(this.gameClient.getPacketHandler());
			this.gameClient.getSimulator().addTimelinedPacketToList(createPacket);
		}

		int packetIndex = 0;
		for (EventPacket eventPacket : this.eventPackets) {
			// Only packets without an order string get one; packetIndex counts just those, so the
			// first such packet gets index 1. The two packets from startGame keep their own.
			if (eventPacket.getOrderString() == null) {
				UPObjectReference objRef = eventPacket.getTarget();
				eventPacket.setOrderString(GameClient.createEventOrderString(objRef, ++packetIndex));
			}
			eventPacket.setLocal(true);
			eventPacket.setPacketHandler(this.gameClient.getPacketHandler());
			this.gameClient.getSimulator().addTimelinedPacketToList(eventPacket);
		}

		// Generate a SceneCompletePacket, as happens when spawning
		SceneCompletePacket sceneCompletePacket = new SceneCompletePacket();
		sceneCompletePacket.setUser(this.character);
		sceneCompletePacket.setUniverseTick((long) START_TICK);
		sceneCompletePacket.setClientType("player");
		// Timelined packets and system events are empty because the queued packets were already
		// added to the simulator above.
		sceneCompletePacket.setTimelinedPackets(SerializerFactory.createSerializedDataList());
		sceneCompletePacket.setSystemEvents(SerializerFactory.EMPTY_DATA_MAP);

		// Finally, process this packet
		this.gameClient.getPacketHandler().handlePacket(sceneCompletePacket);

		// With everything else set up, now we can tell our single-player GameMode to
		// actually
		// start doing its things
		this.gameClient.getSinglePlayerGameMode().onSceneLoaded();
	}
}

/*
 * Runs one game session on the client, in single player or over a server connection. The
 * constructor wires the simulator, graphics engine, UI, controls, tutorials and packet system
 * together, and in multiplayer it opens the game and chat sockets. Spawning goes through
 * requestSpawn. Multiplayer sends a spawn request and waits for onSpawnResponse; single player
 * calls fireReady at once. fireReady resets state, sends a ReadyPacket and, in multiplayer, arms a
 * reload timeout, and handleSceneComplete then hooks doTick, onBeforeRender and the physics debug
 * draw into the engine's frame events. doTick advances the simulator toward a target tick derived
 * from the syncTick and syncTimestamp pair, which onSyncPacket, handleSceneComplete and
 * resumeSimulation re-anchor.
 */
package com.elvovel.voidspace.client;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.GdxAI;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Timer;
import com.google.inject.Singleton;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.hooks.Hooks;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.profiler.ProfilerClient;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.Strings;
import com.elvovel.database.framework.shared.FriendData;
import com.elvovel.database.framework.shared.FriendDataContainer;
import com.elvovel.gamecomponents.client.GameComponents;
import com.elvovel.gamecomponents.client.dialogs.inventory.InventoryManager;
import com.elvovel.gamecomponents.client.elements.actionbar.GCActionBarController;
import com.elvovel.gamecomponents.client.tutorial.TutorialController;
import com.elvovel.gamecomponents.client.tutorial.Tutorials;
import com.elvovel.html5engine.shared.GenericEvent;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.json.shared.parser.JSONParserFactory;
import com.elvovel.json.shared.parser.ParseException;
import com.elvovel.networking.client.BaseGameClient;
import com.elvovel.networking.client.ClientChangeManager;
import com.elvovel.networking.framework.CurrencyContainer;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.communication.PacketHandler;
import com.elvovel.networking.framework.communication.PacketSystem;
import com.elvovel.networking.framework.communication.packets.ReadyPacket;
import com.elvovel.networking.framework.services.DeathService;
import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.client.actionbar.ActionBarService;
import com.elvovel.voidspace.client.actionbar.LocalActionBarService;
import com.elvovel.voidspace.client.actionbar.VoidspaceActionBarService;
import com.elvovel.voidspace.client.analytics.ApplicationAnalytics;
import com.elvovel.voidspace.client.communication.SocketConfig;
import com.elvovel.voidspace.client.communication.SocketFactory;
import com.elvovel.voidspace.client.controls.ActionBarController;
import com.elvovel.voidspace.client.controls.GameControls;
import com.elvovel.voidspace.client.gui.GameUI;
import com.elvovel.voidspace.client.gui.LoadingScreen;
import com.elvovel.voidspace.client.gui.MessageReporter;
import com.elvovel.voidspace.client.gui.layers.GraphicsTestLayer;
import com.elvovel.voidspace.client.services.ClientChatService;
import com.elvovel.voidspace.client.services.ClientCommandService;
import com.elvovel.voidspace.client.services.ClientDeathService;
import com.elvovel.voidspace.client.services.DirectClientCommandService;
import com.elvovel.voidspace.client.singleplayer.SinglePlayerHandler;
import com.elvovel.voidspace.client.spgamemode.DummyGameMode;
import com.elvovel.voidspace.client.spgamemode.SinglePlayerGameMode;
import com.elvovel.voidspace.shared.FriendContainer;
import com.elvovel.voidspace.shared.GameConfig;
import com.elvovel.voidspace.shared.GdxAiLogger;
import com.elvovel.voidspace.shared.RaycastRendererExtension;
import com.elvovel.voidspace.shared.SimulationPacketRecorder;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.communication.packets.MessagePacket;
import com.elvovel.voidspace.shared.communication.packets.RecordingPacket;
import com.elvovel.voidspace.shared.services.ClientMusicService;
import com.elvovel.voidspace.shared.services.ConsciousnessService;
import com.elvovel.voidspace.shared.services.PopupService;
import com.elvovel.voidspace.shared.services.RatingService;
import com.elvovel.voidspace.shared.services.tutorial.config.StarterTutorialConfig;
import com.elvovel.voidspace.shared.services.tutorial.data.VoidspaceSingleplayerTutorialManager;
import com.elvovel.voidspace.shared.services.tutorial.data.VoidspaceTutorialManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The entry point of the game from the client side. Handles communication with
 * the
 * server, keeps the simulation updated, and initializes and handles the game
 * GUI
 *
 */
@Singleton
public class GameClient extends BaseGameClient {

    private static final Logger log = Logger.getLogger(GameClient.class);
    /**
     * Spawn info placed in every spawn request that gives none, including the automatic retry
     * after a "timeout" spawn status.
     */
    private static final String DEFAULT_SPAWN_INFO = "default";
    /**
     * Minimum gap between the change-manager stats and profiler reports in onBeforeRender: 5 *
     * 1000 = 5000 ms.
     */
    private static final int PROFILER_LIMIT_MS = 5 * 1000;
    /**
     * onBeforeRender refreshes UI graphics at most once per 200 ms, which is about five times a
     * second.
     */
    private static final int UI_DRAW_LIMIT_MS = 200;
    private static final float READY_DELAY_SECS = 5f;
    /**
     * Seconds passed to Timer.schedule in fireReady; if the task is not cancelled within 30
     * seconds, the game is reloaded.
     */
    private static final float READY_TIMEOUT = 30f;
    /**
     * Single-character prefix put before the JSON body of a spawn request, so the socket message
     * reads as 's' followed by the JSON text.
     */
    public static final char TOKEN_SPAWN = 's';

    /**
     * Divisor that turns a velocity length into the speed label's m/s; for example, a length of
     * 131.2336 becomes 10.00 m/s.
     */
    public static final float PIXELS_PER_METER = 13.12336f;
    /**
     * Static so that addSystemMessage works without an instance; doTick prints the queued entries
     * and then clears the list, but only on a call that gets past its scene-loaded, delay and
     * pause checks.
     */
    private final static List<String> systemMessages = new ArrayList<>();
    /**
     * Each entry holds the lines of one popup; doTick opens each one through gameUI.openPopup and
     * then empties the queue.
     */
    private final static List<String[]> popupMessages = new ArrayList<>();

    /**
     * Simulator tick of the last full sync check, compared with fullSyncCheckFrequency in
     * onBeforeRender; reset sets it back to 0.
     */
    private int lastFullSyncTick;
    /**
     * Only read and written through its accessors in this class.
     */
    private boolean readyInstantly;
    /**
     * Anchor tick for calculateTargetTick, paired with syncTimestamp. handleSceneComplete sets it
     * to 0, onSyncPacket sets it to the server's end tick, and resumeSimulation sets it to the
     * current tick.
     */
    private int syncTick;
    /**
     * Wall-clock milliseconds at which syncTick was anchored; the time elapsed since then decides
     * how many ticks doTick should add.
     */
    private long syncTimestamp;
    /**
     * setCharacterCurrencies appends to this list without checking names, so one name can occur
     * twice; removeCharacterCurrency removes every entry with that name.
     */
    private final List<CurrencyContainer> characterCurrencies = new ArrayList<>();
    /**
     * setUserFriends rebuilds this list in full from a non-null container.
     */
    private final List<FriendContainer> userFriends = new ArrayList<>();
    /**
     * Milliseconds the most recent simulator tick took, including the single-player game mode
     * tick; it is also copied into engine.tpt.
     */
    public long lastTPT = 0;
    /**
     * Filled in by the factory's callback in single player, so it can still be null right after
     * construction; in multiplayer it stays null.
     */
    private SinglePlayerHandler singlePlayerHandler = null;

    // When ticksDelayed is on, tick processing is periodically paused for a short while
    private long ignoreTicksUntil = 0;
    /**
     * With this flag on, doTick sets ignoreTicksUntil to now + 300 ms on a call where the
     * simulator reports an Nth tick of 150, and skips every call until that moment passes. The
     * deadline is then cleared and normal ticking resumes.
     */
    private boolean ticksDelayed = false;

    /**
     * Timer task used to monitor the "isReady" state response from the server.  If the response doesn't
     * arrive in the given amount of time (configured as READY_TIMEOUT), then the
     * game will be reloaded
     */
    private Timer.Task readyTimeoutTask = null;
    /**
     * Starts at -1 so that the UI throttle in onBeforeRender lets the first frame through.
     */
    private long lastDrawMs = -1;
    /**
     * Starts at -1 so that the first report is not held back; resetProfilerDraw sets it to now,
     * which pushes the next report 5 s forward.
     */
    private long lastProfilerDraw = -1;

    /**
     * If true, we're going to initiate a full sync check on the next tick.<br>
     * A message will be sent to the server, telling it to perform a full
     * check for discrepancies between client-side and server-side physics.<br>
     * This flag will be set back to 'false' once that message is sent.
     */
    protected boolean doFullSyncCheck = false;

    /**
     * Asks for one sync check on the next eligible frame even when FrameworkSettings.useSyncCheck
     * is off; onBeforeRender clears it after a full or control-object check runs.
     */
    protected boolean doOneshotSyncCheck = false;

    /**
     * Set when doTick catches a runtime exception and asks for a resync spawn. Any later tick that
     * finishes without an exception clears it, and a second exception while it is set is rethrown.
     */
    private boolean triedResync = false;

    /**
     * Kept as fields so that one fixed handler instance per callback is registered with the engine
     * events in handleSceneComplete.
     */
    private final GenericEvent.GenericEventHandler0Args doTick = this::doTick;
    private final GenericEvent.GenericEventHandler0Args onBeforeRender = this::onBeforeRender;
    /**
     * Checked after each batch of simulator ticks; a failed check ends doTick before cameras,
     * behaviours and input are updated.
     */
    public final HeartBeatManager heartBeatManager = new HeartBeatManager(this);
    /**
     * Only changed by pauseSimulation and resumeSimulation, and both do nothing outside single
     * player.
     */
    private boolean simulationPaused = false;
    private final float soundVolumeBefore = 0f;

    /**
     * Controls whether renderDebug draws the Box2D world; flipped by toggleDebugPhysics.
     */
    private boolean showPhysicsDebug = false;

    private final double pixelDensity = 1.0;

    /**
     * Looks up the death service through the simulator returned by getSimulator, for the death
     * status of a spawn response.
     */
    private final ServiceProvider<ClientDeathService> SERVICE_Death = ServiceProvider.forSimulatorFinder(
            this::getSimulator, ClientDeathService.class
    );
    /**
     * Rating service lookup used to report movement on control-object changes and on ticks where
     * the control object moves.
     */
    private final ServiceProvider<RatingService> SERVICE_Rating = ServiceProvider.forSimulatorFinder(
            this::getSimulator, RatingService.class
    );

    /**
     * Sends errors to an OK popup from the simulator's PopupService binding, and info messages to
     * the game console as system messages.
     */
    private final MessageReporter messageReporter = new MessageReporter() {
        @Override
        public void error(String msg) {
            simulator.getServiceConfiguration().getBinding(PopupService.class).createOKPopup("Error", msg);
        }

        @Override
        public void info(String msg) {
            showSystemMessage(msg);
        }
    };

    public final ApplicationAnalytics analytics;
    private final PlatformNotificationService platformNotificationService;
    public final VoidspaceApplicationManager<?> applicationManager;

    //Modules
    private final VoidspaceGraphicsEngine engine;
    /**
     * Set as the global Tutorials instance in the constructor; destroy sets that instance back to
     * null.
     */
    private final TutorialController tutorialController;
    /**
     * Null in single player, where no chat socket is opened.
     */
    private final ClientChatService clientChatService;
    /**
     * Null in multiplayer; in single player it is loaded from the construct definition file during
     * construction.
     */
    private final SingleplayerConstructDatabase singleplayerConstructDatabase;
    private final VoidspaceSimulator simulator;
    private final GameConfig gameConfig;
    private final ClientActions clientActions;

    //Final Stuff
    private final boolean singlePlayer;
    /**
     * Its serverInfo.gameId becomes part of every public character id built by
     * generatePublicCharacterId.
     */
    private final VoidspaceApplicationManager.JoinConfig joinConfig;

    /**
     * Null in single player; the packet system is built with it either way and is told which mode
     * it runs in.
     */
    private final VoidspaceClientConnection connection;
    private final VoidspaceClientPacketHandler packetHandler;
    private final VoidspacePacketSystem packetSystem;
    /**
     * Registered as a simulator tick handler in the constructor; reset stops an active recording
     * and reports it to the server.
     */
    private final SimulationPacketRecorder packetRecorder;
    private final ClientChangeManager changeManager;
    private final GCActionBarController actionController;

    private final GameUI gameUI;
    private final GameControls gameControls;

    /**
     * In single player this holds a VoidspaceBox2DDebugRenderer, otherwise a plain
     * Box2DDebugRenderer; both get the same six flags.
     */
    private final Box2DDebugRenderer debugRenderer;
    private final GenericEvent.GenericEventHandler0Args renderDebug;

    /**
     * Shows the spawn and scene-loading states; its callback is the application manager's
     * refreshGame.
     */
    public final LoadingScreen loadingScreen;
    private final ClientAdminCommandHandler adminCommandHandler;
    private final ClientCommandService clientCommandService;

    /**
     * Set to a DummyGameMode in single player and replaceable through the setter; when it is
     * non-null, its tick runs after every simulator tick.
     */
    private SinglePlayerGameMode singlePlayerGameMode;
    private final ActionBarService actionBarService;


    /**
     * The order of the steps matters: the simulator receives its profiler, engine, client and
     * config before the packet system, change manager and UI are built on top of it. Socket
     * connects are posted with Gdx.app.postRunnable, so they run on the render thread after this
     * constructor returns. Connect failures are logged, not thrown.
     */
    public GameClient(VoidspaceApplicationManager<?> applicationManager, VoidspaceGraphicsEngine engine,
                      VoidspaceSimulator simulator, boolean isSinglePlayer, final SinglePlayerHandlerFactory singlePlayerHandlerFactory,
                      final SocketFactory<?> socketFactory, SocketConfig socketServerConfig, SocketConfig socketChatConfig,
                      final PlatformNotificationService platformNotificationService, final FileHandle constructDefFile,
                      final ApplicationAnalytics analytics, final VoidspaceApplicationManager.JoinConfig joinConfig) {

        this.analytics = analytics;
        this.platformNotificationService = platformNotificationService;
        this.applicationManager = applicationManager;

        this.engine = Dev.checkNotNull(engine);
        tutorialController = new TutorialController();
        tutorialController.setLayer(engine.getUiOverlayLayer());
        tutorialController.setConfig(new StarterTutorialConfig());
        // Makes this controller globally reachable through Tutorials; destroy clears it again.
        Tutorials.setInstance(tutorialController);


        // Single player uses a local construct database loaded from constructDefFile in place of a
        // chat connection.
        if (isSinglePlayer) {
            clientChatService = null;
            singleplayerConstructDatabase = new SingleplayerConstructDatabase(simulator);
            singleplayerConstructDatabase.load(constructDefFile);
        } else {
            singleplayerConstructDatabase = null;
            clientChatService = new ClientChatService(socketFactory, socketChatConfig, this);
            // Global chat messages are hidden whenever the application manager reports a realm
            // server.
            clientChatService.setShowGlobalMessages(!applicationManager.isRealmServer());

        }

        //Modules
        this.simulator = Dev.checkNotNull(simulator);
        gameConfig = new GameConfig();
        // Registers this client with the configuration singleton before applyLoadedConfig is
        // called further down.
        ClientConfiguration.getInstance().setGameClient(this);
        clientActions = new ClientActions(this);

        //Final Stuff
        this.singlePlayer = isSinglePlayer;

        this.joinConfig = joinConfig;

        simulator.setProfiler(ProfilerClient.instance);
        simulator.setGraphicEngine(engine);
        simulator.setGameClient(this);
        simulator.setGameConfig(gameConfig);
        engine.getLightingLayer().setSimulator(simulator);
        // When the locally controlled object changes, the speed label is blanked, the action icons
        // are refreshed and movement is reported to the rating service.
        Hooks.subscribe(simulator.HOOK_LocalControlObjectChanged,
                (Callable1Args<UPObjectReference>) this::onControlObjectChange);
        engine.getDebugLayer().setSimulator(simulator);
        engine.setSimulator(simulator);
        interpolationManager.setSimulator(simulator);

        GdxAI.setLogger(new GdxAiLogger());
        // Gives GdxAI a timepiece built on the simulator instead of the default one.
        GdxAI.setTimepiece(new ClientTimepiece(simulator));

        this.connection = !isSinglePlayer
                ? new VoidspaceClientConnection(this, socketFactory, socketServerConfig)
                : null;

        packetHandler = new VoidspaceClientPacketHandler(this);
        packetSystem = new VoidspacePacketSystem(packetHandler, connection, isSinglePlayer);
        packetRecorder = new SimulationPacketRecorder(simulator);
        // As a tick handler, the recorder is called on every simulator tick.
        simulator.addSimulatorTickHandler(packetRecorder);
        changeManager = new ClientChangeManager(this, simulator, packetHandler);
        // The field-change recorder is only set up when the event config says the server sends
        // fields, and only in multiplayer.
        if (FrameworkSettings.eventConfig.serverSendsFields()) {
            if (!isSinglePlayer)
                changeManager.initializeRecorder();
        }

        interpolationManager.setSimulator(simulator);

        actionController = new ActionBarController(this);
        gameUI = new GameUI(this);
        // libGDX Skin.get throws GdxRuntimeException when the skin has no Cursor entry; that
        // exception is swallowed so the system cursor stays in place.
        try {
            Cursor cursor = engine.getSkin().get(Cursor.class);
            Gdx.graphics.setCursor(cursor);
        } catch (GdxRuntimeException ignore) {
        }
        gameControls = new GameControls(this);
        gameControls.initialize();
        // The main toolbar stays hidden until handleSceneComplete shows it.
        gameUI.hideMainToolBar();

        ClientConfiguration.getInstance().applyLoadedConfig();

        gameUI.onResize();

        if (isSinglePlayer)
            debugRenderer = new VoidspaceBox2DDebugRenderer(true, true, false, true, false, true);
        else
            debugRenderer = new Box2DDebugRenderer(true, true, false, true, false, true);

        // Registered on postRender in handleSceneComplete; while showPhysicsDebug is set, it draws
        // the raw Box2D world with the engine's Box2D projection matrix.
        renderDebug = () -> {
            if (showPhysicsDebug) {
                Matrix4 projectionMatrix = engine.getBox2DCombinedMatrix();
                debugRenderer.render(simulator.getPhysicsWorld().getRawWorld(), projectionMatrix);
            }
        };

        loadingScreen = new LoadingScreen(engine.getUILayer(), applicationManager::refreshGame);

        adminCommandHandler = new ClientAdminCommandHandler(this);
        clientCommandService = new ClientCommandService(this);

        // Basic sizing
        resize(engine.getWidth(), engine.getHeight());

        // Single player has no server: it uses a dummy game mode and a local action bar, tells the
        // tutorials the network is ready right away, disables the sidebar, and gets its handler
        // later through the factory callback.
        if (isSinglePlayer) {
            singlePlayerGameMode = new DummyGameMode();
            actionBarService = new LocalActionBarService(this);

            tutorialController.setService(new VoidspaceSingleplayerTutorialManager());
            tutorialController.onNetworkReady();

            singlePlayerHandlerFactory.createSinglePlayerHandler(this, handler -> {
                this.singlePlayerHandler = handler;
            });
            gameUI.sidebarController.disableBar(true);
        } else {
            actionBarService = new VoidspaceActionBarService(this);

            tutorialController.setService(new VoidspaceTutorialManager(this));

            // Deferred to the render thread; IOException and GdxRuntimeException are only logged,
            // so a failed connect does not stop construction.
            Gdx.app.postRunnable(() -> {
                try {
                    connection.connect();
                } catch (IOException | GdxRuntimeException ex) {
                    log.error("Error connecting", ex);
                }
            });

            Gdx.app.postRunnable(() -> {
                try {
                    clientChatService.connect();
                } catch (IOException | GdxRuntimeException ex) {
                    log.error("Error connecting to chat server" + clientChatService.getConnectionInfo(), ex);
                }
            });

            // Runs every frame and pumps the game socket and then the chat socket, each only while
            // it is connected. Game-socket IO errors are logged as errors and chat errors as
            // warnings, and neither stops the frame.
            engine.preRender.registerHandler(() -> {
                try {
                    if (connection.isConnected())
                        connection.processInput();
                } catch (IOException ex) {
                    log.error("Error processing network-input", ex);
                }
                try {
                    if (clientChatService.isConnected()) {
                        clientChatService.processInput();
                    }
                } catch (IOException ex) {
                    log.warn("Error processing chat-network-input", ex);
                }
            });

        }

        // The pause and resume handlers are registered only in single player, and the methods
        // themselves also return early in multiplayer.
        if (this.isSinglePlayer()) {
            engine.onPause.registerHandler(this::pauseSimulation);
            engine.onResume.registerHandler(this::resumeSimulation);
        }

        ClientConfiguration.getInstance().getFullscreenConfig();
    }

    /**
     * Cancels a pending ready timeout and nulls the field, so calling it twice, or with nothing
     * pending, is harmless.
     */
    public void cancelReadyTimerTask() {
        if (readyTimeoutTask != null) {
            readyTimeoutTask.cancel();
            readyTimeoutTask = null;
        }
    }

    public MessageReporter getMessageReporter() {
        return messageReporter;
    }

    /**
     * Subscribed to the simulator's local-control-object hook in the constructor.
     */
    private void onControlObjectChange(UPObjectReference upObjectReference) {
        getGameUI().speedLabel.setText("");
        actionController.refreshIcons();

        SERVICE_Rating.get().onMovement();
    }

    /**
     * Does nothing while the realm game-results view is open; otherwise it records an analytics
     * event and returns to server selection.
     */
    public void onReconnectFailed() {
        if (!gameUI.realmClientService.isGameResultsOpen()) {
            analytics.sendEvent("game", "disconnect", "reconnection failed", null);

            applicationManager.backToServerSelection();
        }
    }

    /**
     * Delays the next stats and profiler report in onBeforeRender by a full PROFILER_LIMIT_MS from
     * now.
     */
    public void resetProfilerDraw() {
        lastProfilerDraw = System.currentTimeMillis();
    }

    /**
     * Opens the query page of the last used server in the browser
     */
    public void openQueryWindow(String type, Map<String, String> additionalParams) {
        // LinkedHashMap keeps "type" first and the extras in their insertion order; an extra entry
        // keyed "type" replaces the given type value.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("type", type);
        if (additionalParams != null)
            params.putAll(additionalParams);

        String baseUrl = applicationManager.getLastServerUrl();
        // A trailing slash is added if missing, so the result is the server URL, then "/query?",
        // then the encoded parameters.
        if (!baseUrl.endsWith("/"))
            baseUrl += "/";
        String url = baseUrl + "query?" + HttpParametersUtils.convertHttpParameters(params);
        Gdx.net.openURI(url);
    }

    public void toggleDebugPhysics() {
        showPhysicsDebug = !showPhysicsDebug;
    }

    /**
     * The message must be a JSON object whose "status" and "message" fields are strings; a parse
     * failure or a wrong type becomes an IllegalStateException. "success" goes on to fireReady,
     * "death" shows the death screen with the message, "timeout" retries, and any other status is
     * shown as a spawn error.
     */
    public void onSpawnResponse(String messageString) {
        String status;
        String message;

        try {
            JSONObject json = (JSONObject) JSONParserFactory.getParser().parse(messageString);
            status = (String) json.get("status");
            message = (String) json.get("message");
        } catch (ParseException | ClassCastException ex) {
            throw new IllegalStateException(ex);
        }

        if ("success".equals(status)) {
            fireReady(false);
        } else if ("death".equals(status)) {
            ClientDeathService deathService = SERVICE_Death.get(); 
            deathService.showDeathScreen(message, false);
        } else if ("timeout".equals(status)) {
            // retry the spawn
            loadingScreen.setState(LoadingScreen.State.SPAWN_RETRY);
            // The retry sends only the default spawn info, with no spawn type or parameters,
            // whatever the first request carried.
            sendSpawnRequest(DEFAULT_SPAWN_INFO);
        } else {
            // any other status is an error and is shown as such
            loadingScreen.setState(LoadingScreen.State.SPAWN_ERROR, status);
        }
    }

    /**
     * characterName must not be null. Colons become dashes, so with game id g1 the name "a:b"
     * gives "pub-g1-a-b".
     */
    public String generatePublicCharacterId(String characterName) {

        /*
        Ensure the characterName is free of the ":" character
         */
        String cleanCharacterName;
        if (characterName.contains(":")) {
            cleanCharacterName = characterName.replaceAll(":", "-");
        } else {
            cleanCharacterName = characterName;
        }

        return "pub-" + joinConfig.serverInfo.gameId + "-" + cleanCharacterName;
    }

    public boolean isReadyInstantly() {
        return readyInstantly;
    }

    public void setReadyInstantly(boolean readyInstantly) {
        this.readyInstantly = readyInstantly;
       
    }

    /**
     * Each step is wrapped in its own try block, so a failure in one step is logged and the rest
     * still run; the global tutorial instance and the inventory and raycast statics are cleared
     * last.
     */
    public void destroy() {
        try {
            simulator.clearAll();
        } catch (Exception ex) {
            log.error("Error clearing simulator", ex);
        }
        if (connection != null) {
            try {
                connection.closeConnection();
            } catch (Exception ex) {
                log.error("Error closing connection", ex);
            }
        }
        if (clientChatService != null) {
            try {
                clientChatService.disconnect();
            } catch (Exception ex) {
                log.error("Error disconnecting chat", ex);
            }
        }
        Tutorials.setInstance(null);
        InventoryManager.cleanup();
        RaycastRendererExtension.cleanup();
    }

    /**
     * Half a second of ticks, using integer division: with 30 ticks per second this is 15, and
     * with 25 it is 12.
     */
    private final static int MAX_FUTURE_TICK_THRESHOLD = FrameworkSettings.ticksPerSecond / 2;

    @Override
    protected void onSyncPacket(int endTick) {
        long now = System.currentTimeMillis();
        int targetTick = calculateTargetTick(now);

        // Only resync when endTick is ahead of our target tick or lags behind it
        // by more than MAX_FUTURE_TICK_THRESHOLD
        if (endTick > targetTick || endTick < targetTick - MAX_FUTURE_TICK_THRESHOLD) {
            this.syncTick = endTick;
            this.syncTimestamp = now;
        }
    }


    /**
     * Clean up when finished with a game
     */
    public void reset() {
        // An active recording is stopped and reported before the simulator is cleared, since the
        // report reads from the recorder.
        if (packetRecorder.isRecording()) {
            packetRecorder.stopRecording();
            sendRecordedData();
        }
        simulator.clearAll();

        engine.clearBehaviours();
        // pingStart, lastPingTime and objectsLoaded are fields of the base client, reset here
        // together with this class's state.
        pingStart = null;
        lastPingTime = 0;

        objectsLoaded = 0;
        lastFullSyncTick = 0;

        gameUI.clear();
        gameControls.clear();

        engine.getGameLayer().removeAllElements();
        engine.getOverlayEffectsLayer().removeAllElements();
        engine.getMapObjectContainer().removeAllElements();
    }

    /**
     * Asks for the first spawn, but only when the connection is in the Connected state; any other
     * state is logged and nothing is sent.
     */
    void initializeGame() {
        log.info("Initializing game");
        getGraphicsEngine().removeDeathFadeout();

        ConnectionState connectionState = connection.getState();
        if (connectionState != ConnectionState.Connected) {
            log.error("Unexpected connection state: " + connectionState);
            return;
        }

        requestSpawn(false);
    }

    public void requestSpawn(boolean resync) {
        requestSpawn(resync, DEFAULT_SPAWN_INFO, null, null);
    }

    /**
     * Single player skips the server round trip and goes straight to fireReady. Multiplayer shows
     * the spawn or resync loading state and waits for onSpawnResponse.
     */
    public void requestSpawn(boolean resync, String spawnInfo, String spawnType,
                             JSONObject spawnParams) {
        if (singlePlayer) {
            fireReady(resync);
        } else {
            loadingScreen.setState(resync ? LoadingScreen.State.SPAWN_RESYNC : LoadingScreen.State.SPAWN);

            sendSpawnRequest(spawnInfo, spawnType, spawnParams);
        }
    }

    private void sendSpawnRequest(String spawnInfo) {
        sendSpawnRequest(spawnInfo, null, null);
    }

    /**
     * spawnParams is stored as its JSON string, not as a nested object; spawnType falls back to
     * "default". An IOException from the socket becomes an IllegalStateException.
     */
    private void sendSpawnRequest(String spawnInfo, String spawnType, JSONObject spawnParams) {
        String dataString;
        JSONObject json = new JSONObject();
        json.put("spawnInfo", spawnInfo);
        json.put("spawnType", Dev.withDefault(spawnType, "default"));
        if (spawnParams != null)
            json.put("spawnParams", spawnParams.toJSONString());
        dataString = json.toJSONString();
        try {
            connection.sendSocketMessage("" + TOKEN_SPAWN + dataString);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * reset runs before the ReadyPacket is sent, so the scene the server sends arrives into a
     * cleared simulator and UI. waitForReady is a field of the base client.
     */
    public void fireReady(boolean resync) {
        loadingScreen.setState(LoadingScreen.State.REQUEST_SCENE);

        // clear previous state before requesting the scene
        reset();
        ReadyPacket readyPacket = new ReadyPacket();
        if (resync)
            readyPacket.setText("resync");
        packetSystem.sendPacket(readyPacket);
        waitForReady = true;

        // Monitor the server for a "ready" response.  If no response is received in a given amount of
        // time, reload the game.
        if (!singlePlayer) {
            // Any earlier timeout is cancelled first, so at most one ready timeout is pending at a
            // time.
            cancelReadyTimerTask();
            readyTimeoutTask = new Timer.Task() {
                @Override
                public void run() {
                    // The timeout does nothing while the realm lobby is active; it is not
                    // rescheduled, so no reload follows from it.
                    if (gameUI.realmClientService.isLobbyActive()) {
                        // don't reload while the lobby is active
                        return;
                    }

                    log.warn("READY signal timed-out; Re-loading game...");
                    reload(true);
                }
            };
            Timer.schedule(readyTimeoutTask, READY_TIMEOUT);
        }

        // Play the background music
        ClientMusicService.getInstance().playCategory("background");
    }

    /**
     * "observer" turns off action inputs. Otherwise a conscious local character gets its inputs
     * turned on, and an unconscious one gets the death screen. With no local character, inputs are
     * left as they are.
     */
    void handleSceneComplete(String valueString) {
        loadingScreen.setState(LoadingScreen.State.LOADED);
        if ("observer".equals(valueString)) {
            gameControls.deactivateActionInputs();
        } else {
            UPObjectReference characterRef = simulator.getLocalCharacter();
            if (characterRef != null) {
                ConsciousnessService consciousnessService = simulator.getServiceConfiguration().getBinding(
                        ConsciousnessService.class
                );
                boolean isConscious = consciousnessService.isConscious(characterRef);
                if (isConscious) {
                    gameControls.activateActionInputs();
                } else {
                    ClientDeathService deathService = (ClientDeathService) simulator.getServiceConfiguration().getBinding(
                            DeathService.class
                    );
                    deathService.showDeathScreen(null, true);
                }
            }
        }
        // Anchors tick 0 at the moment the scene completes, so calculateTargetTick counts ticks
        // from scene load.
        syncTick = 0;
        syncTimestamp = System.currentTimeMillis();
        // The per-frame tick, pre-render and debug-draw handlers are only registered once a scene
        // has completed.
        engine.onTick.registerHandler(doTick);
        engine.preRender.registerHandler(onBeforeRender);
        engine.postRender.registerHandler(renderDebug);
        gameUI.showMainToolBar();

        // The local action bar loads here; the networked one loads in onCommandServiceReady.
        if (isSinglePlayer()) {
            actionBarService.load();
        }
    }

    /**
     * Only closes the game socket, and does nothing in single player.
     */
    public void reloadGame() {
        if (connection != null)
            connection.closeConnection();
    }

    void reload(boolean isReadyTimeout) {
        if (connection != null)
            connection.closeConnection();
    }

    @Override
    protected int getEventTick(int tick) {
        // Single player uses the tick unchanged; multiplayer defers to the base client's mapping.
        return singlePlayer ? tick : super.getEventTick(tick);
    }

    /**
     * The sync check only runs in multiplayer with a loaded scene and a live connection, on ticks
     * that the simulator reports as Nth ticks of debugTickDelay. After it, the frame runs the
     * control pre-draw step, a UI refresh limited to once per 200 ms and a report limited to once
     * per 5 s.
     */
    private void onBeforeRender() {
        if (simulator.isSceneLoaded()) {
        if ((FrameworkSettings.useSyncCheck || doOneshotSyncCheck) && !singlePlayer
                && simulator.getCurrentTick() >= FrameworkSettings.debugTickDelay
                && simulator.isNthTick(FrameworkSettings.debugTickDelay)
                && connection.isConnected()) {

            // The check uses the state from debugTickDelay ticks back; with a delay of 10 at tick
            // 250, it inspects tick 240.
            int debugTick = getSimulator().getCurrentTick() - FrameworkSettings.debugTickDelay;

            // Do a full sync check every X number of ticks (or if doFullSyncCheck flag was set)
            if (FrameworkSettings.forceFullSyncCheck || doFullSyncCheck || FrameworkSettings.fullSyncCheckFrequency != null
                    && simulator.getCurrentTick() - lastFullSyncTick >= FrameworkSettings.fullSyncCheckFrequency) {

                log.debug("Doing a full sync check at tick " + simulator.getUniverseTick());

                lastFullSyncTick = simulator.getCurrentTick();
                List<UPObject> objectsToSend = new ArrayList<>();
                for (UPObject obj : simulator.getObjects().values()) {
                    // Each object is read in read-only mode at debugTick, and only objects that
                    // were simulating at that tick are sent.
                    simulator.getContext().executeInSource(obj, obj, debugTick, true, () -> {
                        if (obj.isSimulating())
                            objectsToSend.add(obj);
                    });
                }
                if (!objectsToSend.isEmpty()) {
                    fireMultisyncDebugObject(objectsToSend.toArray(new UPObject[0]));
                }
                doFullSyncCheck = false;
            }
            else {

                // Otherwise do a "control object sync check"
                readOnControlObject(controlObject -> {
                    if (!controlObject.isDestroyed()) {
                        fireMultisyncDebugObject(controlObject);
                    }
                });

            }

            // Cleared after either kind of check, so one request leads to exactly one check.
            doOneshotSyncCheck = false;
        }
        }
        // Runs every frame, before either throttle can return early.
        gameControls.onBeforeDraw();
        long drawMs = System.currentTimeMillis();
        // With lastDrawMs at 1000, a frame at 1150 returns here because 950 < 1000, while a frame
        // at 1200 draws because 1000 < 1000 is false.
        if (drawMs - UI_DRAW_LIMIT_MS < lastDrawMs)
            return;
        lastDrawMs = drawMs;
        gameUI.updateGraphics();
        // Only frames that passed the UI throttle reach this point, so reports come at most every
        // 5 s and on a UI-draw frame.
        if (drawMs - PROFILER_LIMIT_MS < lastProfilerDraw)
            return;
        changeManager.reportStats();
        lastProfilerDraw = drawMs;
        if (ProfilerClient.instance.isEnabled())
            ProfilerClient.instance.printAndReset();
    }

    @SuppressWarnings("ConstantConditions")
    private void doTick() {
        // Paired with the start("outside doTick") calls at the pause return and at the end, so
        // profiler time between frames is measured; early returns above the pause check leave it
        // closed.
        ProfilerClient.instance.end("outside doTick");

        if (!simulator.isSceneLoaded())
            return;

        if (ticksDelayed) {
            if (ignoreTicksUntil > 0L) {
                if (ignoreTicksUntil > System.currentTimeMillis())
                    return;
                else
                    ignoreTicksUntil = 0L;
            } else {
                if (simulator.isNthTick(150)) {
                    ignoreTicksUntil = System.currentTimeMillis() + 300L;
                    return;
                }
            }
        }

        // The pause return reopens the "outside doTick" section that was closed on entry.
        if (isSinglePlayer() && simulationPaused) {
            ProfilerClient.instance.start("outside doTick");
            return;
        }

        ProfilerClient.instance.start("GameClient-doTick");

        // DEBUG: Display system messages
        if (!GameComponents.systemMessages.isEmpty()) {
            for (String msg : GameComponents.systemMessages) {
                showSystemMessage(msg);
            }
            GameComponents.systemMessages.clear();
        }

        // DEBUG: Display queued messages
        if (!systemMessages.isEmpty()) {
            for (String msg : systemMessages) {
                showSystemMessage(msg);
            }
            systemMessages.clear();
        }

        // DEBUG: Display queued popups
        if (!popupMessages.isEmpty()) {
            for (String[] msgLines : popupMessages) {
                gameUI.openPopup(msgLines);
            }
            popupMessages.clear();
        }

        // The client bubble applies only in multiplayer and only when the event config enables it.
        final boolean clientBubble;
        if (!singlePlayer && FrameworkSettings.eventConfig.useClientBubble())
            clientBubble = true;
        else
            clientBubble = false;

        try {
            ProfilerClient.instance.start("Doing simulator-ticks");
            int startTick = simulator.getCurrentTick();
            long startTime = System.currentTimeMillis();
            // This local target shadows the syncTick field; the field keeps the anchor.
            int syncTick = calculateTargetTick();
            long deltaTicks = syncTick - startTick;

            int currentTick = simulator.getCurrentTick();

            while (currentTick < syncTick) {
                // Scheduled packets up to the target tick are processed before each simulator
                // tick.
                changeManager.processScheduledPackets(syncTick);

                // With 30 ticks per second, a target of 500 and the simulator at 400, the tick is
                // reset to 470, so catching up covers at most one second of ticks.
                if (clientBubble &&
                        syncTick - simulator.getCurrentTick() > FrameworkSettings.ticksPerSecond) {
                    int gotoTick = syncTick - FrameworkSettings.ticksPerSecond;
                    simulator.resetTick(gotoTick, false);
                    log.info("Skipping forward to tick " + gotoTick + " with target " + syncTick);
                }

                double tptMsStart = System.currentTimeMillis();
                simulator.doTick();
                if(this.getSinglePlayerGameMode() != null)
                    this.getSinglePlayerGameMode().tick();
                lastTPT = Math.round(System.currentTimeMillis() - tptMsStart);
                engine.tpt = (int) lastTPT;
                engine.objCount = simulator.getObjects().size();

                UPObjectReference controlObjectRef = simulator.getLocalControlledObject();
                if (controlObjectRef != null) {
                    readOnControlObject(controlObject -> {

                        // Velocity counts as zero unless the control object is simulating; a
                        // squared length above 1 counts as movement for the rating service.
                        UPVector velocity = UPVector.ZERO_VECTOR;
                        if (controlObject.isSimulating()) {
                            velocity = controlObject.getCoreAspect().getVelocity();
                        }

                        if (velocity.length2() > 1) {
                            SERVICE_Rating.get().onMovement();
                        }

                        GraphicsTestLayer graphicsTestLayer = (GraphicsTestLayer) engine.getGraphicsTestLayer();
                        graphicsTestLayer.doTick();

                        // Angular velocity feeds the dust field only in rotation mode; otherwise 0
                        // is passed.
                        engine.getDustfieldLayer().doTick(velocity, engine.isRotationMode() ? controlObject.getCoreAspect().getAngularVelocity().floatValue() : 0.0f);
                    });
                } else {
                    engine.getDustfieldLayer().doTick(UPVector.ZERO_VECTOR, 0.0f);
                }

                currentTick = simulator.getCurrentTick();
                // The target is recomputed on each pass, so time spent ticking moves the target
                // forward while the loop runs.
                syncTick = calculateTargetTick();

                // In order to not monopolize the rendering thread, if processing ticks normally
                // take a break after processing a certain number of ticks
                if (!clientBubble
                        && currentTick - startTick >= FrameworkSettings.ticksPerSecond) {
                    break;
                }

            }

            // Stop here if the heartbeat check fails
            boolean success = heartBeatManager.checkHeartBeat();
            if (!success) {
                return;
            }

            int deltaTick = simulator.getCurrentTick() - startTick;
            long deltaTime = System.currentTimeMillis() - startTime;
            // A batch of 10 or more ticks, or one lasting 500 ms or more, is logged at debug
            // level.
            if (deltaTick >= 10 || deltaTime >= 500) {
                drawTimeWarning(deltaTick, deltaTime);
                log.debug("Processed " + deltaTick + " ticks in " + deltaTime + "ms");
            }
            ProfilerClient.instance.end("Doing simulator-ticks");

            ProfilerClient.instance.start("Running GraphicComponent updates");
            simulator.getMonitorScheduler().executeMonitors();
            ProfilerClient.instance.end("Running GraphicComponent updates");

            ProfilerClient.instance.start("H5EBehaviours-act");
            // Behaviours advance by the simulated time, for example 3 ticks times secondsPerTick,
            // and not at all when no tick ran.
            if (deltaTick > 0)
                engine.processBehaviours(deltaTick * FrameworkSettings.secondsPerTick);
            ProfilerClient.instance.end("H5EBehaviours-act");

            ProfilerClient.instance.start("Graphic-Hook");
            Hooks.call(simulator.HOOK_GraphicsUpdate);
            ProfilerClient.instance.end("Graphic-Hook");

            ProfilerClient.instance.start("Camera-update");
            simulator.updateCamera();
            ProfilerClient.instance.end("Camera-update");

            // Advance any controller input
            ProfilerClient.instance.start("InputManager-doTick");
            if (deltaTick > 0)
                gameControls.getInputManager().doTick();
            ProfilerClient.instance.end("InputManager-doTick");

            // A batch that finished without an exception clears the flag, so a later failure gets
            // another resync attempt.
            triedResync = false;

        } catch (RuntimeException ex) {
            // A second exception before any clean tick is rethrown, and single player always
            // rethrows. Otherwise a resync spawn is requested and the frame goes on.
            if (triedResync) {
                log.fatal("Exception after resync attempt - giving up ", ex);
                throw ex;
            }
            if (isSinglePlayer()) {
                log.fatal("Simulation has crashed at tick " + simulator.getCurrentTick() + " with following exception: ", ex);
                throw ex;
            } else {
                log.fatal("Exception happened in the simulator at tick " + simulator.getCurrentTick() + " - firing Resync ", ex);
            }
            triedResync = true;
            requestSpawn(true);
        }

        ProfilerClient.instance.end("GameClient-doTick");
        ProfilerClient.instance.start("outside doTick");
    }

    private int calculateTargetTick() {
        return calculateTargetTick(System.currentTimeMillis());
    }

    /**
     * Elapsed milliseconds divided by tickRate, rounded up, and added to the anchor. With tickRate
     * 33 and 100 ms elapsed, 3.03 becomes 4, giving syncTick + 4; with no time elapsed, the result
     * is syncTick.
     */
    private int calculateTargetTick(long time) {
        double timeDiff = time - syncTimestamp;
        double ticks = (timeDiff / (double) tickRate);
        return syncTick + ((int) Math.ceil(ticks));
    }

    @SuppressWarnings("unused")
    private void drawTimeWarning(int deltaTick, long deltaTime) {
    }

    /**
     * Safe to call without an instance; the message shows on the next tick that gets past doTick's
     * early returns.
     */
    public static void addSystemMessage(String msg) {
        systemMessages.add(msg);
    }

    /**
     * Each call queues one popup, whose lines are the arguments in the order given.
     */
    public static void addPopupMessage(String... msgLines) {
        popupMessages.add(msgLines);
    }

    /**
     * Display the given message on the status message area
     */
    public void showConnectionStatusMessage(String msg, boolean stickyNotification) {
        // showMessage sets a status with null importance first, and the setStatus call below then
        // replaces it; a sticky notification passes -1f as its duration, and a transient one
        // passes null.
        showMessage(msg, MessagePacket.MessageType.CONNECTION_STATUS, null);
        gameUI.statusMessage.setStatus(msg, stickyNotification ? -1f : null, 0, false);
    }

    /**
     * Display the given system message in the game console
     */
    public void showSystemMessage(String msg) {
        showMessage(msg, MessagePacket.MessageType.SYSTEM, null);
    }

    /**
     * Display the given game message in the game console
     */
    public void showGameMessage(String msg) {
        showMessage(msg, MessagePacket.MessageType.GAME, null);
    }

    /**
     * Display a Notification (meaning it appears on screen as a transient message bubble or similar)
     */
    public void showNotification(String title, String msg, Integer timeToLiveInMs, boolean clickToRemove) {
        // NOT IMPLEMENTED YET
    }

    /**
     * Display a message in the game console with the appropriate prefix
     */
    public void showMessage(String msg, MessagePacket.MessageType type, MessagePacket.Importance importance) {
        // The prefix depends on the message type: types other than the listed ones print without a
        // prefix in white, and the listed types print in the same tan color.
        if (type == MessagePacket.MessageType.SYSTEM) {
            gameUI.gameConsole.print("SYSTEM: " + msg, "[#c9c099]");
            log.info("[System message] " + msg);
        } else if (type == MessagePacket.MessageType.GAME) {
            gameUI.gameConsole.print("GAME: " + msg, "[#c9c099]");
            log.debug("[Game message] " + msg);
        } else if (type == MessagePacket.MessageType.NOTIFICATION) {
            gameUI.gameConsole.print("GAME: " + msg, "[#c9c099]");
            log.debug("[Notification] " + msg);
        } else if (type == MessagePacket.MessageType.CONNECTION_STATUS) {
            gameUI.gameConsole.print(msg, "[#c9c099]");
            log.info("[Connection status] " + msg);
        } else if (type == MessagePacket.MessageType.SERVER_ERROR) {
            gameUI.gameConsole.print("SERVER ERROR: " + msg, "[#c9c099]");
            log.info("[Server error] " + msg);
        } else {
            gameUI.gameConsole.print(msg, "[#FFFFFF]");
            log.info("[Message] " + msg);
        }
        // HIGH importance sets status level 2, while MEDIUM or null sets level 1; any other
        // importance leaves the status area unchanged.
        if (importance == MessagePacket.Importance.HIGH) {
            gameUI.statusMessage.setStatus(msg, (Float) null, 2, true);
        } else if (importance == MessagePacket.Importance.MEDIUM || importance == null) {
            gameUI.statusMessage.setStatus(msg, (Float) null, 1, true);
        }
    }

    /**
     * A null default means a missing name throws. An empty default is rejected at once, and a
     * non-empty default is returned when the character is missing or has an empty name.
     */
    public String getLocalCharacterName(String _defaultName) {
        if (_defaultName != null && Strings.isEmpty(_defaultName)) {
            throw new IllegalArgumentException("Default value can't be blank");
        }

        UPObjectReference characterObjRef = simulator.getLocalCharacter();
        if (characterObjRef != null) {
            // Reads the CharacterAspect in read-only mode at the current tick.
            String name = simulator.getContext().executeInSource(characterObjRef, characterObjRef,
                    simulator.getCurrentTick(), /*isReadOnly:*/true, characterObj -> {
                        CharacterAspect character = characterObj.getAspect(CharacterAspect.class);
                        return character.getName();
                    });
            if (!Strings.isEmpty(name)) {
                return name;
            }
        }

        if (_defaultName == null) {
            throw new RuntimeException("Could not locate user name");
        }
        return _defaultName;
    }

    void sendRecordedData() {
        // Called from reset after recording stops; sends the recorder's data with the "report"
        // command.
        RecordingPacket packet = new RecordingPacket();
        packet.setCommand("report");
        packet.setData(packetRecorder.getRecordedData());
        packetSystem.sendPacket(packet);
    }

    /**
     * Logs one of three cases: recorder absent, recorded data present (printed serialized), or
     * nothing recorded.
     */
    void printPacketRecordingData() {
        if (packetRecorder == null)
            log.warn("Packet recording is disabled - nothing to print");
        else if (packetRecorder.hasLoadedData())
            log.info("Recorded packet data: " + packetRecorder.getRecordedData().getSerializedData());
        else
            log.warn("No packet data recorded - nothing to print");
    }

    public void toggleTicksDelayed() {
        ticksDelayed = !ticksDelayed;
    }

    public void toggleFakeLag() {
        // Single player has no connection, so the toggle is refused there with a system message.
        if (connection == null) {
            showSystemMessage("Fake lag is not supported in this mode");
            return;
        }

        connection.toggleFakeLag();
    }

    public void fireAdminCommand(String commandLine) {
        adminCommandHandler.fireCommand(commandLine);
    }

    @Override
    public void updateCombatModeFromSimulation(boolean combatModeOn) {
        gameControls.combatModeManager.updateCombatModeFromSimulation(combatModeOn);
    }

    @Override
    public void updateControlObjectVelocity(Vector2 velocity) {
        // The decimals are cut off, not rounded, and padded to two digits. For a length of 66.9
        // the value is about 5.098, giving 5 and 9, which shows as "5.09m/s"; 10.0 shows as
        // "10.00m/s".
        float value = velocity.len() / PIXELS_PER_METER;

        int valueInt = (int) value;
        int valueDecimals = (int) ((value - valueInt) * 100f);

        String prefix = "";
        if (valueDecimals < 10)
            prefix = "0";

        gameUI.speedLabel.setText(valueInt + "." + prefix + valueDecimals + "m/s");
    }

    @Override
    public ClientChangeManager getChangeManager() {
        return changeManager;
    }

    /**
     * Is this instance of the game client loading a single-player game?
     */
    @Override
    public boolean isSinglePlayer() {
        return singlePlayer;
    }

    /**
     * The simulator tied to this client
     */
    @Override
    public VoidspaceSimulator getSimulator() {
        return Dev.checkWiring(simulator);
    }

    /**
     * Grabs a certain module implementing the Service interface from the
     * management registry
     * 
     * @param serviceClass Class of the service to grab from the registry.
     * @param <S> The type of the service to return
     */
    public <S extends Service> S getService(Class<S> serviceClass) {
        // Resolved from the simulator's service configuration on each call.
        return simulator.getServiceConfiguration().getBinding(serviceClass);
    }

    /**
     * Handles the packet communication for this game client
     */

    @Override
    public PacketSystem getPacketSystem() {
        return Dev.checkWiring(packetSystem);
    }

    /**
     * The packethandler tied to this client
     */
    @Override
    public PacketHandler getPacketHandler() {
        return Dev.checkWiring(packetHandler);
    }

    @Override
    public void resize(int width, int height) {
    }

    /**
     * Tied packet recorder for this client
     */
    public SimulationPacketRecorder getPacketRecorder() {
        return Dev.checkWiring(packetRecorder);
    }

    public VoidspaceGraphicsEngine getGraphicsEngine() {
        return Dev.checkWiring(engine);
    }

    /**
     * Tied game configuration for this client
     */
    public GameConfig getGameConfig() {
        return Dev.checkWiring(gameConfig);
    }

    public GameUI getGameUI() {
        return Dev.checkWiring(gameUI);
    }

    public GameControls getGameControls() {
        return Dev.checkWiring(gameControls);
    }

    public ClientActions getClientActions() {
        return Dev.checkWiring(clientActions);
    }

    public ClientCommandService getClientCommandService() {
        return clientCommandService;
    }

    public DirectClientCommandService getDirectClientCommandService() {
        return applicationManager.getCommandService();
    }

    /**
     * A null reference or one that no longer resolves to an object returns without calling the
     * operation.
     */
    public void readOnObject(UPObjectReference objectRef, Callable1Args<UPObject> operation) {
        if (objectRef == null)
            return;

        UPObject object = TypeAccessHelper.getObject(objectRef, simulator, false);
        if (object == null)
            return;

        readOnObject(object, operation);
    }

    public void readOnObject(UPObject objectRef, Callable1Args<UPObject> operation) {
        // The operation runs in read-only mode at the current tick.
        simulator.getContext().executeInSource(objectRef, objectRef, simulator.getCurrentTick(), /*isReadOnly:*/true, operation);
    }

    public void readOnObject(UPObject object, Callable0Args operation) {
        simulator.getContext().executeInSource(object, object, simulator.getCurrentTick(), /*isReadOnly:*/true, operation);
    }

    public void readOnControlObject(Callable1Args<UPObject> operation) {
        // With no locally controlled object, the reference is null and this does nothing.
        UPObjectReference controlObjectRef = simulator.getLocalControlledObject();
        readOnObject(controlObjectRef, operation);
    }

    public void setCharacterCurrencies(String currencyName, String currencyImageRef) {
        // Always appends a new entry; an existing entry with the same name is not replaced.
        CurrencyContainer currencyContainer = new CurrencyContainer();
        currencyContainer.name = currencyName;
        currencyContainer.image = currencyImageRef;

        characterCurrencies.add(currencyContainer);
    }

    public void setUserFriends(FriendDataContainer container) {
        // A null container or a null list inside it leaves the current friends untouched;
        // otherwise the list is cleared and rebuilt with name and status only.
        if (container == null || container.container == null) {
            return;
        }

        userFriends.clear();
        for (FriendData friendData : container.container) {
            FriendContainer data = new FriendContainer();
            data.name = friendData.name;
            data.status = friendData.status;
            userFriends.add(data);
        }
    }

    public void removeCharacterCurrency(String currencyName) {
        // Removes through the iterator, so every entry matching the name goes in one pass without
        // a concurrent-modification error; currencyName must not be null.
        Iterator<CurrencyContainer> iterator = characterCurrencies.iterator();
        while (iterator.hasNext()) {
            CurrencyContainer currencyContainer = iterator.next();
            if (currencyName.equals(currencyContainer.name)) {
                iterator.remove();
            }
        }
    }

    public void pauseSimulation() {
        if (!isSinglePlayer())
            return;
        simulationPaused = true;
    }

    /**
     * Re-anchoring to the current tick keeps the paused wall time out of the target. Paused at
     * tick 300 for 10 s, the next target starts from 300 instead of 300 plus ten seconds of ticks.
     */
    public void resumeSimulation() {
        if (!isSinglePlayer())
            return;
        simulationPaused = false;
        if (simulator.isSceneLoaded()) {
            syncTimestamp = System.currentTimeMillis();
            syncTick = simulator.getCurrentTick();
        }
    }

    public List<CurrencyContainer> getCharacterCurrencies() {
        return characterCurrencies;
    }

    public List<FriendContainer> getUserFriends() {
        return userFriends;
    }

    public ActionBarService getActionBarService() {
        return actionBarService;
    }

    public GCActionBarController getActionController() {
        return actionController;
    }

    public TutorialController getTutorialController() {
        return tutorialController;
    }

    /**
     * Tells the tutorials the network is ready, and loads the action bar only when it is the
     * networked one.
     */
    public void onCommandServiceReady() {
        tutorialController.onNetworkReady();
        if (actionBarService instanceof VoidspaceActionBarService)
            actionBarService.load();
    }

    public PlatformNotificationService getPlatformNotificationService() {
        return platformNotificationService;
    }

    public SingleplayerConstructDatabase getSingleplayerConstructDatabase() {
        return singleplayerConstructDatabase;
    }

    public SinglePlayerHandler getSinglePlayerHandler() {
        return singlePlayerHandler;
    }

    /**
     * Returns the current SinglePlayerGameMode, or null if none is set.
     */
    public SinglePlayerGameMode getSinglePlayerGameMode() {
        return singlePlayerGameMode;
    }

    /**
     * Setting null stops the per-tick game mode calls in doTick.
     */
    public void setSinglePlayerGameMode(SinglePlayerGameMode _gameMode) {
        singlePlayerGameMode = _gameMode;
    }
}

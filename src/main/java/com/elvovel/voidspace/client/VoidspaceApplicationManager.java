/*
 * Drives the whole client as a libGDX ApplicationListener, switching each frame's rendering on a
 * GameState value that the navigation methods change. A login engine is built once in
 * onLoadComplete, while the game engine and GameClient are built on the render thread when the
 * state reaches INIT_CLIENT and torn down at the start of a later frame once needsCleanup is set.
 * Login, server, character and respawn flows go through the lazily built VoidspaceLoginManager and
 * record the latest join in one shared JoinConfig, which later "back to" and refresh calls reuse.
 * Silent login walks the platform auth options one async callback at a time. Public GenericEvent
 * fields let outside code hook into create, render, pause, state changes, joins and cleanup.
 */
package com.elvovel.voidspace.client;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.callable.Callable2Args;
import com.elvovel.common.shared.hooks.Hooks;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.gamecomponents.client.auth.AuthCredentials;
import com.elvovel.gamecomponents.client.auth.PlatformAuthOption;
import com.elvovel.gamecomponents.client.dialogs.login.GCGenericErrorWindow;
import com.elvovel.gamecomponents.client.dialogs.login.NewCharPreselectionInfo;
import com.elvovel.gamecomponents.client.windows.WindowManager;
import com.elvovel.html5engine.client.framework.GdxUtils;
import com.elvovel.html5engine.client.framework.H5EEngine;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5EResourceManager;
import com.elvovel.html5engine.client.framework.MasterInputProcessor;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.shared.GenericEvent.GenericEvent0Args;
import com.elvovel.html5engine.shared.GenericEvent.GenericEvent1Args;
import com.elvovel.html5engine.shared.GenericEvent.GenericEvent2Args;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.networking.framework.services.ServiceConfiguration;
import com.elvovel.voidspace.client.VideoPlaybackManager.VideoSurfaceStatus;
import com.elvovel.voidspace.client.VoidspaceLoginManager.LoginAuthSuccessButNotLinkedError;
import com.elvovel.voidspace.client.VoidspaceLoginManager.VoidspaceLoginInfo;
import com.elvovel.voidspace.client.VoidspaceLoginManager.VoidspaceServerInfo;
import com.elvovel.voidspace.client.analytics.ApplicationAnalytics;
import com.elvovel.voidspace.client.analytics.LibGdxAnalyticsNetworkAdapter;
import com.elvovel.voidspace.client.communication.Socket;
import com.elvovel.voidspace.client.communication.SocketConfig;
import com.elvovel.voidspace.client.gui.layers.LoginBackgroundLayer;
import com.elvovel.voidspace.client.gui.layers.UIDustfieldLayer;
import com.elvovel.voidspace.client.iapstores.IAPStoreManager;
import com.elvovel.voidspace.client.services.DirectClientCommandService;
import com.elvovel.voidspace.client.services.WalletService;
import com.elvovel.voidspace.shared.VoidspaceClassInitializer;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.services.ClientMusicService;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import static com.badlogic.gdx.Gdx.app;
import static com.elvovel.common.shared.log.Logger.getLogger;
import static com.elvovel.networking.framework.FrameworkSettings.ticksPerSecond;

/**
 * S is the socket type carried by the application config; this class only passes it through
 * appConfig and never uses it directly.
 */
public class VoidspaceApplicationManager<S extends Socket> implements ApplicationListener {

  /**
   * The same number is used both to add and to remove an input processor or to create an engine,
   * so each value must stay distinct from the others.
   */
  protected static final int FULLSCREEN_PRIORITY = 1000;
  public static final int VIDEO_PRIORITY = 100;
  public static final int GAME_ENGINE_PRIORITY = 20;
  public static final int LOGIN_ENGINE_PRIORITY = 10;

  /**
   * Must run before any login screen is opened, because it creates loginLayer and getLoginManager
   * captures that layer on its first call; it also stores the resource manager and skin that
   * initializeClient later reuses for the game engine.
   */
  public void onLoadComplete(H5EResourceManager resourceManager, Skin skin) {
    loginGraphicsEngine = new H5EEngine();
    loginGraphicsEngine.setResourceManager(resourceManager);
    loginGraphicsEngine.setSkin(skin);
    loginGraphicsEngine.setFrameSkip(true);
    loginGraphicsEngine.setTargetTps(ticksPerSecond);
    loginGraphicsEngine.create(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), LOGIN_ENGINE_PRIORITY);
    loginGraphicsEngine.setMinimumUiResolution(600);
    // The scale is set once now and again on every resize, so the login UI follows the window
    // size.
    loginGraphicsEngine.setUiScale(loginGraphicsEngine.calculatePrefUiScale());
    loginGraphicsEngine.onResize.registerHandler(() -> loginGraphicsEngine.setUiScale(loginGraphicsEngine.calculatePrefUiScale()));
    WindowManager.getInstance(loginGraphicsEngine).setMobileMode(loginGraphicsEngine.isMobileMode());
    // Only on mobile web is a one-shot processor added: the first touch-up requests fullscreen,
    // the processor then removes itself by its priority key, and returning false leaves the touch
    // unhandled for the other processors.
    if (GdxUtils.isType(ApplicationType.WebGL) && GdxUtils.isMobileWeb()) {
      MasterInputProcessor.INSTANCE.addProcessor(FULLSCREEN_PRIORITY,
              new InputAdapter() {
                @Override
                public boolean touchUp(int x, int y, int pointer, int button) {
                  Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode(Gdx.graphics.getMonitor()));
                  MasterInputProcessor.INSTANCE.removeProcessor(FULLSCREEN_PRIORITY);   // turn on fullscreen mode on first touch and only once
                  return false;
                }
              }
      );
    }
    // Layers are cleared first so that repeated loads start from an empty engine, then added in
    // the order background, dust field and finally the "login" UI layer.
    loginGraphicsEngine.clearLayers();
    loginGraphicsEngine.addLayer(new LoginBackgroundLayer(loginGraphicsEngine));
    loginGraphicsEngine.addLayer(new UIDustfieldLayer(loginGraphicsEngine, 800, 2000, 2000, 1500));
    // The video manager draws through the login engine, and playIntro can pass the login layer
    // created on the next line.
    videoManager.setEngine(loginGraphicsEngine);
    loginLayer = loginGraphicsEngine.newUILayer("login");

    this.resourceManager = resourceManager;
    this.skin = skin;
    // Registering the music service on onStateChange means every real transition made by
    // setGameState reaches it with the old and new state.
    ClientMusicService.Init();
    onStateChange.registerHandler(ClientMusicService.getInstance()::onStateChangeHandler);
    // Redraw all layers once a downloadable sprite has arrived
    Hooks.subscribe(resourceManager.onDownloadableSpriteUpdated, (Callable1Args<String>) url -> {
      log.info("Download for a sprite has finished from " + url);
      // Either engine may be null when the download finishes: the game engine exists only between
      // INIT_CLIENT and cleanup, so both are checked separately.
      if (loginGraphicsEngine != null) {
        for (H5ELayer layer : loginGraphicsEngine.getLayers()) layer.invalidateBuffer();
      }
      if (graphicsEngine != null) {
        for (H5ELayer layer : graphicsEngine.getLayers()) layer.invalidateBuffer();
      }
    });

    // toggleFullscreen flips the mode rather than setting it, so it is only called when the
    // current mode differs from the saved configuration.
    boolean fullscreenConfig = ClientConfiguration.getInstance().getFullscreenConfig();
    boolean isFullscreen = loginGraphicsEngine.getFullscreen();
    if (isFullscreen != fullscreenConfig) {
      loginGraphicsEngine.toggleFullscreen();
    }

    // Store installation is posted to the application thread, so it runs after this load callback
    // has returned.
    app.postRunnable(storeManager::installStores);
  }

  public DirectClientCommandService getCommandService() {
    return commandService;
  }

  public IAPStoreManager getStoreManager() {
    return storeManager;
  }

  public WalletService getWalletService() {
    return walletService;
  }

  public String getStartonateKey() {
    return gameHttpClient.getStartonateKey();
  }

  /**
   * Reads from the join recorded by the latest joinGame, so it reflects the most recent server
   * even after a character switch or refresh.
   */
  public long getLastGameId() {
    return lastJoinConfig.getGameId();
  }

  public String getLastServerUrl() {
    return lastJoinConfig.getServerUrl();
  }

  public GameHttpClient getHttpClient() {
    return gameHttpClient;
  }

  private final Logger log = getLogger(VoidspaceApplicationManager.class);

  private final VoidspaceClassInitializer classInitializer;
  private final GameHttpClient gameHttpClient;
  private final VoidspaceApplicationConfig<S> appConfig;
  /**
   * addPlatformAuthOption inserts at index 0, so the list is in reverse registration order and the
   * SavedTokenAuth added by the constructor ends up behind any later options.
   */
  private final List<PlatformAuthOption> platformAuthOptionList = new LinkedList<>();
  public final ApplicationAnalytics analytics;
  public final VideoPlaybackManager videoManager;

  /**
   * gameClient and graphicsEngine exist only from initializeClient until cleanExistingClient or
   * dispose sets them back to null.
   */
  private GameClient gameClient;
  private VoidspaceGraphicsEngine graphicsEngine;
  private H5EEngine loginGraphicsEngine;
  private VoidspaceLoginManager loginManager;
  private H5ELayer loginLayer;
  private H5EResourceManager resourceManager;
  private Skin skin;
  /**
   * Null means no earlier frame in the current LOGIN state; setGameState clears it, so the first
   * LOGIN frame only records the time and processes no behaviours.
   */
  private Long lastRenderTime;

  private boolean paused;
  /**
   * Set by navigation methods and consumed at the start of the next unpaused frame, so engines are
   * never disposed from inside a callback or mid-frame.
   */
  private boolean needsCleanup;

  /**
   * The client starts in LOAD, where render only fires onLoadRender until something moves the
   * state on.
   */
  private GameState currentGameState = GameState.LOAD;

  /**
   * Written by launchSinglePlayer or joinGame just before the state becomes INIT_CLIENT, and read
   * by initializeClient on the following frame.
   */
  private LaunchConfig launchConfig;

  private final IAPStoreManager storeManager;
  private final WalletService walletService;
  private final DirectClientCommandService commandService;

  /**
   * Removes the processor registered under VIDEO_PRIORITY; the constructor ties this to the video
   * manager's onClosed event.
   */
  private void onVideoClosed(){
    MasterInputProcessor.INSTANCE.removeProcessor(VIDEO_PRIORITY);
  }

  /**
   * The login layer is handed to the player only when showError is true, otherwise null is passed;
   * joinGame uses false when playing the intro for a new character.
   */
  public void playIntro(boolean showError) {
    videoManager.play(showError?loginLayer:null, Gdx.files.internal("intro.mp4"));
  }

  /**
   * @param appConfig -- configuration of the voidspace client that wraps this application manager
   */
  public VoidspaceApplicationManager(VoidspaceApplicationConfig<S> appConfig) {
    String apiServerUrl = appConfig.apiServerUrl;
    // Class initialization runs first, before the HTTP client, analytics, stores or services are
    // created.
    this.classInitializer = new VoidspaceClassInitializer(true);
    this.classInitializer.runInitialization();
    this.gameHttpClient = new GameHttpClient(apiServerUrl);
    this.appConfig = appConfig;
    this.analytics = new ApplicationAnalytics(
            new LibGdxAnalyticsNetworkAdapter(appConfig.analyticsUrl),
            "UA-XXXXXXXX-X", appConfig.launcherMetadata);
    this.videoManager = new VideoPlaybackManager(appConfig.platformVideoPlayer);
    this.storeManager = new IAPStoreManager();
    this.walletService = new WalletService(this);
    this.commandService = new DirectClientCommandService(this);
    // Closing a video always removes its input processor, wherever the video was started from.
    videoManager.onClosed.registerHandler(this::onVideoClosed);
    addPlatformAuthOption(new SavedTokenAuth(this));
  }

  /**
   * Only fires onCreate; engines and screens are built later, in onLoadComplete and the
   * INIT_CLIENT frame.
   */
  @Override
  public void create() {
    onCreate.fire();
  }

  /**
   * Each part is resized only if it currently exists; the video surface only while it is OPENED.
   */
  @Override
  public void resize(int width, int height) {
    if (loginGraphicsEngine != null) {
      loginGraphicsEngine.resize(width, height);
    }
    if (graphicsEngine != null) {
      graphicsEngine.resize(width, height);
    }
    if (gameClient != null) {
      gameClient.resize(width, height);
    }
    if (videoManager != null && videoManager.getStatus() == VideoSurfaceStatus.OPENED) {
      videoManager.resize(width, height);
    }
  }

  @Override
  public void render() {
    // Any Throwable from a frame is logged and swallowed, so one failing frame does not stop the
    // libGDX loop and the next frame runs normally.
    try {
      doRender();
    } catch (Throwable ex) {
      log.error("Exception during render() call", ex);
    }
  }

  private void doRender() {
    // onRender fires on every frame, including paused ones.
    onRender.fire();
    // When paused and the config allows pausing, cleanup, video and state rendering all wait until
    // resume; with pausable false, frames keep rendering while paused.
    if (paused && this.appConfig.pausable) {
      onPausedRender.fire();
      return;
    }


    //Clean the existing game if the flag is set
    if (needsCleanup) {
      // Cleanup comes before the state dispatch, so after openSingleplayer the old client is
      // destroyed first and the INIT_CLIENT case then builds a new one in the same frame.
      needsCleanup = false;
      cleanExistingClient();
    }

    // if video playing, we render it instead of the rest of logic
    final VideoSurfaceStatus videoStatus = videoManager.getStatus();
    // While a video is open it replaces all other drawing and no fade overlay is drawn.
    if (videoStatus == VideoPlaybackManager.VideoSurfaceStatus.OPENED) {
      videoManager.renderVideo();
      return;
      // if for some reason rendering engine has not switched back to ui viewport, do it now
    } else if (videoStatus == VideoPlaybackManager.VideoSurfaceStatus.CLOSING) {
      if (graphicsEngine != null) graphicsEngine.getUiViewport().apply();
      if (loginGraphicsEngine != null) loginGraphicsEngine.getUiViewport().apply();
    }

    //Now figure out if we need to change state and handle rendering properly
    switch (currentGameState) {
      case RUNNING:
        // Relies on graphicsEngine being set: only initializationComplete moves the state to
        // RUNNING, right after initializeClient built the engine.
        graphicsEngine.render();
        break;

      case LOGIN:
        //if lastRenderTime is defined subtract from current time in milliseconds to get the delta in ms
        final long renderTime = System.currentTimeMillis();
        if (lastRenderTime != null) {
          // The delta is passed in seconds: a previous frame at 1000 ms and this one at 1016 ms
          // give 16 / 1000 = 0.016.
          loginGraphicsEngine.processBehaviours((renderTime - lastRenderTime) / 1000f);
        }
        //after processing behaviours delta it is time to save the lastRenderTime
        lastRenderTime = renderTime;
        loginGraphicsEngine.render();
        break;

      case LOAD:
        onLoadRender.fire();
        break;

      case INIT_CLIENT:
        // initializeClient ends by switching to RUNNING, so this case runs once per launch and the
        // game engine first renders on the next frame.
        initializeClient();
        break;
      // WAIT and SINGLEPLAYER_SETUP land here and draw nothing from this class, so the screen
      // keeps only what video or other hooks draw.
      default:
        break;
    }

    //for overlays - additive windows drawn over above stuff (transition or exit overlays)
    if (videoStatus == VideoPlaybackManager.VideoSurfaceStatus.OPENING || videoStatus == VideoPlaybackManager.VideoSurfaceStatus.CLOSING)
      videoManager.drawFadeOut();
  }

  /**
   * Cleans up the current client and rejoins with the login, server and character from the last
   * join; the success callback is empty and an error is only logged, leaving the state at LOGIN.
   */
  public void refreshGame() {
    needsCleanup = true;
    setGameState(GameState.LOGIN);
    getLoginManager().joinWithExistingCharacter(lastJoinConfig.loginInfo, lastJoinConfig.serverInfo, lastJoinConfig.characterInfo, () -> {
    }, error -> log.error("Error on refresh: " + error));
  }

  /**
   * Pending HTTP requests are cancelled before trying silent login; on failure the login screen
   * and the linkable-accounts popup are shown, the popup presumably listing credentials collected
   * during the failed attempts.
   */
  public void openLogin() {
    needsCleanup = true;
    setGameState(GameState.LOGIN);
    gameHttpClient.cancelRequests();
    attemptSilentLogin(info -> {
      log.info("Silent login successful");
      getLoginManager().onSuccessfulLogin(info);
    }, () -> {
      log.info("All silent login attempts failed");
      getLoginManager().openLoginScreen();
      getLoginManager().showLinkableAccountsPopup();
    });
  }

  /**
   * Starts a chain of asynchronous attempts that share one iterator across callbacks; an empty
   * option list goes straight to the failure callback, which also makes the first next() call
   * valid.
   */
  private void attemptSilentLogin(Callable1Args<VoidspaceLoginInfo> onSuccessCallback, Callable0Args onFailureCallback) {
    if (getLoginManager().getPlatformAuthOptions().isEmpty()) {
      onFailureCallback.call();
      return;
    }

    Iterator<PlatformAuthOption> optionsIterator = getLoginManager().getPlatformAuthOptions().iterator();
    PlatformAuthOption nextAuthOption = optionsIterator.next();
    nextAuthOption.silentLogin(authCredentials -> executeSilentLogin(optionsIterator, onSuccessCallback, onFailureCallback, authCredentials));
  }

  /**
   * Null credentials mean the option produced nothing, so the next option is tried or failure is
   * reported. For options A and B, where A yields null and B authenticates but is not linked, B's
   * credentials are queued for linking and then the failure callback runs.
   */
  private void executeSilentLogin(Iterator<PlatformAuthOption> optionsIterator, Callable1Args<VoidspaceLoginInfo> onSuccessCallback, Callable0Args onFailureCallback, AuthCredentials authCredentials) {
    if (authCredentials == null) {
      if (optionsIterator.hasNext()) {
        PlatformAuthOption nextAuthOption = optionsIterator.next();
        nextAuthOption.silentLogin(nextAuthCredentials -> executeSilentLogin(optionsIterator, onSuccessCallback, onFailureCallback, nextAuthCredentials));
      } else {
        onFailureCallback.call();
      }
      return;
    }

    // A login error that means authentication worked but the account is unlinked keeps the
    // credentials for linking; any error then moves on to the next option.
    getLoginManager().login(authCredentials, onSuccessCallback, error -> {
      if (error instanceof LoginAuthSuccessButNotLinkedError) {
        log.info("Adding credentials to link: " + authCredentials);
        getLoginManager().addAccountsToLink(authCredentials);
      }
      if (optionsIterator.hasNext()) {
        PlatformAuthOption nextAuthOption = optionsIterator.next();
        nextAuthOption.silentLogin(nextAuthCredentials -> executeSilentLogin(optionsIterator, onSuccessCallback, onFailureCallback, nextAuthCredentials));
      } else {
        onFailureCallback.call();
      }
    });
  }

  /**
   * needsCleanup makes the next frame destroy any old client before INIT_CLIENT, set by
   * launchSinglePlayer, builds the single-player one; the login screen is opened after that state
   * change.
   */
  public void openSingleplayer() {
    needsCleanup = true;
    launchSinglePlayer();
    gameHttpClient.cancelRequests();
    getLoginManager().openLoginScreen();
  }

  /**
   * These back navigations all read lastJoinConfig, so they assume a join or setLastUserToken has
   * already filled in the needed parts.
   */
  public void backToServerSelection() {
    needsCleanup = true;
    openServerSelection(lastJoinConfig.loginInfo);
  }

  public void backToRealmServerLogin() {
    needsCleanup = true;
    openRealmConnectionWindow(lastJoinConfig.loginInfo);
  }

  public void backToCharacterSelection() {
    needsCleanup = true;
    openCharacterSelection(lastJoinConfig.loginInfo.token, lastJoinConfig.serverInfo.gameId);
  }

  /**
   * No cleanup is requested here: the game client stays alive with its input removed while the
   * LOGIN state shows the respawn screen, and respawn reverses this.
   */
  public void toRespawnSelection() {
    gameClient.getGraphicsEngine().removeInput();
    setGameState(GameState.LOGIN);
    getLoginManager().openCharacterRespawnScreen(lastJoinConfig.loginInfo, lastJoinConfig.serverInfo, lastJoinConfig.characterInfo);
  }

  /**
   * Uses the login and server of the last join to fetch every character on that server.
   */
  public void loadCharacters(Callable1Args<List<VoidspaceCharacterInfo>> successCallback, Callable1Args<String> errorCallback) {
    // Load the full list of characters if requested
    loginManager.loadGameCharacters(lastJoinConfig.loginInfo, lastJoinConfig.serverInfo, successCallback, errorCallback);
  }

  /**
   * Posted to the app thread so the state change and cleanup happen between frames; WAIT draws
   * nothing from this class while the join runs, and a failed join falls back to character
   * selection.
   */
  public void switchCharacter(VoidspaceCharacterInfo charInfo) {
    app.postRunnable(() -> {
      // Cleanup and disconnect
      needsCleanup = true;
      setGameState(GameState.WAIT);
      gameHttpClient.cancelRequests();
      // Join with the new character, if it fails, go back to character selection
      loginManager.joinWithExistingCharacter(lastJoinConfig.loginInfo, lastJoinConfig.serverInfo, charInfo, () -> {
      }, err -> {
        log.error("Error switching character: " + err);
        backToCharacterSelection();
      });
    });
  }


  /**
   * Returns from the respawn screen to RUNNING with the same game client, restores its input and
   * asks it to spawn using the chosen method and parameters.
   */
  public void respawn(final String spawnMethod, final JSONObject spawnParams) {

    app.postRunnable(() -> {
            setGameState(GameState.RUNNING);
            gameClient.getGraphicsEngine().setupInput();
            gameClient.requestSpawn(false, "respawn", spawnMethod, spawnParams);
          }
    );
  }

  /**
   * Opens character creation for the last server, preselecting spawn type "CHAR", after requesting
   * cleanup of the running client.
   */
  public void toAddCharacterScreen() {
    app.postRunnable(() -> {
      needsCleanup = true;
      setGameState(GameState.LOGIN);
      gameHttpClient.cancelRequests();
      NewCharPreselectionInfo preselectionInfo = new NewCharPreselectionInfo();
      preselectionInfo.spawnType = "CHAR";
      loginManager.openCharacterCreateScreen(lastJoinConfig.loginInfo, lastJoinConfig.serverInfo, preselectionInfo);
    }
    );
  }

  /**
   * Like the other screen openers, it switches to LOGIN and cancels pending HTTP requests before
   * showing the screen.
   */
  private void openServerSelection(VoidspaceLoginInfo loginInfo) {
    setGameState(GameState.LOGIN);
    gameHttpClient.cancelRequests();
    getLoginManager().openServerSelectScreen(loginInfo);
  }

  /**
   * Runs the verify, server lookup and ping chain first, and only then opens the screen; any
   * failure logs and shows the error window.
   */
  private void openCharacterSelection(String token, long gameId) {
    initializeForServer(token, gameId, (loginInfo, serverInfo) -> getLoginManager().openCharacterSelectScreen(loginInfo, serverInfo), error -> {
      log.error("Unable to initialize for server {} (error {})", gameId, error);
      showErrorWindow();
    });
  }

  private void openRespawnSelection(String token, long gameId, VoidspaceCharacterInfo characterInfo) {
    initializeForServer(token, gameId, (loginInfo, serverInfo) -> getLoginManager().openCharacterRespawnScreen(loginInfo, serverInfo, characterInfo), error -> {
      log.error("Unable to initialize for server {} (error {})", gameId, error);
      showErrorWindow();
    });
  }

  /**
   * The Back button sends an analytics event, closes the window and returns to server selection,
   * which reads lastJoinConfig.loginInfo; dispatchLoginStep sets that through setLastUserToken
   * before reaching here.
   */
  private void showErrorWindow() {
    GCGenericErrorWindow window = new GCGenericErrorWindow(loginLayer);
    window.addH1("Failed to connect to server.");
    window.row();
    window.addH2("Please try again later.");
    window.addEmptyLine(30);
    window.addMediumButton("Back").getActor().addButtonListener(() -> {
      analytics.sendEvent("game", "failed to verify", "no connection to server", null);
      window.close();
      backToServerSelection();
    });
    window.open();
  }

  private void openRealmConnectionWindow(VoidspaceLoginInfo loginInfo) {
    setGameState(GameState.LOGIN);
    gameHttpClient.cancelRequests();
    getLoginManager().openRealmCharacterSelectScreen(loginInfo);
  }

  /**
   * Chains verify, loadServers and pingServer; each stage reports failure through errorCallback
   * with its own prefix, for example "Login failed: " for verification.
   */
  private void initializeForServer(String token, final long gameId, final Callable2Args<VoidspaceLoginInfo, VoidspaceServerInfo> successCallable, final Callable1Args<String> errorCallback) {
    setGameState(GameState.LOGIN);
    gameHttpClient.cancelRequests();
    final VoidspaceLoginInfo loginInfo = new VoidspaceLoginInfo(token);
    getLoginManager().verify(loginInfo, (newLoginInfo) -> getLoginManager().loadServers(newLoginInfo, (serverList) -> {
              VoidspaceServerInfo gameInfo = null;
              // Takes the first server whose gameId matches; if none matches the chain stops with
              // "Unable to find the game".
              for (VoidspaceServerInfo s : serverList) {
                if (s.gameId == gameId) {
                  gameInfo = s;
                  break;
                }
              }
              if (gameInfo != null) {
                VoidspaceServerInfo serverInfo = gameInfo;
                getLoginManager().pingServer(serverInfo, () -> successCallable.call(loginInfo, serverInfo), (error) -> errorCallback.call("Unable to connect: " + error));
              } else {
                errorCallback.call("Unable to find the game");
              }
            }, (error) -> errorCallback.call("Unable to find connection info: " + error)),
        (error) -> errorCallback.call("Login failed: " + error));
  }

  /**
   * With no hook in the config, every selection is accepted; otherwise the hook's answer decides.
   */
  boolean onServerSelected(String token, String serverUrl, long gameId, boolean isRealm) {
    if (appConfig.onServerSelected == null) return true;
    return appConfig.onServerSelected.call(token, serverUrl, gameId, isRealm);
  }

  /**
   * The single-player launch config has no socket configs, so GameClient receives null for both.
   */
  private void launchSinglePlayer() {
    launchConfig = LaunchConfig.singlePlayer();
    analytics.sendScreenView("Playing on SinglePlayer");
    analytics.sendInAppUrl("play/singleplayer");
    setGameState(GameState.INIT_CLIENT);
  }

  /**
   * Replaces the login info with one that holds only the token; the stored server and character
   * are left unchanged.
   */
  public void setLastUserToken(String lastUserToken) {
    lastJoinConfig.loginInfo = new VoidspaceLoginInfo(lastUserToken);
  }

  /**
   * Records the join, builds the socket configs, fixes the server name for analytics, optionally
   * plays the intro and moves to INIT_CLIENT so the next frame builds the client.
   */
  public void joinGame(VoidspaceLoginInfo loginInfo, VoidspaceServerInfo serverInfo, VoidspaceCharacterInfo characterInfo, String connectionToken, boolean isRealmServer, boolean isNewCharacter) {
    this.lastJoinConfig.loginInfo = loginInfo;
    this.lastJoinConfig.serverInfo = serverInfo;
    this.lastJoinConfig.characterInfo = characterInfo;
    this.lastJoinConfig.connectionToken = connectionToken;
    this.isRealmServer = isRealmServer;

    // The cast keeps only the low 32 bits of the long game id for the analytics value.
    analytics.sendEvent("game", "join", null, (int) serverInfo.gameId);

    // The event server gets the login token and the game server the connection token, so a
    // connection token "abc" yields game-server params "token=abc".
    var eventServerSocketConfig = new SocketConfig();
    eventServerSocketConfig.baseUrl = appConfig.eventServerUrl;
    eventServerSocketConfig.params = "token=" + loginInfo.token;
    var gameServerSocketConfig = new SocketConfig();
    gameServerSocketConfig.baseUrl = serverInfo.serverUrl;
    gameServerSocketConfig.params = "token=" + connectionToken;

    launchConfig = LaunchConfig.multiPlayer(eventServerSocketConfig, gameServerSocketConfig);

    // Fires with the server URL before the name is changed below.
    onGameJoin.fire(serverInfo.serverUrl, connectionToken);

    // Realm servers are always reported as "Realms", which gives the in-app URL "play/realms"; a
    // missing name becomes "unknown" so toLowerCase never sees null.
    if(serverInfo.isRealm()){
      serverInfo.name = "Realms";
    } else if (serverInfo.name == null) {
      serverInfo.name = "unknown";
    }

    analytics.sendScreenView("Playing on " + serverInfo.name);
    analytics.sendInAppUrl("play/" + serverInfo.name.toLowerCase());

    if (isNewCharacter) playIntro(false);
    setGameState(GameState.INIT_CLIENT);
  }

  /**
   * Called from the INIT_CLIENT frame; the simulator subclass supplies the client's own service
   * configuration, and GameClient gets a copy of the join config so later edits to lastJoinConfig
   * do not reach it.
   */
  private void initializeClient() {
    graphicsEngine = new VoidspaceGraphicsEngine();
    graphicsEngine.setFrameSkip(true);
    graphicsEngine.setTargetTps(ticksPerSecond);
    graphicsEngine.setResourceManager(resourceManager);
    graphicsEngine.setSkin(skin);
    graphicsEngine.setDebugMode(true);
    graphicsEngine.create(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), GAME_ENGINE_PRIORITY);
    graphicsEngine.setupDebugInfoViewer();
    graphicsEngine.setUiScale(graphicsEngine.calculatePrefUiScale());

    VoidspaceSimulator simulator = new VoidspaceSimulator(graphicsEngine, classInitializer, appConfig.contextProvider) {
      @Override
      protected ServiceConfiguration createServiceConfiguration() {
        return new VoidspaceClientServiceConfiguration(this);
      }
    };
    gameClient = new GameClient(this, graphicsEngine, simulator, launchConfig.singlePlayer,
        appConfig.singlePlayerHandlerFactory, appConfig.socketFactory,
        launchConfig.gameServerSocketConfig, launchConfig.eventServerSocketConfig,
        appConfig.platformNotificationService, appConfig.constructDefFile, this.analytics, lastJoinConfig.copy());

    onClientInitialized.fire(gameClient);
    initializationComplete();
  }

  /**
   * The engine is disposed before the client is destroyed, and onClean fires even when neither
   * existed; the login engine is kept.
   */
  public void cleanExistingClient() {
    if (graphicsEngine != null) {
      graphicsEngine.dispose();
      graphicsEngine = null;
    }
    if(gameClient != null) {
      gameClient.destroy();
      gameClient = null;
    }
    onClean.fire();
  }

  /**
   * Moves to RUNNING, so the render loop starts drawing the game engine.
   */
  public void initializationComplete() {
    setGameState(GameState.RUNNING);
  }

  /**
   * Chooses the first screen from the startup hint. A token with server type "system" opens the
   * realm window, a token with a game id opens character selection for that game, and a token
   * alone opens server selection.
   */
  public void dispatchLoginStep(VoidspaceStartupHint startupHint) {
    if (startupHint.isSinglePlayer()) {
      launchSinglePlayer();
    } else if (startupHint.getUserToken() == null) {
      openLogin();
    } else {
      setLastUserToken(startupHint.getUserToken());
      if ("system".equals(startupHint.getServerType())) {
        openRealmConnectionWindow(new VoidspaceLoginInfo(startupHint.getUserToken()));
      } else if (startupHint.getGameId() != null) {
        openCharacterSelection(startupHint.getUserToken(), startupHint.getGameId());
      } else {
        openServerSelection(new VoidspaceLoginInfo(startupHint.getUserToken()));
      }
    }
  }

  @Override
  public void pause() {
    // The flag takes effect at the start of the next frame; the game engine, when present, gets
    // its own pause event.
    paused = true;
    onPause.fire();
    if (graphicsEngine != null) {
      graphicsEngine.onPause.fire();
    }
  }

  @Override
  public void resume() {
    paused = false;
    onResume.fire();
    if (graphicsEngine != null) {
      graphicsEngine.onResume.fire();
    }
  }

  /**
   * Null or an unchanged state is ignored, so no event fires and the render timer keeps running; a
   * real change fires onStateChange and restarts login timing.
   */
  public void setGameState(GameState newState) {
    if (newState != null && currentGameState != newState) {
      GameState lastGameState = this.currentGameState;
      currentGameState = newState;
      onStateChange.fire(lastGameState, newState);
      lastRenderTime = null;
    }
  }

  /**
   * Unlike cleanExistingClient, this also disposes the login engine and does not fire onClean.
   */
  @Override
  public void dispose() {
    if (graphicsEngine != null) {
      graphicsEngine.dispose();
      graphicsEngine = null;
    }
    if (gameClient != null) {
      gameClient.destroy();
      gameClient = null;
    }
    if (loginGraphicsEngine != null) {
      loginGraphicsEngine.dispose();
      loginGraphicsEngine = null;
    }

    gameHttpClient.cancelRequests();
  }

  /**
   * doRender handles RUNNING, LOGIN, LOAD and INIT_CLIENT; the other values draw nothing from this
   * class.
   */
  public enum GameState {
    LOAD, LOGIN, SINGLEPLAYER_SETUP, INIT_CLIENT, RUNNING, WAIT
  }

  /**
   * Fixed once built: single-player carries null socket configs, multiplayer carries both.
   */
  private static class LaunchConfig {

    private final SocketConfig eventServerSocketConfig;
    private final SocketConfig gameServerSocketConfig;
    private final boolean singlePlayer;

    private LaunchConfig(SocketConfig eventServerSocketConfig,
                         SocketConfig gameServerSocketConfig, boolean singlePlayer) {
      super();
      this.eventServerSocketConfig = eventServerSocketConfig;
      this.gameServerSocketConfig = gameServerSocketConfig;
      this.singlePlayer = singlePlayer;
    }

    public static LaunchConfig singlePlayer() {
      return new LaunchConfig(null, null, true);
    }

    public static LaunchConfig multiPlayer(SocketConfig eventServerSocketConfig,
                                           SocketConfig gameServerSocketConfig) {
      return new LaunchConfig(eventServerSocketConfig, gameServerSocketConfig, false);
    }
  }

  /**
   * Inserting at the front makes the most recently added option come first in the list.
   */
  public void addPlatformAuthOption(PlatformAuthOption authOption) {
    platformAuthOptionList.add(0, authOption);
  }

  public List<PlatformAuthOption> getPlatformAuthOptionList() {
    return platformAuthOptionList;
  }

  /**
   * Hooks for outside code; onStateChange passes the old state first and the new one second, and
   * onGameJoin passes the server URL and connection token.
   */
  public final GenericEvent0Args onCreate = new GenericEvent0Args();
  public final GenericEvent2Args<GameState, GameState> onStateChange = new GenericEvent2Args<>();
  public final GenericEvent0Args onLoadRender = new GenericEvent0Args();
  public final GenericEvent0Args onPausedRender = new GenericEvent0Args();
  public final GenericEvent0Args onPause = new GenericEvent0Args();
  public final GenericEvent0Args onResume = new GenericEvent0Args();
  public final GenericEvent0Args onClean = new GenericEvent0Args();
  public final GenericEvent0Args onRender = new GenericEvent0Args();
  public final GenericEvent2Args<String, String> onGameJoin = new GenericEvent2Args<>();
  public final GenericEvent1Args<GameClient> onClientInitialized = new GenericEvent1Args<>();

  /**
   * One instance, changed in place by joinGame and setLastUserToken; getLastJoinConfig returns
   * this live object, not a copy.
   */
  private final JoinConfig lastJoinConfig = new JoinConfig();
  private boolean isRealmServer = false;

  public JoinConfig getLastJoinConfig() {
    return lastJoinConfig;
  }

  public VoidspaceApplicationConfig<S> getAppConfig() {
    return appConfig;
  }

  /**
   * Built on first use with whatever loginLayer holds at that moment, and reused for every later
   * call.
   */
  public VoidspaceLoginManager getLoginManager() {
    if (this.loginManager == null) {
      this.loginManager = new VoidspaceLoginManager(this, loginLayer);
    }
    return loginManager;
  }

  public boolean isRealmServer() {
    return isRealmServer;
  }

  /**
   * The private constructor means only this manager and copy() can create instances.
   */
  public static class JoinConfig {
    public VoidspaceLoginInfo loginInfo;
    public VoidspaceServerInfo serverInfo;
    public VoidspaceCharacterInfo characterInfo;
    public String connectionToken;

    private JoinConfig() {
    }

    /**
     * The connection token string is shared, while each info object that is not null is duplicated
     * through its own copy().
     */
    public JoinConfig copy() {
      JoinConfig joinConfig = new JoinConfig();
      joinConfig.connectionToken = this.connectionToken;
      joinConfig.loginInfo = this.loginInfo != null ? this.loginInfo.copy() : null;
      joinConfig.serverInfo = this.serverInfo != null ? this.serverInfo.copy() : null;
      joinConfig.characterInfo = this.characterInfo != null ? this.characterInfo.copy() : null;
      return joinConfig;
    }

    /**
     * These getters return null when the matching info has not been set yet.
     */
    public String getServerUrl() {
      return serverInfo != null ? serverInfo.serverUrl : null;
    }

    public Long getGameId() {
      return serverInfo != null ? serverInfo.gameId : null;
    }

    public String getUserToken() {
      return loginInfo != null ? loginInfo.token : null;
    }
  }

  /**
   * Posts to the libGDX app thread when an application exists; otherwise the runnable runs at once
   * on the calling thread.
   */
  public static void executeOnGUIThread(Runnable runnable) {
    if (Gdx.app != null) {
      Gdx.app.postRunnable(runnable);
    } else {
      runnable.run();
    }
  }
}

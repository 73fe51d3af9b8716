/*
 * Keeps the client's settings as ConfigProperty fields whose names double as keys in a libGDX
 * Preferences store, and pushes their values into the graphics engine, game UI, particle and audio
 * services and the simulator. The instance is a singleton. setGameClient must run before anything
 * that touches the engine or client; it binds the engine, the client and the lighting service
 * provider. applyLoadedConfig then runs the inherited load step and applies every stored value in
 * turn. Toggle and setter methods change the live component first and then persist through the
 * setPreference helpers, which write, update the property and flush. resetAll wipes the store and
 * reapplies the defaults.
 */
package com.elvovel.voidspace.client;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.elvovel.common.shared.config.ConfigProperty;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.gamecomponents.client.windows.WindowManager;
import com.elvovel.html5engine.client.framework.GdxUtils;
import com.elvovel.networking.client.framework.particles.H5EParticleService;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.voidspace.client.gui.GameConsole;
import com.elvovel.voidspace.client.gui.GameUI;
import com.elvovel.voidspace.shared.VoidspaceConfigBase;
import com.elvovel.voidspace.shared.services.ClientMusicService;
import com.elvovel.voidspace.shared.services.ClientSoundEffectService;
import com.elvovel.voidspace.shared.services.LightingService;

/**
 * The property factories (booleanProperty, intProperty, floatProperty, stringProperty) and the
 * loadConfiguration and resetAll steps are inherited from VoidspaceConfigBase; this subclass
 * supplies the storage by overriding the read*Property hooks.
 */
public class ClientConfiguration extends VoidspaceConfigBase {

    /**
     * Created eagerly during class initialization, so the field initializers that call Gdx.input
     * and Gdx.app run at that moment; the libGDX application must already exist when this class is
     * first touched.
     */
    private static final ClientConfiguration myClientConfiguration = new ClientConfiguration();

    private final Logger log = Logger.getLogger(ClientConfiguration.class);

    /**
     * Each property's string is both its identity and the Preferences key that the setPreference
     * helpers and read*Property overrides use; the second argument is the value used when nothing
     * is stored.
     */
    private final ConfigProperty<Boolean> onscreenControls = booleanProperty("voidspace.clientSettings.onscreenControls", true);
    private final ConfigProperty<Boolean> viewportRotation = booleanProperty("voidspace.clientSettings.viewportRotation", true);
    private final ConfigProperty<Boolean> dustField = booleanProperty("voidspace.clientSettings.dustfield", true);
    private final ConfigProperty<Boolean> effects = booleanProperty("voidspace.clientSettings.effects", true);
    private final ConfigProperty<Boolean> userInterface = booleanProperty("voidspace.clientSettings.userInterface", true);
    private final ConfigProperty<String> maxParticles = stringProperty("voidspace.clientSettings.maxParticles", "Low");
    private final ConfigProperty<String> maxRayCount = stringProperty("voidspace.clientSettings.maxRayCount","Low Resolution");
    /**
     * The default depends on the platform: UI caching starts enabled only when running as WebGL.
     */
    private final ConfigProperty<Boolean> uiCachingEnabled = booleanProperty("voidspace.clientSettings.uiCaching.enable", GdxUtils.getType() == Application.ApplicationType.WebGL);
    private final ConfigProperty<Boolean> uiCachePeriodicUpdate = booleanProperty("voidspace.clientSettings.uiCaching.periodicUpdate", true);
    /**
     * Read by applyUiCacheSettings as the redraw interval when caching and periodic updates are
     * both on.
     */
    private final ConfigProperty<Integer> uiCacheUpdatePeriod = intProperty("voidspace.clientSettings.uiCaching.updatePeriod", 5);

    private final ConfigProperty<Boolean> skipWelcomeScreen = booleanProperty("voidspace.clientSettings.skipWelcomeScreen", false);
    private final ConfigProperty<Boolean> skipNewGameScreen = booleanProperty("voidspace.clientSettings.skipNewGameScreen", false);
    private final ConfigProperty<Boolean> gameConsoleHidden = booleanProperty("voidspace.clientSettings.gameConsoleHidden", false);
    private final ConfigProperty<Boolean> notifications = booleanProperty("voidspace.clientSettings.notifications", true);
    private final ConfigProperty<Boolean> useWebsocket = booleanProperty("voidspace.clientSettings.useWebsocket", true);
    /**
     * The default is 0.2.
     */
    private final ConfigProperty<Float> resolutionDivisor = floatProperty("voidspace.clientSettings.resolutionDivisor", 1f/5f);
    private final ConfigProperty<Boolean> syncOnlyMode = booleanProperty("voidspace.clientSettings.syncOnlyMode", true);

    /**
     * These properties default to null, so their getters return null until a value is stored;
     * readIntegerProperty hands back the null default when the key is absent.
     */
    private final ConfigProperty<Integer> devGameFieldSize = intProperty("voidspace.dev.gamefieldSize", null, false);
    private final ConfigProperty<Integer> devNumAsteroids = intProperty("voidspace.dev.numAsteroids", null, false);
    private final ConfigProperty<Integer> devNumClouds = intProperty("voidspace.dev.numClouds", null, false);
    private final ConfigProperty<Integer> devNumWrecks = intProperty("voidspace.dev.numWrecks", null, false);
    private final ConfigProperty<Integer> devNumShips = intProperty("voidspace.dev.numShips", null, false);
    private final ConfigProperty<Integer> devNumEnemies = intProperty("voidspace.dev.numEnemies", null, false);
    private final ConfigProperty<Float> minimapScale = floatProperty("voidspace.clientSettings.minimapScale", 1f, false);
    private final ConfigProperty<Boolean> minimapAutoScale = booleanProperty("voidspace.clientSettings.minimapAutoScale", true);
    private final ConfigProperty<Boolean> minimapVisible = booleanProperty("voidspace.clientSettings.minimapVisible", true);
    private final ConfigProperty<Boolean> questBarEnabled = booleanProperty("voidspace.clientSettings.questBarEnabled", true);
    private final ConfigProperty<Boolean> questBarVisible = booleanProperty("voidspace.clientSettings.questBarVisible", true);
    /**
     * Starts false; the first applyLoadedConfig sets it to true, and from then on the stored
     * mobileMode value drives the UI mode.
     */
    private final ConfigProperty<Boolean> detectedDeviceType = booleanProperty("voidspace.clientSettings.detectedDeviceType", false);
    /**
     * The default mobile mode follows whether a multitouch screen is reported at construction
     * time.
     */
    private final ConfigProperty<Boolean> mobileMode = booleanProperty("voidspace.clientSettings.mobileMode", Gdx.input.isPeripheralAvailable(Input.Peripheral.MultitouchScreen));
    /**
     * Null until applyLoadedConfig computes a preferred scale from the engine and stores it.
     */
    private final ConfigProperty<Float> uiScale = floatProperty("voidspace.clientSettings.uiScale", null, false);
    private final ConfigProperty<Float> audioMasterVolume = floatProperty("voidspace.clientSettings.audioMasterVolume", 100f);
    private final ConfigProperty<Float> audioSFXVolume = floatProperty("voidspace.clientSettings.audioSFXVolume", 100f);
    private final ConfigProperty<Float> audioMusicVolume = floatProperty("voidspace.clientSettings.audioMusicVolume", 100f);
    private final ConfigProperty<Boolean> audioMasterMute = booleanProperty("voidspace.clientSettings.audioMasterMute", false);
    private final ConfigProperty<Boolean> audioMusicMute = booleanProperty("voidspace.clientSettings.audioMusicMute", false);
    private final ConfigProperty<Boolean> audioSfxMute = booleanProperty("voidspace.clientSettings.audioSfxMute", false);
    private final ConfigProperty<Boolean> audioAdvancedEffects = booleanProperty("voidspace.clientSettings.audioAdvancedEffects", true);
    /**
     * With no stored bindings, null is what reaches loadKeyboardScheme.
     */
    private final ConfigProperty<String> keyBindings = stringProperty("voidspace.clientSettings.keyBindings", null, false);
    private final ConfigProperty<Boolean> keyboardNavigation = booleanProperty("voidspace.clientSettings.keyboardNavigation", false);
    private final ConfigProperty<String> commandLog = stringProperty("voidspace.clientSettings.commandLog", null, false);
    private final ConfigProperty<Boolean> isFullscreen = booleanProperty("voidspace.clientSettings.isFullscreen", false);
    private final ConfigProperty<Integer> windowWidth = intProperty("voidspace.clientSettings.windowWidth", null, false);
    private final ConfigProperty<Integer> windowHeight = intProperty("voidspace.clientSettings.windowHeight", null, false);
    /**
     * setLastSidebarTab changes only the in-memory value; no preference is written for it.
     */
    private final ConfigProperty<Integer> lastSidebarTab = intProperty("voidspace.clientSettings.lastSidebarTab", 0, false);

    private final ConfigProperty<Boolean> motionBlurEffect = booleanProperty("voidspace.clientSettings.motionBlur", false);
    private final ConfigProperty<Boolean> bloomEffect = booleanProperty("voidspace.clientSettings.bloom", false);


    /**
     * The single backing store for every property read and write in this class.
     */
    private final Preferences preferences = Gdx.app.getPreferences("client");

    /**
     * Bound by setGameClient; null before that, so any method using these fields needs
     * setGameClient to have run first.
     */
    private VoidspaceGraphicsEngine engine;
    private ServiceProvider<LightingService> SERVICE_Lighting;
    private GameClient gameClient;
    /**
     * Guards against registering setFullscreenConfig more than once on the same engine.
     */
    private boolean fullscreenHandlerRegistered;

    private ClientConfiguration() {
    }

    public static ClientConfiguration getInstance() {
        return myClientConfiguration;
    }

    public void setGameClientWindowSettingsToCurrent() {
        setGameClientWindowSettings(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    public void setGameClient(GameClient gameClient) {
        this.gameClient = Dev.checkNotNull(gameClient);
        this.engine = Dev.checkNotNull(gameClient.getGraphicsEngine());
        // Each game client brings a new engine, which needs its own fullscreen handler.
        fullscreenHandlerRegistered = false;
        // Resolves the lighting service against this client's simulator; setMaxRays uses it to
        // refresh lights after a ray-count change.
        this.SERVICE_Lighting = ServiceProvider.forSimulator(gameClient.getSimulator(), LightingService.class);
    }

    /**
     * Once the GameClient has been fully initialized, call this method to finalize the load process for all the configuration
     */
    public void applyLoadedConfig() {

        // Runs before every getValue call below, so the values applied come after the inherited
        // load step.
        loadConfiguration();

        log.info("Initializing game client settings...");

        // Both branches call setRotationMode, so the engine matches the stored flag whatever its
        // previous state.
        if (viewportRotation.getValue()) {
            engine.setRotationMode(true);
            log.info("Viewport rotation enabled");
        }
        else {
            engine.setRotationMode(false);
            log.info("Viewport rotation disabled");
        }

        // Keyboard navigation is applied to the window manager that belongs to this engine.
        WindowManager.getInstance(engine).setKeyboardNavigationMode(keyboardNavigation.getValue());

        // The divisor is only read and logged here; nothing in this method passes it on.
        float divisor = resolutionDivisor.getValue();

        log.info("Set resolution divisor to " + divisor);

        String keyBindingsValue = keyBindings.getValue();
        // The raw stored string goes to the controls, which receive null when no custom scheme was
        // ever saved.
        gameClient.getGameControls().loadKeyboardScheme(keyBindingsValue);
        log.info("Loaded custom key bindings");

        //Dust Field Config
        if(dustField.getValue()) {
            gameClient.getGameUI().showDustfield();
            log.info("Dustfield enabled");
        }
        else {
            gameClient.getGameUI().hideDustfield();
            log.info("Dustfield disabled");
        }

        //Max Particles Config
        String selectedParticleOption = this.maxParticles.getValue();
        // The stored value is a tier name, not a count; for example the default "Low" becomes 200
        // particles.
        int maxParticles = numParticlesFromOptionName(selectedParticleOption);
        H5EParticleService.setMaxParticles(maxParticles);
        log.info("Maximum number of particles set to " + maxParticles);

        //Effects Config
        if(effects.getValue()) {
            engine.getOverlayEffectsLayer().show();
            log.info("Effects enabled");
        }
        else {
            engine.getOverlayEffectsLayer().hide();
            log.info("Effects disabled");
        }
        // Motion blur and bloom go straight from the stored flags to the engine, independent of
        // the effects overlay above.
        engine.enableMotionBlur(motionBlurEffect.getValue());
        engine.enableBloom(bloomEffect.getValue());

        //Onscreen Controls Config
        if(onscreenControls.getValue()) {
            gameClient.getGameUI().showOnScreenControls();
            log.info("Controls closed");
        }
        else {
            gameClient.getGameUI().hideOnScreenControls();
            log.info("Controls opened");
        }

        // mini map setup
        boolean minimapVisibleValue = this.minimapVisible.getValue();
        // Visibility, scale and auto-scaling are applied in this order to the same minimap actor.
        gameClient.getGameUI().getMiniMapActor().setVisible(minimapVisibleValue);

        float minimapScaleValue = this.minimapScale.getValue();
        gameClient.getGameUI().getMiniMapActor().setActorScale(minimapScaleValue);

        boolean minimapAutoScaleValue = this.minimapAutoScale.getValue();
        gameClient.getGameUI().getMiniMapActor().setAutoScaling(minimapAutoScaleValue);

        log.info("Mini map set up");

        // quest sidebar setup
        boolean questBarEnabledValue = this.questBarEnabled.getValue();
        // disableBar takes the inverse of the enabled flag.
        gameClient.getGameUI().sidebarController.disableBar(!questBarEnabledValue);
        log.info("Quest Sidebar " + (questBarEnabledValue ? "enabled" : "disabled"));

        boolean questBarVisibleValue = this.questBarVisible.getValue();
        // toggle flips the current state, so this closes the bar only when it is open at this
        // point; a stored visible state triggers no call.
        if (!questBarVisibleValue) {
            gameClient.getGameUI().sidebarController.toggle();
            log.info("Quest Sidebar closed");
        }

        // fullscreen
        if( engine.getFullscreen() != getFullscreenConfig() ){
            engine.toggleFullscreen();
        }
        // Saved window dimensions are restored only in windowed mode and only when both width and
        // height were stored.
        if( !engine.getFullscreen() ){
            Integer windowHeight = getGameClientWindowHeight();
            Integer windowWidth = getGameClientWindowWidth();
            if( windowHeight != null && windowWidth != null ){
                Gdx.graphics.setWindowedMode(windowWidth, windowHeight);
            }
        }
        // Registered after the startup toggle above, so that toggle does not write the preference
        // back. The handler is added only once, even when this method runs again from resetAll.
        if (!fullscreenHandlerRegistered) {
            engine.onToggleFullscreen.registerHandler(this::setFullscreenConfig);
            fullscreenHandlerRegistered = true;
        }

        // ui mode
        if (detectedDeviceType.getValue()) {
            // custom
            setMobileUiMode(mobileMode.getValue());
        } else {
            // default
            gameClient.getGameUI().setPrefUiMode();
            setPreferenceBoolean(detectedDeviceType, true);
        }


        // ui scale
        Float value = uiScale.getValue();
        // On the first run no scale is stored, so the engine's preferred scale is computed.
        // setUiScale below persists it, and later runs reuse the stored number.
        if (value == null) {
            value = engine.calculatePrefUiScale();
            uiScale.setValue(value);
        }
        setUiScale(value);
        log.info("UI scale set to " + value);

        // Game Console Config
        if (gameConsoleHidden.getValue()) {
            // The console's visibility follows the stored hidden flag, and both states are set
            // explicitly.
            gameClient.getGameUI().gameConsole.hide();
            log.info("Game console closed");
        } else {
            gameClient.getGameUI().gameConsole.show();
            log.info("Game console opened");
        }

        if (notifications.getValue()) {
            gameClient.getGameUI().enableNotifications();
            log.info("Notifications enabled");
        } else {
            gameClient.getGameUI().disableNotifications();
            log.info("Notifications disabled");
        }

        // The websocket flag is only logged here; isWebsocketUsed exposes it to other code.
        if (useWebsocket.getValue()) {
            log.info("Use websocket: enabled");
        } else {
            log.info("Use websocket: disabled");
        }

        // Sync-only mode is considered only in multiplayer. It reads the raw preference with a
        // default of true and can only switch sync-only on here, never off.
        if (!gameClient.isSinglePlayer()) {
            boolean defaultSyncModeState = true;
            if (preferences.getBoolean(syncOnlyMode.getName(), defaultSyncModeState)) {
                gameClient.getSimulator().setSyncOnly(true);
                log.info("Activate sync-only mode");
            }
        }

        // Each audio setter also writes its preference and flushes, so loading audio re-persists
        // every audio value.
        setLoadedAudio();

        // Applied last, after the engine and UI have been configured.
        applyUiCacheSettings();

    }

    @Override
    protected boolean readBooleanProperty(String propertyName, boolean defaultValue) {
        return this.preferences.getBoolean(propertyName, defaultValue);
    }

    @Override
    protected Integer readIntegerProperty(String propertyName, Integer defaultValue) {
        if (this.preferences.contains(propertyName)) {
            return this.preferences.getInteger(propertyName);
        }
        return defaultValue;
    }

    @Override
    protected Float readFloatProperty(String propertyName, Float defaultValue) {
        if (this.preferences.contains(propertyName)) {
            return this.preferences.getFloat(propertyName);
        }
        return defaultValue;
    }

    @Override
    protected String readProperty(String propertyName, String defaultValue) {
        return this.preferences.getString(propertyName, defaultValue);
    }

    public void setKeyBindings(String keybindings) {
        setPreferenceString(keyBindings, keybindings);
    }

    public void setCommandLog(String logHistory) {
        setPreferenceString(commandLog, logHistory);
    }

    /**
     * Reads the stored preference directly rather than the property's in-memory value, with false
     * when absent.
     */
    public boolean getFullscreenConfig() {
        return readBooleanProperty(isFullscreen.getName(), false);
    }

    /**
     * Registered as the engine's fullscreen-toggle handler, so toggles after startup are
     * persisted.
     */
    public void setFullscreenConfig(boolean isFullscreen) {
        setPreferenceBoolean(this.isFullscreen, isFullscreen);
    }

    public String getCommandLog() {
        // Reads storage directly; returns null when no log has been saved.
        return (readProperty(commandLog.getName(), null));
    }

    public boolean skipWelcomeScreen() {
        return skipWelcomeScreen.getValue();
    }

    public boolean skipNewGameScreen() {
        return skipNewGameScreen.getValue();
    }

    /**
     * The stored and reported state is the value toggleOnScreenControls returned, not resultState.
     * For example, a return of true makes resultState false, so the message says "ON" and true is
     * saved.
     */
    public void toggleOnScreenControls() {
        GameUI gameUI = gameClient.getGameUI();
        boolean resultState = !gameUI.toggleOnScreenControls();
        gameClient.showSystemMessage("On-screen controls are " + ((!resultState) ? "ON" : "OFF"));
        log.info("On-screen controls " + ((!resultState) ? "enabled" : "disabled"));

        setPreferenceBoolean(onscreenControls, !resultState);
    }

    /**
     * resultState is true when the console is currently visible; it is then hidden, and that same
     * value is saved as the hidden flag.
     */
    public void toggleGameConsole() {
        GameConsole gameConsole = gameClient.getGameUI().gameConsole;
        boolean resultState = !gameConsole.isHidden();
        if (resultState) {
            gameConsole.hide();
        } else {
            gameConsole.show();
        }
        saveGameConsoleState(resultState);
    }

    public void showGameConsole() {
        GameConsole gameConsole = gameClient.getGameUI().gameConsole;
        gameConsole.show();
        // Showing the console always saves hidden as false.
        saveGameConsoleState(false);
    }

    private void saveGameConsoleState(boolean hidden) {
        log.info("Game console " + (hidden ? "closed" : "opened"));

        setPreferenceBoolean(gameConsoleHidden, hidden);
    }

    // -------------

    public boolean isUiCachingEnabled() {
        return uiCachingEnabled.getValue();
    }

    public void setUiCachingEnabled(boolean val) {
        setPreferenceBoolean(uiCachingEnabled, val);
    }

    public boolean isUiPeriodicUpdateEnabled() {
        return uiCachePeriodicUpdate.getValue();
    }
    public void setUiCachePeriodicUpdate(boolean val) {
        setPreferenceBoolean(uiCachePeriodicUpdate, val);
    }

    public int getUiPeriodicUpdatePeriod() {
        return uiCacheUpdatePeriod.getValue();
    }
    public void setUiCacheUpdatePeriod(int val) {
        setPreferenceInteger(uiCacheUpdatePeriod, val);
    }

    /**
     * Caching off sends an interval of 0. Caching on without periodic updates sends -1. Caching on
     * with periodic updates sends the stored period, which is 5 by default.
     */
    public void applyUiCacheSettings() {
        int period;
        if (isUiCachingEnabled()) {
            if (isUiPeriodicUpdateEnabled()) {
                period = getUiPeriodicUpdatePeriod();
            } else {
                period = -1; // disable periodic updates
            }
        } else {
            period = 0; // disable caching
        }
        gameClient.getGraphicsEngine().getUiLayerProxy().setRedrawInterval(period);
    }

    // -------------

    public void toggleUserInterface() {
        boolean resultState = gameClient.getGameUI().toggleUI();
        userInterface.setValue(resultState);
        if( resultState ){
            gameClient.showSystemMessage("User interface is ENABLED");
        }
        // this setting is not saved to the preferences
    }

    public void increaseResolution() {
    }

    public void decreaseResolution() {
    }

    /**
     * Does nothing in single-player. The new state is the opposite of the simulator's current flag
     * and is applied through the client actions before being saved.
     */
    public void toggleSyncOnlyMode() {
        if (gameClient.isSinglePlayer()) {
            return;
        }
        boolean newState = !gameClient.getSimulator().isSyncOnly();
        gameClient.getClientActions().setSyncOnly(newState);

        setPreferenceBoolean(syncOnlyMode, newState);
    }

    public void toggleViewportRotation() {
        // The new state comes from the engine's current rotation mode, not from the stored
        // property.
        boolean resultState = !engine.isRotationMode();
        engine.setRotationMode(resultState);
        gameClient.showSystemMessage("Viewport rotation is " + ((resultState) ? "ON" : "OFF"));
        log.info("Viewport rotation " + ((resultState) ? "enabled" : "disabled"));

        setPreferenceBoolean(viewportRotation, resultState);
    }

    public void toggleDustfield() {
        boolean resultState = gameClient.getGameUI().toggleDustfield();
        dustField.setValue(resultState);
        gameClient.showSystemMessage("Dustfield is " + ((resultState) ? "ON" : "OFF"));
        log.info("Dustfield " + ((resultState) ? "enabled" : "disabled"));

        setPreferenceBoolean(dustField, resultState);
    }

    public void toggleEffects() {
        // Besides the overlay layer, the VFX manager is disabled whenever the overlay ends up
        // hidden. The state returned by toggleVisibility is what gets stored.
        boolean resultState = engine.getOverlayEffectsLayer().toggleVisibility();
        engine.getVfxManager().setDisabled(!resultState);
        effects.setValue(resultState);
        gameClient.showSystemMessage("Effects are " + ((resultState) ? "ON" : "OFF"));
        log.info("Effects " + ((resultState) ? "enabled" : "disabled"));

        setPreferenceBoolean(effects, resultState);
    }

    public void toggleMotionBlur() {
        // The engine reports the resulting blur state, and that value is shown and saved.
        boolean resultState = engine.toggleMotionBlurEffect();
        motionBlurEffect.setValue(resultState);
        gameClient.showSystemMessage("Motion Blur Effect is " + ((resultState) ? "ON" : "OFF"));

        setPreferenceBoolean(motionBlurEffect, resultState);
    }


    public void toggleBloom() {
        // As with motion blur, the engine's returned bloom state is shown and saved.
        boolean resultState = engine.toggleBloomEffect();
        bloomEffect.setValue(resultState);
        gameClient.showSystemMessage("Bloom Effect is " + ((resultState) ? "ON" : "OFF"));

        setPreferenceBoolean(bloomEffect, resultState);
    }


    /**
     * Case-insensitive match of tier names to particle counts; any unrecognized name maps to 1,
     * the same as "None". A null name throws a NullPointerException from equalsIgnoreCase.
     */
    private int numParticlesFromOptionName(String optionName) {
        if(optionName.equalsIgnoreCase("None")) {
            return 1;
        }
        else if(optionName.equalsIgnoreCase("Very Low")) {
            return 20;
        }
        else if(optionName.equalsIgnoreCase("Low")) {
            return 200;
        }
        else if(optionName.equalsIgnoreCase("Medium")) {
            return 800;
        }
        else if(optionName.equalsIgnoreCase("High")) {
            return 2000;
        }

        return 1;
    }

    public void setMaxParticles(String selectedOption) {
        // The tier name is stored exactly as given, so an unknown name is kept in preferences even
        // though it is applied as 1 particle.
        int selectedMaxParticles = numParticlesFromOptionName(selectedOption);

        H5EParticleService.setMaxParticles(selectedMaxParticles);
        gameClient.showSystemMessage("Maximum number of particles set to " + selectedMaxParticles);
        log.info("Maximum number of particles set to " + selectedMaxParticles);

        setPreferenceString(this.maxParticles, selectedOption);
    }

    /**
     * Picks the highest tier whose count does not exceed maxNum; for example 1000 selects "Medium"
     * (800), and 10 falls through to "None" (1).
     */
    public void setMaxParticles(int maxNum) {
        if( maxNum >= 2000 ) { setMaxParticles("High"); }
        else if( maxNum >= 800 ) { setMaxParticles("Medium"); }
        else if( maxNum >= 200 ) { setMaxParticles("Low"); }
        else if( maxNum >= 20 ) { setMaxParticles("Very Low"); }
        else { setMaxParticles("None"); }
    }

    /**
     * Unlike the particle tiers, the match is case-sensitive. An unknown option yields 0 rays, and
     * a null option throws a NullPointerException from the string switch.
     */
    private Integer numRaysFromOption(String option){
        switch (option){
            case "None":
                return 3;

            case "Low Resolution":
                return 5;

            case "Medium Resolution":
                return 25;

            case "High Resolution":
                return 64;
        }
        return 0; // unknown option
    }

    public void setMaxRays(String option) {
        int selectedMaxRays = numRaysFromOption(option);

        // The lighting layer gets the new ray count before the option is stored. The lights are
        // refreshed through the service only after the preference is written.
        engine.getLightingLayer().setRays(selectedMaxRays);
        gameClient.showSystemMessage("Maximum number of rays set to " + selectedMaxRays);
        log.info("Maximum number of rays set to " + selectedMaxRays);

        setPreferenceString(this.maxRayCount, option);

        SERVICE_Lighting.get().updateLights();
    }

    public boolean isLightDynamic(){
        // Any option other than exactly "None" counts as dynamic, including unrecognized ones.
        if(maxRayCount != null){ return !maxRayCount.getValue().equals("None"); }
        return false;
    }

    public void setMasterVolume(float volume) {
        // The master volume drives both the sound-effect and music services.
        ClientSoundEffectService.setMasterVolume(volume);
        ClientMusicService.setMasterVolume(volume);

        setPreferenceFloat(audioMasterVolume, volume);
    }

    public void setMusicVolume(float volume) {
        ClientMusicService.setMusicVolume(volume);

        setPreferenceFloat(audioMusicVolume, volume);
    }

    public void setSFXVolume(float volume) {
        ClientSoundEffectService.setSfxVolume(volume);

        setPreferenceFloat(audioSFXVolume, volume);
    }

    public void setMasterMute(boolean onOff) {
        // Muting sets the service volumes to 0 but leaves the stored volume untouched, so unmuting
        // restores it. For example, with master volume 70, mute gives 0 and unmute gives 70 again.
        if (onOff) {
            ClientSoundEffectService.setMasterVolume(0);
            ClientMusicService.setMasterVolume(0);
        }else{
            ClientSoundEffectService.setMasterVolume(audioMasterVolume.getValue());
            ClientMusicService.setMasterVolume(audioMasterVolume.getValue());
        }

        setPreferenceBoolean(audioMasterMute, onOff);
    }

    public void setMusicMute(boolean onOff) {
        // Only the music channel is affected; the stored music volume is kept for unmuting.
        if (onOff) {
            ClientMusicService.setMusicVolume(0);
        }else{
            ClientMusicService.setMusicVolume(audioMusicVolume.getValue());
        }

        setPreferenceBoolean(audioMusicMute, onOff);
    }

    public void setSfxMute(boolean onOff) {
        // Only the effects channel is affected; the stored effects volume is kept for unmuting.
        if (onOff) {
            ClientSoundEffectService.setSfxVolume(0);
        }else{
            ClientSoundEffectService.setSfxVolume(audioSFXVolume.getValue());
        }

        setPreferenceBoolean(audioSfxMute, onOff);
    }

    public void setAdvancedAudioEffects(boolean onOff){
        ClientSoundEffectService.setAdvancedEffects(onOff);

        setPreferenceBoolean(audioAdvancedEffects, onOff);
    }

    private void setLoadedAudio(){
        // Volumes are applied before the mute flags, so a stored mute overrides the volume just
        // set. An unmuted channel is set to the stored volume a second time.
        setMasterVolume(audioMasterVolume.getValue());
        setMusicVolume(audioMusicVolume.getValue());
        setSFXVolume(audioSFXVolume.getValue());
        setMasterMute(audioMasterMute.getValue());
        setMusicMute(audioMusicMute.getValue());
        setSfxMute(audioSfxMute.getValue());
        setAdvancedAudioEffects(audioAdvancedEffects.getValue());
    }

    public void toggleNotifications() {
        // The UI's returned state is what gets reported and saved.
        boolean resultState = gameClient.getGameUI().toggleNotifications();
        notifications.setValue(resultState);
        gameClient.showSystemMessage("Notifications are " + ((resultState) ? "ON" : "OFF"));
        log.info("Notifications " + ((resultState) ? "enabled" : "disabled"));

        setPreferenceBoolean(notifications, resultState);
    }

    public void toggleWebsocket() {
        boolean currentValue = isWebsocketUsed();
        boolean newValue = !currentValue;
        // The in-memory flag changes before reloadGame runs, and the preference is written only
        // after the reload call returns.
        useWebsocket.setValue(newValue);

        log.info("Use websocket: " + (newValue ? "enabled" : "disabled"));

        gameClient.reloadGame();

        setPreferenceBoolean(useWebsocket, newValue);
    }

    public void setUiResolution(int resolution) {
        engine.setUiResolution(resolution);
    }

    public void fixUiResolution(boolean value) {
        engine.fixUiResolution(value);
    }

    public void setUiScale(float scale) {
        // The engine is updated first, then the scale is persisted; applyLoadedConfig relies on
        // this to store its computed first-run scale.
        engine.setUiScale(scale);
        log.info("UI scale changed");

        setPreferenceFloat(uiScale, scale);
    }

    public void setMinimapScale(float scale) {
        // The quest sidebar's position is recomputed after the minimap changes size.
        gameClient.getGameUI().getMiniMapActor().setActorScale(scale);
        gameClient.getGameUI().updateQuestSidebarPosition();
        log.info("Mini map scale changed");

        setPreferenceFloat(minimapScale, scale);
    }

    public void setMinimapAutoSize(boolean autoSize) {
        gameClient.getGameUI().getMiniMapActor().setAutoScaling(autoSize);
        // Turning auto-size on repositions the minimap for the engine's current width and height
        // right away.
        if (autoSize) {
            gameClient.getGameUI().getMiniMapActor().updatePosition(engine.getWidth(), engine.getHeight());
        }
        log.info("Mini map auto scale " + (autoSize ? "enabled" : "disabled"));

        setPreferenceBoolean(minimapAutoScale, autoSize);
    }

    public void setMinimapVisible(boolean visible) {
        gameClient.getGameUI().getMiniMapActor().setVisible(visible);
        // The quest sidebar's position is recomputed because it depends on the minimap's
        // visibility.
        gameClient.getGameUI().updateQuestSidebarPosition();
        log.info("Mini map " + (visible ? "enabled" : "disabled"));

        setPreferenceBoolean(minimapVisible, visible);
    }

    public void setQuestSidebarEnabled(boolean enabled) {
        // As in applyLoadedConfig, disableBar takes the inverse of the enabled flag.
        gameClient.getGameUI().sidebarController.disableBar(!enabled);
        log.info("Quest sidebar " + (enabled ? "enabled" : "disabled"));

        setPreferenceBoolean(questBarEnabled, enabled);
    }

    public void toggleQuestSidebar() {
        // The state is read back after toggling, so the saved value is the sidebar's actual
        // resulting state.
        gameClient.getGameUI().sidebarController.toggle();
        boolean toggledOn = gameClient.getGameUI().sidebarController.isToggledOn();
        log.info("Quest sidebar " + (toggledOn ? "opened" : "closed"));

        setPreferenceBoolean(questBarVisible, toggledOn);
    }

    public void setMobileUiMode(boolean mobileMode) {
        gameClient.getGameUI().setMobileMode(mobileMode);
        // A UI scale of 1 and no on-screen controls apply only to non-mobile mode on platforms
        // other than iOS. iOS always gets the engine's preferred scale and on-screen controls.
        if (GdxUtils.getType() != Application.ApplicationType.iOS && !mobileMode) {
            gameClient.getGraphicsEngine().setUiScale(1, true);
            setMobileControls(false);
        } else {
            gameClient.getGraphicsEngine().setUiScale(engine.calculatePrefUiScale(), true);
            setMobileControls(true);
        }
        gameClient.showSystemMessage("Mobile mode " + (mobileMode ? "enabled" : "disabled"));
        log.info("Mobile mode " + (!mobileMode ? "disabled" : "enabled"));

        setPreferenceBoolean(this.mobileMode, mobileMode);
    }
    private void setMobileControls(boolean value){
        // Toggles only when the current setting differs; toggleOnScreenControls also shows a
        // message and persists the new state.
        if (getOnscreenControls() != value){
            toggleOnScreenControls();
        }
    }

    //----------------------------------------------------------------

    private void setPreferenceBoolean(ConfigProperty<Boolean> property, boolean value) {
        // Each setPreference helper writes the key, updates the in-memory property and flushes
        // immediately, so every call is persisted on its own.
        this.preferences.putBoolean(property.getName(), value);
        property.setValue(value);
        this.preferences.flush();
    }
    private void setPreferenceString(ConfigProperty<String> property, String value) {
        this.preferences.putString(property.getName(), value);
        property.setValue(value);
        this.preferences.flush();
    }
    private void setPreferenceInteger(ConfigProperty<Integer> property, int value) {
        this.preferences.putInteger(property.getName(), value);
        property.setValue(value);
        this.preferences.flush();
    }
    private void setPreferenceFloat(ConfigProperty<Float> property, float value) {
        this.preferences.putFloat(property.getName(), value);
        property.setValue(value);
        this.preferences.flush();
    }

    // -------------------- //

    public Boolean getDustField() {
        return dustField.getValue();
    }
    public Boolean getEffects() {
        return effects.getValue();
    }
    public String getParticles() {
        return maxParticles.getValue();
    }
    public String getRays() {
        return maxRayCount.getValue();
    }

    public Integer getRaysInteger() {
        // The same option-to-ray mapping as setMaxRays, so an unknown stored option gives 0.
        return numRaysFromOption(getRays());
    }
    public Float getMasterVolume() {
        return audioMasterVolume.getValue();
    }
    public Float getMusicVolume() {
        return audioMusicVolume.getValue();
    }
    public Float getSfxVolume() {
        return audioSFXVolume.getValue();
    }
    public Boolean getMasterMute() {
        return audioMasterMute.getValue();
    }
    public Boolean getMusicMute() {
        return audioMusicMute.getValue();
    }
    public Boolean getSfxMute() {
        return audioSfxMute.getValue();
    }
    public Boolean getAdvancedEffects() {
        return audioAdvancedEffects.getValue();
    }
    public String getResolution() {
        return "";
    }
    public Boolean getOnscreenControls() {
        return onscreenControls.getValue();
    }

    public Boolean getUserInterface() {
        return userInterface.getValue();
    }

    public Boolean getSyncOnly() {
        // Reads the simulator's live state rather than the stored preference.
        return gameClient.getSimulator().isSyncOnly();
    }

    /**
     * Each returns null when the dev key was never stored.
     */
    public Integer getDevGameFieldSize() { return devGameFieldSize.getValue(); }
    public Integer getDevNumAsteroids() { return devNumAsteroids.getValue(); }
    public Integer getDevNumClouds() { return devNumClouds.getValue(); }
    public Integer getDevNumWrecks() { return devNumWrecks.getValue(); }
    public Integer getDevNumShips() { return devNumShips.getValue(); }
    public Integer getDevNumEnemies() { return devNumEnemies.getValue(); }


    public boolean isWebsocketUsed() {
        return useWebsocket.getValue();
    }

    public boolean getNotificationsEnabled() {
        return notifications.getValue();
    }

    public void setNotificationsEnabled(boolean value) {
        setPreferenceBoolean(notifications, value);
    }

    @Override
    public void resetAll() {
        // The base reset runs first, then storage is wiped and flushed. applyLoadedConfig then
        // re-reads the defaults, which repeats the first-run paths for device type and UI scale;
        // the fullscreen handler is not registered again because of the flag.
        super.resetAll();
        preferences.clear();
        preferences.flush();
        applyLoadedConfig();
    }

    public void setGameClientWindowSettings(int width, int height) {
        // Width and height are written as two separate flushed writes.
        setPreferenceInteger(windowWidth, width);
        setPreferenceInteger(windowHeight, height);
    }

    public Integer getGameClientWindowWidth(){
        return windowWidth.getValue();
    }

    public Integer getGameClientWindowHeight(){
        return windowHeight.getValue();
    }

    public Integer getSidebarLastTab(){
        return lastSidebarTab.getValue();
    }

    public void setLastSidebarTab(int tab){
        // Updates memory only; the value is lost when the preference store is reloaded.
        lastSidebarTab.setValue(tab);
    }

}

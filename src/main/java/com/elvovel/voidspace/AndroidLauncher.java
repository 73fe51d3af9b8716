/*
 * Android entry activity: onCreate applies settings from system properties, sets up remote logging
 * and the sign-in and license options, then run builds a VoidspaceApplicationConfig, hands it to a
 * VoidspaceApplicationManager and embeds the libGDX view in the main layout. Loading is driven by
 * manager events: the onCreate handler queues the texture atlas, each onLoadRender frame draws the
 * loading screen and polls the AssetManager, and when the atlas is done onAtlasLoadComplete builds
 * the resource manager and skin and dispatches the login step. The inner AndroidVideoPlayer plays
 * clips in a native VideoView laid over the game view, extracting packaged clips to one cache file
 * that onDestroy deletes.
 */
package com.elvovel.voidspace;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.log.LoggerFactory;
import com.elvovel.common.shared.profiler.ProfilerServer;
import com.elvovel.common.shared.util.Log;
import com.elvovel.common.shared.util.ResourcesConfig;
import com.elvovel.gamecomponents.client.LoadingScreen;
import com.elvovel.gamecomponents.client.common.StyleFactory;
import com.elvovel.html5engine.client.framework.H5EEngine;
import com.elvovel.html5engine.client.framework.H5EResourceManager;
import com.elvovel.html5engine.client.framework.resourceloader.AtlasResourceLoader;
import com.elvovel.html5engine.client.framework.resourceloader.DownloadingResourceLoader;
import com.elvovel.html5engine.client.framework.resourceloader.GdxNetAssetLoader;
import com.elvovel.networking.server.ThreadLocalContextProvider;
import com.elvovel.voidspace.client.ClientVersion;
import com.elvovel.voidspace.client.VoidspaceApplicationConfig;
import com.elvovel.voidspace.client.VoidspaceApplicationManager;
import com.elvovel.voidspace.client.VoidspaceStartupHint;
import com.elvovel.voidspace.client.analytics.ApplicationMetadata;
import com.elvovel.voidspace.client.analytics.LauncherMetadata;
import com.elvovel.voidspace.client.singleplayer.SinglePlayerHandler;
import com.elvovel.voidspace.client.video.PlatformVideoPlayer;
import com.elvovel.voidspace.nogwt.JavaMessageParser;
import com.elvovel.voidspace.nogwt.LibGdxClientIdProvider;
import com.elvovel.voidspace.nogwt.NonGwtInitializer;
import com.elvovel.voidspace.nogwt.communication.JavaWebSocket;
import com.elvovel.voidspace.nogwt.communication.JavaWebSocketFactory;
import com.elvovel.voidspace.nogwt.log.LogSender;
import com.elvovel.voidspace.nogwt.log.RemoteLogProcessor;
import com.elvovel.vsdata.shared.RatingClientInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Properties;

public class AndroidLauncher extends AndroidApplication {

    /**
     * Created in the manager's onCreate handler and set back to null by removeLoadingAnimation;
     * onLoadRender treats null as nothing left to draw or poll, which keeps onAtlasLoadComplete
     * from running twice.
     */
    private LoadingScreen loadingAnimation;

    private GooglePlayAuth googlePlayAuth;
    private LicenseChecker licenseChecker;
    private PlayStoreLicenseAuth playStoreLicenseAuth;

    /**
     * Static and set by setupLogging; the manager's game-join and clean events push and clear its
     * connection data.
     */
    private static LogSender logSender;

    /**
     * Enabled in run; its named sections are started and ended in separate callbacks, for example
     * "Atlas-load" opens in the onCreate handler and closes in onAtlasLoadComplete.
     */
    private ProfilerServer profiler = new ProfilerServer();

    /**
     * A setting read at start from the system property of that name (e.g. -DapiServerUrl=...), so a run
     * can point the client at servers on this machine; the given default otherwise.
     */
    private static String setting(String name, String defaultValue) {
        String value = System.getProperty(name);
        // An empty property counts as unset, so -DapiServerUrl= with no value still yields the
        // default.
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    private static void setupLogging() {
        logSender = new LogSender(setting("logServerUrl", "https://www.game.example/"));
        // Every logger then goes through a RemoteLogProcessor tagged "android" that sends through
        // the static LogSender; onCreate calls this before the initializers, so their log output
        // already takes this route.
        LoggerFactory.getInstance().setProcessor(new RemoteLogProcessor(logSender, "android", Collections.emptyMap()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the initializers below and before any game socket is opened.
        System.setProperty("java.net.preferIPv4Stack", "true");
        // The host of the images and audio not in the atlas or assets; ResourcesConfig keeps its default without it.
        ResourcesConfig.setBaseUrl(setting("resourcesUrl", ResourcesConfig.getBaseUrl()));

        setupLogging();

        NonGwtInitializer.initialize();
        GdxNetAssetLoader.initialize();

        // Both auth objects are built before run, because run registers them with the application
        // manager; PlayStoreLicenseAuth also needs the checker and the app version.
        googlePlayAuth = new GooglePlayAuth(this);

        licenseChecker = new LicenseChecker(this);

        String appVersion;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.warn("Package version not found", e);
            // The license auth still gets a version string, "unknown", when the package lookup
            // fails.
            appVersion = "unknown";
        }
        playStoreLicenseAuth = new PlayStoreLicenseAuth(
                licenseChecker,
                getPackageName(),
                appVersion
        );

        run();
    }

    /**
     * Assigned in run; onKeyDown checks it for null before use.
     */
    private VoidspaceApplicationManager<JavaWebSocket> applicationManager;
    /**
     * Loads build.properties from the classpath into ClientVersion; if the file is missing or
     * unreadable the error is logged and any key not loaded falls back to "unset".
     */
    private void readVersionFile() {
        Properties buildProperties = new Properties();
        try (InputStream buildPropertiesInputStream = getClass().getClassLoader().getResourceAsStream("build.properties")) {
            if (buildPropertiesInputStream == null) {
                // Throwing here sends a missing resource down the same catch path as a read
                // failure.
                throw new IOException("build.properties not found");
            }
            buildProperties.load(buildPropertiesInputStream);
        } catch (IOException e) {
            Log.error("Unable to parse build.properties file");
        }
        ClientVersion.BUILD_NUMBER = buildProperties.getProperty("buildNumber", "unset");
        ClientVersion.GIT_COMMIT = buildProperties.getProperty("gitCommit", "unset");
    }

    /**
     * All config fields and manager handlers are set before initializeForView hands the manager to
     * libGDX as its application listener, so they are in place when its lifecycle calls begin.
     */
    private void run() {
        profiler.enable();

        // Kept in a local because it is both stored in the config and wired to views after
        // setContentView.
        AndroidVideoPlayer androidVideoPlayer = new AndroidVideoPlayer();

        LauncherMetadata launcherMetadata =new LauncherMetadata();
        launcherMetadata.launcherType = "android";
        launcherMetadata.clientIdProvider = new LibGdxClientIdProvider();
        try{
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            ApplicationMetadata applicationMetadata = new ApplicationMetadata();
            applicationMetadata.setVersion(packageInfo.versionName);
            applicationMetadata.setId(getPackageName());
            // A label resource id of 0 means the app has only a plain label, so nonLocalizedLabel
            // is used; otherwise the label is resolved through getString for the current locale.
            if (getApplication().getApplicationInfo().labelRes == 0) {
                applicationMetadata.setName(getApplication().getApplicationInfo().nonLocalizedLabel.toString());
            } else {
                applicationMetadata.setName(getString(getApplication().getApplicationInfo().labelRes));
            }

            launcherMetadata.applicationMetadata = applicationMetadata;
        }  catch (PackageManager.NameNotFoundException e) {
            // On failure applicationMetadata is left unassigned and startup continues.
            error("launcher", "Unable to read package metadata", e);
        }
        
        VoidspaceApplicationConfig<JavaWebSocket> appConfig = new VoidspaceApplicationConfig<>();
        appConfig.launcherMetadata = launcherMetadata;
        appConfig.apiServerUrl = setting("apiServerUrl", "https://www.game.example/");
        appConfig.eventServerUrl = setting("eventServerUrl", "https://app.game.example/eventsocket/");
        // The config's own default analytics URL is kept unless the property overrides it.
        appConfig.analyticsUrl = setting("analyticsUrl", appConfig.analyticsUrl);
        // The factory hands back a new SinglePlayerHandler synchronously, by calling the given
        // callback before it returns.
        appConfig.singlePlayerHandlerFactory = (gameClient, callable1Args) -> callable1Args.call(new SinglePlayerHandler(gameClient));
        appConfig.socketFactory = new JavaWebSocketFactory();
        appConfig.platformNotificationService = new AndroidNotificationService();
        appConfig.pausable = false;
        appConfig.messageParser = new JavaMessageParser();
        appConfig.contextProvider = new ThreadLocalContextProvider();
        appConfig.platformVideoPlayer = androidVideoPlayer;
        appConfig.productStoreActive = true;
        appConfig.creditStoreActive = true;
        appConfig.clientType = "Android";
        final String platformDetails;
        // A package name such as "x.voidspace.paid" gives the rating tag "Android_Paid"; any other
        // package name gives "Android_Demo".
        if (getPackageName().endsWith(".voidspace.paid")) {
            platformDetails = "Paid";
        } else {
            platformDetails = "Demo";
        }
        appConfig.ratingClientInfo = new RatingClientInfo("Android_" + platformDetails, "the PlayStore", true);
        appConfig.triggerPlatformRating = this::triggerReviewProcess;

        applicationManager = new VoidspaceApplicationManager<>(appConfig);
        applicationManager.addPlatformAuthOption(googlePlayAuth);
        applicationManager.addPlatformAuthOption(playStoreLicenseAuth);
        applicationManager.getStoreManager().registerStoreHandler(new GooglePayStoreHandler(applicationManager, this));
        // AssetManager.load only queues the atlas; the actual loading happens across the update
        // calls in onLoadRender. The loading screen takes the same asset manager.
        applicationManager.onCreate.registerHandler(() -> {
            assetManager = new AssetManager();
            profiler.start("Atlas-load");
            assetManager.load("images/voidspace.atlas", TextureAtlas.class);

            loadingAnimation = new LoadingScreen(assetManager);
        });
        applicationManager.onLoadRender.registerHandler(this::onLoadRender);
        applicationManager.onGameJoin.registerHandler(logSender::setConnectionData);
        applicationManager.onClean.registerHandler(logSender::clearConnectionData);

        // Runs before the libGDX view is created below.
        readVersionFile();

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useImmersiveMode = true;
        // Android only accepts a window feature before content is set, so this has to come before
        // setContentView; a failure is logged and startup continues.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Throwable ex) {
            log("AndroidApplication", "Content already displayed, cannot request FEATURE_NO_TITLE", ex);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        setContentView(R.layout.main_layout);
        AndroidBug5497Workaround.assistActivity(findViewById(R.id.main_display_layout));
        FrameLayout gdxDisplayContainer = (FrameLayout)findViewById(R.id.gdx_display_layout);
        // The player looks its views up by id, so this needs the layout inflated by
        // setContentView.
        androidVideoPlayer.setupEvents();
        // The view returned by initializeForView is placed inside the game container of the
        // layout.
        gdxDisplayContainer.addView(initializeForView(applicationManager, config));
    }

    /**
     * Two asynchronous steps: requestReviewFlow fetches a ReviewInfo, and only if that succeeds
     * launchReviewFlow shows the dialog; both outcomes are only logged, with no retry.
     */
    private void triggerReviewProcess() {
        com.google.android.play.core.review.ReviewManager manager = ReviewManagerFactory.create(getContext());
        Task<com.google.android.play.core.review.ReviewInfo> reviewInfoTask = manager.requestReviewFlow();
        reviewInfoTask.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Task<Void> flow = manager.launchReviewFlow(this, task.getResult());
                flow.addOnCompleteListener(task1 -> Log.info("PlayStore rating triggered"));
            }else{
                Log.info("Unable to open PlayStore rating dialog");
            }
        });
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

        // When the activity is being recreated for a configuration change the cached clip is kept;
        // it is deleted only on a real destroy.
        if(!this.isChangingConfigurations()){
            deleteTempVideoFile();
        }
    }

    /**
     * Returns the internal exportConstruct.json handle, or null when the file is not packaged,
     * logging which case applied.
     */
    private FileHandle getConstructDefFile() {
        FileHandle constructDefFile = Gdx.files.internal("exportConstruct.json");
        if(!constructDefFile.exists()){
            constructDefFile = null;
        }
        Log.info("Construct Definition Resource = Internal " + (constructDefFile != null ? "PRESENT" : "MISSING"));

        if(constructDefFile == null){
            Log.info("Using No Construct Definition");
            return null;
        }
        Log.info("Using Internal Construct Definition");
        return constructDefFile;
    }

    public AssetManager  assetManager;
    /**
     * Called every frame while loading; update returns true once everything queued is loaded, and
     * the null check keeps later frames from doing anything after onAtlasLoadComplete has cleared
     * the loading screen.
     */
    private void onLoadRender() {
        if(loadingAnimation == null){
            return;
        }

        loadingAnimation.render();

        boolean isDone = assetManager.update();
        if(isDone){
            onAtlasLoadComplete();
        }
    }

    /**
     * The order matters: the construct file is set on the config and the resource manager,
     * StyleFactory and skin are all ready before onLoadComplete hands them to the manager, and
     * only then does the login step start.
     */
    private void onAtlasLoadComplete() {
        applicationManager.getAppConfig().constructDefFile = getConstructDefFile();

        profiler.end("Atlas-load");
        TextureAtlas atlas = assetManager.get("images/voidspace.atlas", TextureAtlas.class);

        profiler.start("ResourceManager-prep");
        // The loader and the resource manager reference each other, so the loader gets the manager
        // after it is constructed.
        AtlasResourceLoader resourceLoader = new DownloadingResourceLoader(atlas);
        H5EResourceManager rm = new H5EResourceManager(resourceLoader);
        resourceLoader.setResourceManager(rm);
        // Both library files are read before loadResources so their entries are included in the
        // load.
        rm.readLibraryFile(Gdx.files.internal("voidspace.h5l").readString());
        rm.readLibraryFile(Gdx.files.internal("audio.h5l").readString());
        profiler.end("ResourceManager-prep");

        profiler.start("ResourceManager-load");
        rm.loadResources();

        // StyleFactory.INSTANCE is assigned before generateSkin is called on it.
        StyleFactory.INSTANCE = new StyleFactory(rm, atlas);
        Skin skin = StyleFactory.INSTANCE.generateSkin();

        // Also ends the per-frame polling in onLoadRender, since it nulls loadingAnimation.
        removeLoadingAnimation();

        applicationManager.onLoadComplete(rm, skin);

        openLogin();
    }


    /**
     * Escape while a video finish callback is set ends the video through that callback and does
     * not pass the key on; otherwise the default handling applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_ESCAPE &&
            applicationManager != null &&
            applicationManager.getAppConfig() != null) {
            // The cast holds because run stores an AndroidVideoPlayer as platformVideoPlayer.
            AndroidVideoPlayer currentVideoPlayer = (AndroidVideoPlayer)applicationManager.getAppConfig()
                                                                                          .platformVideoPlayer;
            if (currentVideoPlayer.finish != null) {
                currentVideoPlayer.finish.call();
                return false;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private void openLogin(){
        applicationManager.dispatchLoginStep(new VoidspaceStartupHint());
    }

    /**
     * Nulling the field is what makes onLoadRender stop rendering and polling.
     */
    public void removeLoadingAnimation() {
        loadingAnimation.dispose();
        loadingAnimation = null;
    }

    private View getVideoContainer(){
        return findViewById(R.id.video_display_container);
    }
    /**
     * Holds the callbacks of the current play; onInfo clears ready and onError clears error after
     * their first call, onCompletion clears finish, and closeSurface clears all four so events
     * after closing do nothing.
     */
    private class AndroidVideoPlayer implements PlatformVideoPlayer,
                                             MediaPlayer.OnCompletionListener,
                                             MediaPlayer.OnPreparedListener,
                                             MediaPlayer.OnInfoListener,
                                             MediaPlayer.OnErrorListener{

        private Callable1Args<Throwable> error;
        private Callable0Args ready;
        private Callable0Args finish;
        private Callable0Args onSurfaceTouched;

        /**
         * Taps on the container or on the video itself both go to onSurfaceTouched; the skip
         * button goes to onSkipButtonClicked.
         */
        public void setupEvents(){
            findViewById(R.id.video_display_container).setOnClickListener(view -> onSurfaceTouched());
            findViewById(R.id.video_display_element).setOnClickListener(view -> onSurfaceTouched());
            findViewById(R.id.skip_button_view).setOnClickListener((view -> onSkipButtonClicked()));
        }

        @Override
        public boolean isSupported() {
            return true;
        }

        @Override
        public void setEngine(H5EEngine engine) {
            // Not required
        }

        /**
         * onVideoPlayerReady is called right away on the calling thread, without waiting for the
         * queued visibility change on the UI thread.
         */
        @Override
        public void openSurface(Callable0Args onVideoPlayerReady,
                                Callable0Args onTouched,
                                Callable1Args<Throwable> error) {
            onSurfaceTouched = onTouched;
            runOnUiThread(() -> {
                getVideoContainer().setVisibility(View.VISIBLE);
                getVideoContainer().bringToFront();
            });
            onVideoPlayerReady.call();
        }

        /**
         * Internal and classpath handles live inside the app package rather than as a path on
         * disk, so they are copied to the cache file a VideoView can open; other handle types use
         * their file directly.
         */
        private File convertToFile(FileHandle clip){
            File videoFile;
            if (clip.type() == Files.FileType.Internal || clip.type() == Files.FileType.Classpath){
                // Deleting first means at most one extracted clip exists at a time.
                deleteTempVideoFile();

                videoFile = getExtractedVideoFileName();

                // Copy the video out of the internal assets into the cache file, replacing any previous copy.
                clip.copyTo(Gdx.files.absolute(videoFile.getAbsolutePath()));
            }else{
                videoFile = clip.file();
            }
            return videoFile;
        }

        /**
         * The callbacks are stored before the existence check; a missing clip reports a
         * FileNotFoundException through error and plays nothing. Successful start is signalled
         * from onInfo, not from onPrepared.
         */
        @Override
        public void play(FileHandle mediaClip,
                         Callable0Args onStartSuccessful,
                         Callable0Args onVideoFinished,
                         Callable1Args<Throwable> error) {

            this.error = error;
            this.ready = onStartSuccessful;
            this.finish = onVideoFinished;

            if(!mediaClip.exists()){
                error.call(new FileNotFoundException("Unable to find video file for " + mediaClip));
                return;
            }

            File videoFile = convertToFile(mediaClip);

            Uri uri = Uri.fromFile(videoFile);
            // VideoView is an Android view, so it is configured and started on the UI thread.
            runOnUiThread(() -> {
                log("Video", "Playing video with URI " + uri);
                VideoView videoView = (VideoView) findViewById(R.id.video_display_element);
                videoView.setOnErrorListener(this);
                videoView.setOnInfoListener(this);
                videoView.setOnPreparedListener(this);
                videoView.setOnCompletionListener(this);
                videoView.setVisibility(View.VISIBLE);
                videoView.setVideoURI(uri);
                videoView.requestFocus();
                videoView.start();
            });
        }

        @Override
        public void setSkipButtonOpacity(float opacity) {
            runOnUiThread(()->{
                View skipButton = findViewById(R.id.skip_button_view);

                // Any opacity above 0 shows the button with that alpha, for example 0.5 gives a
                // half-transparent button; 0 or less hides it but keeps its layout space.
                skipButton.setVisibility(opacity > 0.00f ? View.VISIBLE : View.INVISIBLE);
                skipButton.setAlpha(opacity);
            });
        }

        @Override
        public void closeSurface() {
            error = null;
            ready = null;
            finish = null;
            onSurfaceTouched = null;
            runOnUiThread(() -> {
                getVideoContainer().setVisibility(View.GONE);
                findViewById(R.id.video_display_element).setVisibility(View.GONE);
            });
        }

        @Override
        public InputProcessor getInputProcessor() {
            // Returns null; taps reach the player through the view listeners set in setupEvents.
            return null;
        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            if(finish != null){
                finish.call();
                finish = null;
            }

            log("Video", "Video has been completed");
        }

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            log("Video", "onPrepared");
        }
        @Override
        public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
            // The first info event of a play counts as a successful start; later info events find
            // ready already null.
            if(ready != null){
                ready.call();
                ready = null;
            }

            log("Video", "onInfo");
            return true;
        }

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int error, int extra) {
            // The native codes are carried in the message, for example "[code=1, extra=-1004]".
            if(this.error != null){
                this.error.call(new Exception("Native Media Player Error [code="+error+", extra="+extra+"]"));
                this.error = null;
            }
            // Returning true marks the error as handled, so the media player does not go on to
            // call onCompletion as it does for an unhandled error.
            return true;
        }

        private void onSurfaceTouched(){
            log("Video-Skip", "Surface was touched");
            if(onSurfaceTouched != null){
                onSurfaceTouched.call();
            }
        }

        private void onSkipButtonClicked(){
            log("Video-Skip", "Skip button clicked");
            // Unlike onCompletion, this leaves finish set, so a later completion event can call it
            // again.
            if(finish != null){
                finish.call();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the sign-in request code is forwarded; other results get just the base handling.
        if(requestCode == GooglePlayAuth.RC_SIGN_IN){
            googlePlayAuth.onLoginActivityFinished(data);
        }
    }

    private File getExtractedVideoFileName(){
        // One fixed cache path shared by convertToFile and deleteTempVideoFile.
        return new File(getCacheDir(), "video.cache");
    }

    private void deleteTempVideoFile(){
        File oldVideoFile = getExtractedVideoFileName();
        if(oldVideoFile.exists()){
            boolean deleted = oldVideoFile.delete();
            if(!deleted){
                // A failed delete is only logged; the next extraction copies over the same path.
                error("video", "Unable to delete extracted video file");
            }
        }
    }
}

/*
 * Plain holder of client settings: server URLs, platform services, factories, callbacks and
 * feature flags. All fields are public and mutable. Only a few have defaults: analytics URL,
 * pausable true, a dummy video player, and the flags set to false.
 */
package com.elvovel.voidspace.client;

import com.badlogic.gdx.files.FileHandle;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.ReturningCallable4Args;
import com.elvovel.networking.framework.types.ContextProvider;
import com.elvovel.voidspace.client.analytics.LauncherMetadata;
import com.elvovel.voidspace.client.chat.MessageParser;
import com.elvovel.voidspace.client.communication.Socket;
import com.elvovel.voidspace.client.communication.SocketFactory;
import com.elvovel.voidspace.client.versioning.ClientVersionManager;
import com.elvovel.voidspace.client.video.DummyPlatformVideoPlayer;
import com.elvovel.voidspace.client.video.PlatformVideoPlayer;
import com.elvovel.vsdata.shared.RatingClientInfo;

public class VoidspaceApplicationConfig<S extends Socket> {

    public static final String DEFAULT_API_SERVER = "https://www.api-host.example/";
    public static final String DEFAULT_EVENT_SERVER = "https://app.api-host.example/eventsocket/";
	
	public String apiServerUrl;
	public String eventServerUrl;
    /** Where analytics data is posted. */
    public String analyticsUrl = "https://www.google-analytics.com/collect";
	public MessageParser messageParser;
    public SocketFactory<S> socketFactory;
	public ContextProvider contextProvider;
    public boolean pausable = true;
    public LauncherMetadata launcherMetadata;
	public FileHandle constructDefFile;
	public SinglePlayerHandlerFactory singlePlayerHandlerFactory;
    public ClientVersionManager clientVersionManager;
    /**
     * Defaults to a DummyPlatformVideoPlayer, so this field is non-null unless a caller assigns
     * null.
     */
    public PlatformVideoPlayer platformVideoPlayer = new DummyPlatformVideoPlayer();
    public PlatformNotificationService platformNotificationService;
    //Allow or disallow changing the version you want to run
    public boolean canSwitchVersions = false;
    /**
     * These feature flags start false and must be switched on explicitly.
     */
    public boolean showAdminControls = false;
    public boolean creditStoreActive = false;
    public boolean productStoreActive = false;
    public ReturningCallable4Args<Boolean, String, String, Long, Boolean> onServerSelected;
    public RatingClientInfo ratingClientInfo;
    public String clientType;
    public Callable0Args triggerPlatformRating;
}

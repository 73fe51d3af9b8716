/*
 * Compares the running client's build number with the server's at login and, when they differ,
 * gets the server's build and launches it instead. checkVersion() stores the login info, server
 * info and continuation callback, which runBuild() and the error windows use later. It returns
 * true when login may carry on, and false when the update flow has taken over. The update flow
 * either runs an already downloaded build, or opens a DownloadStatusWindow and passes it to
 * ClientVersionManager.download as the progress and cancel context. A successful run exits the
 * app, and a failed run offers to continue with the current client or return to server selection.
 */
package com.elvovel.voidspace.client.versioning;

import com.badlogic.gdx.Gdx;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.gamecomponents.client.dialogs.login.GCUpdateErrorWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.voidspace.client.ClientVersion;
import com.elvovel.voidspace.client.VoidspaceApplicationManager;
import com.elvovel.voidspace.client.VoidspaceLoginManager;
import com.elvovel.voidspace.client.VoidspaceStartupHint;

public class VoidspaceClientDownloader {

    private static final boolean SUPPRESS_UPDATES = false;

    private static final boolean UNSET_CLIENT_BUILD_TRIGGER_UPDATE = false;

    private static final Logger log = Logger.getLogger(VoidspaceClientDownloader.class);
    private final VoidspaceApplicationManager applicationManager;
    private final H5ELayer layer;
    private final ClientVersionManager versionManager;
    private VoidspaceLoginManager.VoidspaceLoginInfo loginInfo;
    private VoidspaceLoginManager.VoidspaceServerInfo serverInfo;
    private Callable0Args continueLoginCallback;
    /**
     * Null when the client reports no build number or "unset"; in that case no version check is
     * made.
     */
    private final Integer clientBuildNumber;

    public VoidspaceClientDownloader(VoidspaceApplicationManager applicationManager, H5ELayer layer) {
        this.applicationManager = applicationManager;
        this.layer = layer;
        // When the app config has no version manager, checkVersion() always lets login continue.
        this.versionManager = applicationManager.getAppConfig().clientVersionManager;
        this.clientBuildNumber = getClientBuildNumber();
    }

    /**
     * Entry point used at login. It must run before any download or launch, because runBuild()
     * reads the login and server info stored here.
     */
    public boolean checkVersion(VoidspaceLoginManager.VoidspaceLoginInfo loginInfo, VoidspaceLoginManager.VoidspaceServerInfo serverInfo, Callable0Args continueLoginCallback) {
        this.loginInfo = loginInfo;
        this.serverInfo = serverInfo;
        this.continueLoginCallback = continueLoginCallback;
        return checkVersion();
    }

    private boolean checkVersion() {

        if (versionManager == null) {
            return true;
        }

        // A server without a build number, or with "unset", is not checked.
        if ((serverInfo.buildNumber == null) || ("unset".equals(serverInfo.buildNumber))) {
            return true;
        }

        if (clientBuildNumber == null) {
            return true;
        }

        // Both client and server are running the same build
        int serverBuildNumber = Integer.parseInt(serverInfo.buildNumber);
        // The Integer is unboxed for this comparison; for example, client 3470 against server 3476
        // falls through to the download.
        if (clientBuildNumber == serverBuildNumber) {
            return true;
        }

        // Builds are different, time to update the client
        doDownload(serverBuildNumber);
        return false;
    }

    /**
     * A build already on disk is launched at once, and any other build goes on to the download
     * step.
     */
    private void doDownload(int serverBuildNumber) {
        log.info("Build version mismatch: client is running " + clientBuildNumber + ", server - " + serverBuildNumber);
        if (versionManager.isDownloaded(serverBuildNumber)) {
            runBuild(serverBuildNumber);
        } else {
            onVersionResolutionSuccess(serverBuildNumber);
        }
    }

    private void onVersionResolutionFail(int serverBuildNumber, Throwable error) {
        log.error("Unable to find target client version for server build #" + serverBuildNumber, error);
        showVersionResolutionError(error);
    }

    /**
     * The window is opened before the download starts so that it can receive progress reports and
     * the Cancel flag as the download context.
     */
    private void onVersionResolutionSuccess(int targetClientBuild) {
        if (versionManager.isDownloaded(targetClientBuild)) {
            //resolution says that we don't even have to download anything
            runBuild(targetClientBuild);
        } else {
            DownloadStatusWindow window = new DownloadStatusWindow(layer, applicationManager, continueLoginCallback);
            window.open();
            versionManager.download(targetClientBuild,
                    () -> onDownloadSuccess(targetClientBuild, window),
                    (error) -> onDownloadError(targetClientBuild, window, error),
                    window
            );
        }
    }

    private void onDownloadError(int targetClientBuild, DownloadStatusWindow window, Throwable error) {
        log.error("Unable to download client version #" + targetClientBuild, error);
        window.onDownloadError(error);
    }

    /**
     * runBuild() exits the app on success; the window then only changes to "Starting the
     * client...".
     */
    private void onDownloadSuccess(int targetClientBuild, DownloadStatusWindow window) {
        runBuild(targetClientBuild);
        window.onDownloadCompleted();
    }

    /**
     * Builds a multiplayer startup hint from the server's game id and the login token, so the new
     * build can join the same game.
     */
    private void runBuild(int buildNumber) {
        try {
            VoidspaceStartupHint hint = new VoidspaceStartupHint();
            hint.setSinglePlayer(false);
            hint.setGameId(serverInfo.gameId);
            hint.setUserToken(loginInfo.token);

            applicationManager.getAppConfig().clientVersionManager.run(buildNumber, hint);
            // The app exits only after run() returns without an exception; any Throwable,
            // including one from building the hint, opens the run error window instead.
            Gdx.app.exit();
        } catch (Throwable e) {
            log.error("Unable to run client build #" + buildNumber, e);
            showRunErrorWindow(e);
        }
    }

    private void showVersionResolutionError(Throwable e) {
        new GCUpdateErrorWindow(layer,
                "Compatible client version for this server has not been published yet",
                e,
                () -> continueLoginCallback.call(),
                applicationManager::backToServerSelection
        ).open();
    }

    private void showRunErrorWindow(Throwable e) {
        new GCUpdateErrorWindow(
                layer,
                "Unable to run an updated client",
                e,
                () -> continueLoginCallback.call(),
                applicationManager::backToServerSelection
        ).open();
    }

    /**
     * Returns null for a missing or "unset" build, and Integer.valueOf throws when the string is
     * not numeric.
     */
    private Integer getClientBuildNumber() {
        String clientBuild = ClientVersion.getBuildNumber();
        if ((clientBuild == null) || ("unset".equals(clientBuild))) {
            return null;
        }
        return Integer.valueOf(clientBuild);
    }
}

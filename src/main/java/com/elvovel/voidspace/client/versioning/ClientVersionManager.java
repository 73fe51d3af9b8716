package com.elvovel.voidspace.client.versioning;

import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.voidspace.client.VoidspaceStartupHint;

/**
 * Resolves, fetches and launches client builds. VoidspaceClientDownloader calls isDownloaded
 * first, then download only when that is false, then run. Results arrive through callbacks, so
 * returning from mapToClientVersion or download does not mean the work is done. If no manager is
 * configured, the downloader skips the version check and lets login continue.
 */
public interface ClientVersionManager {

    /**
     * @param targetClientVersion build number to map. E.g. for build number "3476" this would be 3476 (not version string)
     * @param onSuccess receives the client build mapped to the given version
     * @param onError receives the error if no client build can be mapped
     */
    void mapToClientVersion(int targetClientVersion, Callable1Args<Integer> onSuccess,
            Callable1Args<Throwable> onError);

    /**
     * Returns true if the client build is downloaded.
     */
    boolean isDownloaded(int targetClientBuild);

    /**
     * Downloads the specified build of the client. When the client has been downloaded
     * and is ready to be run, onSuccess is invoked.
     * Upon a download error, onError is invoked.
     * <p>
     * Progress of the download is reported through {@link DownloadStreamCallback#progress},
     * and {@link DownloadStreamCallback#isCancelled} tells whether the user stopped the download.
     *
     * @param targetClientBuild the client build that you want to run
     * @param onSuccess called whenever a build has been downloaded and ready to be run
     * @param onError called whenever there was an error downloading a build
     * @param context receives the download progress and reports cancellation
     */
    void download(int targetClientBuild, Callable0Args onSuccess, Callable1Args<Throwable> onError, DownloadStreamCallback context);

    /**
     * Runs the client of the specified build.
     *
     * @param buildNumber client build number to run
     */
    void run(int buildNumber, VoidspaceStartupHint hint) throws Exception;
}

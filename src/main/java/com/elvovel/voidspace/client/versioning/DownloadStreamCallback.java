package com.elvovel.voidspace.client.versioning;

/**
 * Implemented by DownloadStatusWindow.
 */
public interface DownloadStreamCallback {

    /**
     * @param current currently downloaded number of bytes
     * @param end overall number of bytes of the download
     */
    void progress(int current, int end);

    /**
     * True after the user pressed Cancel.
     */
    boolean isCancelled();
}

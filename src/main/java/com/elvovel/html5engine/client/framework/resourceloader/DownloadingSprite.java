package com.elvovel.html5engine.client.framework.resourceloader;

import com.elvovel.common.shared.callable.Callable1Args;

import java.util.ArrayList;
import java.util.List;

/**
 * The download of one image from the network, with its state and the parties waiting for it.
 * State changes are reported on the thread that makes them (the render thread for the loader).
 */
public class DownloadingSprite {

    public enum DownloadState {
        DOWNLOADING,
        LOADED,
        FAILED
    }

    private final String url;
    private DownloadState state = DownloadState.DOWNLOADING;
    private final List<Callable1Args<DownloadState>> listeners = new ArrayList<>();

    public DownloadingSprite(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public synchronized DownloadState getState() {
        return state;
    }

    public synchronized boolean isLoaded() {
        return state == DownloadState.LOADED;
    }

    /**
     * A listener added after the download ended is called at once with the final state.
     */
    public void subscribeToLoadStateChange(Callable1Args<DownloadState> listener) {
        DownloadState current;
        synchronized (this) {
            listeners.add(listener);
            current = state;
        }
        if (current != DownloadState.DOWNLOADING)
            listener.call(current);
    }

    public void unsubscribeFromLoadStateChange(Callable1Args<DownloadState> listener) {
        synchronized (this) {
            listeners.remove(listener);
        }
    }

    void setState(DownloadState newState) {
        List<Callable1Args<DownloadState>> toCall;
        synchronized (this) {
            if (state == newState)
                return;
            state = newState;
            toCall = new ArrayList<>(listeners);
        }
        for (Callable1Args<DownloadState> listener : toCall)
            listener.call(newState);
    }
}

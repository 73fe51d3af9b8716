package com.elvovel.voidspace.client.video;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.files.FileHandle;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.html5engine.client.framework.H5EEngine;

/**
 * Dummy video player for all platforms that doesn't show the video to the user.
 */
public class DummyPlatformVideoPlayer implements PlatformVideoPlayer {
    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public void setEngine(H5EEngine engine) {
    }

    /**
     * onReady, onSurfaceClick and error are never called, so callers waiting on them get no
     * answer.
     */
    @Override
    public void openSurface(Callable0Args onReady, Callable0Args onSurfaceClick, Callable1Args<Throwable> error) {
    }

    /**
     * None of the play callbacks is ever invoked.
     */
    @Override
    public void play(FileHandle mediaClip, Callable0Args onStartSuccessful, Callable0Args onVideoFinished, Callable1Args<Throwable> error) {
    }

    @Override
    public void setSkipButtonOpacity(float opacity) {
    }

    @Override
    public void closeSurface() {
    }

    /**
     * Null tells callers that no input handling is needed.
     */
    @Override
    public InputProcessor getInputProcessor() {
        return null;
    }
}

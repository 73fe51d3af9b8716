package com.elvovel.voidspace.client.video;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.files.FileHandle;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.html5engine.client.framework.H5EEngine;

/**
 * Interface for implementing a platform-specific video player.
 */
public interface PlatformVideoPlayer {
    /**
     * False means video cannot be shown. DummyPlatformVideoPlayer returns false and ignores every
     * other call.
     */
    boolean isSupported();

    void setEngine(H5EEngine engine);

    /**
     * An implementation may never call these callbacks, as DummyPlatformVideoPlayer does.
     */
    void openSurface(Callable0Args onReady, Callable0Args onSurfaceClick, Callable1Args<Throwable> error);

    void play(FileHandle mediaClip, Callable0Args onStartSuccessful, Callable0Args onVideoFinished, Callable1Args<Throwable> error);

    void setSkipButtonOpacity(float opacity);

    /**
     * Counterpart to openSurface.
     */
    void closeSurface();

    /**
     * If your player requires some input-handling you should return an {@link InputProcessor} here,
     * if not, return null.
     */
    InputProcessor getInputProcessor();


    /**
     * Render hook; does nothing by default.
     */
    default void render() {
    }

    /**
     * Resize hook; does nothing by default.
     */
    default void resize(int width, int height) {
    }
}

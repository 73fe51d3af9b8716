package com.elvovel.html5engine.client.framework;

import com.badlogic.gdx.Gdx;

/**
 * Runs code on the render thread: posted to the application, or at once when there is no
 * application (tests, server).
 */
public class GdxRunnableHelper {

    public static void run(Runnable runnable) {
        if (Gdx.app == null)
            runnable.run();
        else
            Gdx.app.postRunnable(runnable);
    }
}

package com.elvovel.voidspace.host;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.elvovel.html5engine.client.framework.MasterInputProcessor;
import com.elvovel.voidspace.AndroidLauncher;
import com.elvovel.voidspace.client.VoidspaceApplicationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the game under Robolectric and walks through it:
 * {@code mvn -B -q test -Dtest=VoidspaceStart -Dactions="press:Singleplayer;frames:60"}.
 * Actions, separated by ';': press:TEXT (a button or input box showing TEXT), type:TEXT, key:NAME
 * (ENTER, BACK, DEL...), frames:N. The screen is printed after the start and after each action.
 */
@RunWith(RobolectricTestRunner.class)
public class VoidspaceStart {

    private static final String ATLAS = "images/voidspace.atlas";

    /** Builds AndroidLauncher and draws frames until the first layer shows something. */
    public static AndroidHost<AndroidLauncher> start() {
        AndroidHost<AndroidLauncher> host = new AndroidHost<>(AndroidLauncher.class, VoidspaceStart::layers);
        host.atlas = () -> host.activity().assetManager != null && host.activity().assetManager.isLoaded(ATLAS)
                ? host.activity().assetManager.get(ATLAS, TextureAtlas.class) : null;
        host.framesUntil(() -> !host.screen().isEmpty(), 1800);
        return host;
    }

    /** The layers taking input, top first: the game engine's over the login engine's. */
    static List<Stage> layers() {
        List<Stage> layers = new ArrayList<>();
        AndroidHost.stagesOf(MasterInputProcessor.INSTANCE.getProcessor(VoidspaceApplicationManager.GAME_ENGINE_PRIORITY), layers);
        AndroidHost.stagesOf(MasterInputProcessor.INSTANCE.getProcessor(VoidspaceApplicationManager.LOGIN_ENGINE_PRIORITY), layers);
        return layers;
    }

    @Test
    public void run() throws InterruptedException {
        AndroidHost<AndroidLauncher> host = start();
        System.out.println(host.screen());
        for (String action : System.getProperty("actions", "").split(";")) {
            if (action.isBlank()) continue;
            host.act(action.trim());
            System.out.println("> " + action.trim() + "\n" + host.screen());
        }
        host.close();
    }
}

package com.elvovel.voidspace.host;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInventoryBase;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInventorySlotBaseComponent;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.MasterInputProcessor;
import com.elvovel.html5engine.client.framework.proxy.UILayerProxy;
import com.elvovel.voidspace.AndroidLauncher;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.VoidspaceApplicationManager;
import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the game under Robolectric and walks through it:
 * {@code mvn -B -q test -Dtest=VoidspaceStart -Dactions="press:Singleplayer;frames:60"}.
 * Actions, separated by ';': press:TEXT (a button or input box showing TEXT), type:TEXT, key:NAME
 * (ENTER, BACK, DEL...), tap:X,Y (screen pixels), frames:N. The screen is printed after the start and after each action.
 */
@RunWith(RobolectricTestRunner.class)
public class VoidspaceStart {

    private static final String ATLAS = "images/voidspace.atlas";

    /** Builds AndroidLauncher and draws frames until the first layer shows something. */
    public static AndroidHost<AndroidLauncher> start() throws InterruptedException {
        // The input processors are static: a start earlier in this JVM leaves its engines' ones behind.
        MasterInputProcessor.INSTANCE.removeProcessor(VoidspaceApplicationManager.GAME_ENGINE_PRIORITY);
        MasterInputProcessor.INSTANCE.removeProcessor(VoidspaceApplicationManager.LOGIN_ENGINE_PRIORITY);
        AndroidHost<AndroidLauncher> host = new AndroidHost<>(AndroidLauncher.class, VoidspaceStart::layers);
        host.atlas = () -> host.activity().assetManager != null && host.activity().assetManager.isLoaded(ATLAS)
                ? host.activity().assetManager.get(ATLAS, TextureAtlas.class) : null;
        host.playUntil(() -> !host.screen().isEmpty(), 30000);
        return host;
    }

    /**
     * From the login screen, starts a single-player game as a player does: Singleplayer, Continue on
     * the welcome screen, the given choices on the new-game screen (button texts such as "Medium",
     * "Lots" or "Attack Wave Mode"; the first button showing the text is pressed), Enter Test Arena.
     * Draws frames until the player controls an object (the character has entered its ship).
     */
    public static GameClient newSinglePlayerGame(AndroidHost<AndroidLauncher> host, String... choices) throws InterruptedException {
        host.playUntil(() -> host.screen().contains("button [Singleplayer]"), 15000);
        host.press("Singleplayer");
        host.playUntil(() -> host.screen().contains("button [Continue]"), 15000);
        host.press("Continue");
        host.playUntil(() -> host.screen().contains("button [Enter Test Arena]"), 15000);
        for (String choice : choices) host.press(choice);
        host.press("Enter Test Arena");
        if (!host.playUntil(() -> gameClient() != null && gameClient().getSimulator().getLocalControlledObject() != null, 20000))
            throw new IllegalStateException("The new game did not start\n" + host.screen());
        return gameClient();
    }

    /**
     * From the sign-in screen, registers as a player does: Register, accepts the terms and the privacy
     * policy, fills in the form and sends it. Draws frames until the server list or an error shows.
     */
    public static void register(AndroidHost<AndroidLauncher> host, String email, String userName, String password) throws InterruptedException {
        host.playUntil(() -> host.screen().contains("button [Register]"), 15000);
        host.press("Register");
        host.playUntil(() -> host.screen().contains("window \"Terms of Service\""), 15000);
        host.press("Accept");
        host.playUntil(() -> host.screen().contains("window \"Privacy Policy\""), 15000);
        host.press("Accept");
        host.playUntil(() -> host.screen().contains("window \"Register\""), 15000);
        fill(host, "E-mail", email);
        fill(host, "User name", userName);
        fill(host, "Password", password);
        host.press("Register");
        awaitAnswer(host);
    }

    /** From the sign-in screen, signs in with e-mail and password; draws frames until the server list or an error shows. */
    public static void login(AndroidHost<AndroidLauncher> host, String email, String password) throws InterruptedException {
        host.playUntil(() -> host.screen().contains("button [Login]"), 15000);
        fill(host, "E-mail", email);
        fill(host, "Password", password);
        host.press("Login");
        awaitAnswer(host);
    }

    private static void fill(AndroidHost<AndroidLauncher> host, String caption, String text) {
        host.press("(" + caption + ")");
        if (!text.isEmpty()) host.type(text);
    }

    private static void awaitAnswer(AndroidHost<AndroidLauncher> host) throws InterruptedException {
        // The server list has loaded once it offers Logout.
        host.playUntil(() -> host.screen().contains("button [Logout]") || host.screen().contains("button [OK]"), 15000);
        host.frames(5);
    }

    /** The client of the running game, found through the game engine's layers; null before one runs. */
    public static GameClient gameClient() {
        for (Stage layer : layers())
            if (layer instanceof H5ELayer && ((H5ELayer) layer).getEngine() instanceof VoidspaceGraphicsEngine)
                return ((VoidspaceGraphicsEngine) ((H5ELayer) layer).getEngine()).getClient();
        return null;
    }

    /** The sprite of the object the player controls (the ship once the character is in it) while it shows; null otherwise. */
    public static Actor shipSprite(GameClient client) {
        String uid = client.getSimulator().getLocalControlledObject().getUid();
        return AndroidHost.find(client.getGraphicsEngine().getGameLayer().getRoot(),
                actor -> actor.isVisible() && actor.getName() != null && actor.getName().endsWith(" " + uid));
    }

    /** The names of the items the visible inventories of the given kind show. */
    public static List<String> itemNames(AndroidHost<?> host, Class<?> kind) {
        List<String> names = new ArrayList<>();
        for (Actor actor : host.actors())
            if (kind.isInstance(actor) && actor.getStage() != null && actor.isVisible())
                ((GCInventoryBase<?, ?, ?>) actor).forEachItem(item -> names.add(item.getName()));
        return names;
    }

    /** The slot of a visible inventory holding the item whose name ends with the given text; null if none does. */
    public static Actor inventorySlot(AndroidHost<?> host, String nameEnd) {
        for (Actor actor : host.actors())
            if (actor instanceof GCInventoryBase && actor.isVisible() && actor.getStage() != null)
                for (Object slot : ((GCInventoryBase<?, ?, ?>) actor).getComponents().values()) {
                    GCInventorySlotBaseComponent<?, ?, ?> component = (GCInventorySlotBaseComponent<?, ?, ?>) slot;
                    if (component.getItem() != null && component.getItem().getName().endsWith(nameEnd)) return component;
                }
        return null;
    }

    /** The layers taking input, top first: the game engine's over the login engine's. */
    static List<Stage> layers() {
        List<Stage> layers = new ArrayList<>();
        AndroidHost.stagesOf(MasterInputProcessor.INSTANCE.getProcessor(VoidspaceApplicationManager.GAME_ENGINE_PRIORITY), layers);
        AndroidHost.stagesOf(MasterInputProcessor.INSTANCE.getProcessor(VoidspaceApplicationManager.LOGIN_ENGINE_PRIORITY), layers);
        // A buffering proxy shows the layer it stands for.
        layers.replaceAll(layer -> layer instanceof UILayerProxy ? ((UILayerProxy) layer).getTarget() : layer);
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

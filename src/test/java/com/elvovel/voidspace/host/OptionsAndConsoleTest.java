package com.elvovel.voidspace.host;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.AndroidLauncher;
import com.elvovel.voidspace.client.ClientConfiguration;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.gui.GCSettingsDialog;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The options menu (Settings, Help, Leave Game) and the chat console with its admin commands, in a single-player game. */
@RunWith(RobolectricTestRunner.class)
public class OptionsAndConsoleTest {

    /** How long playing until something happens may take, in real time. */
    private static final long PLAY_UNTIL_MILLIS = 10_000;

    @Test
    public void settingsChangeWhatTheGameUsesAndLeaveGameEndsIt() throws InterruptedException {
        AndroidHost<AndroidLauncher> host = VoidspaceStart.start();
        GameClient client = VoidspaceStart.newSinglePlayerGame(host);
        host.press("OPTIONS");
        host.press("Settings");
        assertTrue(host.screen(), host.screen().contains("label: Toggle Tutorial"));

        host.press("Graphics");
        assertFalse(client.getGraphicsEngine().getBloomEffect());
        host.tap(after(host, "Toggle Bloom"));
        host.tap(after(host, "Toggle Motion Blur"));
        assertTrue("bloom is drawn", client.getGraphicsEngine().getBloomEffect());
        assertTrue("motion blur is drawn", client.getGraphicsEngine().getMotionBlurEffect());
        // Back on General, the tutorial switch still turns the tutorial on or off.
        host.press("General");
        boolean tutorial = client.getClientActions().getTutorialState();
        host.tap(after(host, "Toggle Tutorial"));
        assertEquals(!tutorial, client.getClientActions().getTutorialState());

        // Toggle Map moves from M to K: K then opens the map.
        host.press("Controls");
        host.press("UI");
        host.press("M");
        host.press("Type a key");
        host.key("K");
        host.press("CONFIRM");
        assertTrue(host.screen(), host.screen().contains("button [K]"));
        host.tap(closeButtonOf((GCSettingsDialog) host.find(GCSettingsDialog.class::isInstance)));
        host.press("Return to Game");
        host.key("K");
        assertTrue("K opens the map, zoom " + client.getGraphicsEngine().getGameZoom() + "\n" + host.screen(),
                host.playUntil(() -> client.getGraphicsEngine().getMapUILayer().isVisible(), PLAY_UNTIL_MILLIS));
        host.key("K");
        assertTrue("K closes the map", host.playUntil(() -> host.screen().contains("button [OPTIONS]"), PLAY_UNTIL_MILLIS));

        host.press("OPTIONS");
        host.press("Leave Game");
        assertTrue(host.screen(), host.playUntil(() -> VoidspaceStart.gameClient() == null && host.screen().contains("button [Singleplayer]"), PLAY_UNTIL_MILLIS));
        host.close();
    }

    @Test
    public void consoleAnswersWithItsOwnMessagesAndRunsAdminCommands() throws InterruptedException {
        AndroidHost<AndroidLauncher> host = VoidspaceStart.start();
        GameClient client = VoidspaceStart.newSinglePlayerGame(host);

        // ENTER opens the input box (on the next game tick); an empty line does nothing, a chat line is shown.
        host.key("ENTER");
        host.play(200);
        host.key("ENTER");
        String before = console(client);
        host.type("hello");
        host.key("ENTER");
        host.play(200);
        assertEquals(before + "[#FFFFFF]Player: hello\n", console(client));

        enter(host, "/foo");
        assertTrue(console(client), console(client).endsWith("Unknown command '/foo'. Type /help for the list of commands.\n"));
        // An empty admin command prints the admin help (its last entry stays within the console's 100 lines).
        enter(host, "/admin");
        assertTrue(console(client), console(client).endsWith("hack security\n  Hack the security of the targeted object\n\n"));

        // "/" opens the box with the slash typed.
        host.key("SLASH");
        host.play(200);
        assertEquals("/", client.getGameUI().gameConsole.getInput().getText());
        host.type("admin location");
        host.key("ENTER");
        host.play(200);
        assertTrue(console(client), console(client).matches("(?s).*x=-?[0-9.E-]+, y=-?[0-9.E-]+, cellX=-?\\d+, cellY=-?\\d+\n"));
        // make spawns the named construct (from exportConstruct.json) into the ship.
        Set<String> objects = new HashSet<>(client.getSimulator().getObjects().keySet());
        enter(host, "/admin make copper ore 3");
        assertTrue(console(client), console(client).endsWith("GAME: 'Copper Ore' successfully created\n"));
        assertTrue(host.playUntil(() -> client.getSimulator().getObjects().size() > objects.size(), PLAY_UNTIL_MILLIS));
        String spawned = client.getSimulator().getObjects().keySet().stream().filter(uid -> !objects.contains(uid)).findFirst().get();
        assertEquals("Copper Ore", inGame(client, spawned, ore -> ore.getCoreAspect().getNameOrNichname()));
        UPObjectReference storage = inGame(client, spawned, ore -> ore.getCoreAspect().getParentObject());
        assertEquals("it is stored in the ship", client.getSimulator().getLocalControlledObject(), inGame(client, storage.getUid(), hold -> hold.getCoreAspect().getParentObject()));
        enter(host, "/admin set FIELD_Health=5");
        assertTrue(console(client), console(client).endsWith("GAME: No target for command SET\n"));
        // Past its 100 lines the console drops the oldest ones, so the same output again leaves as many lines.
        enter(host, "/admin");
        int lines = console(client).split("\n", -1).length;
        enter(host, "/admin");
        assertEquals(console(client), lines, console(client).split("\n", -1).length);

        // Help: the commands window lists the console's commands.
        host.press("OPTIONS");
        host.press("Help");
        host.press("Commands");
        assertTrue(host.screen(), host.screen().contains("label: /admin <command>"));
        host.close();
    }

    @Test
    public void savedKeyBindingsWithoutSomeActionsStillApply() throws InterruptedException {
        AndroidHost<AndroidLauncher> host = VoidspaceStart.start();
        // Bindings saved by an earlier version name only the actions it had.
        ClientConfiguration.getInstance().setKeyBindings("{\"UI:Toggle Map\":[\"K\"]}");
        try {
            GameClient client = VoidspaceStart.newSinglePlayerGame(host);
            host.key("K");
            assertTrue("K opens the map\n" + host.screen(),
                    host.playUntil(() -> client.getGraphicsEngine().getMapUILayer().isVisible(), PLAY_UNTIL_MILLIS));
        } finally {
            ClientConfiguration.getInstance().setKeyBindings(null);
        }
        host.close();
    }

    /** Types a line into the console as a player does: ENTER opens the box, the line, ENTER sends it. */
    private static void enter(AndroidHost<AndroidLauncher> host, String line) throws InterruptedException {
        host.key("ENTER");
        host.play(200);
        host.type(line);
        host.key("ENTER");
        host.play(200);
    }

    /** Reads the object of that uid as the simulation sees it now. */
    private static <R> R inGame(GameClient client, String uid, java.util.function.Function<UPObject, R> read) {
        UPObjectReference object = new UPObjectReference(uid);
        return client.getSimulator().getContext().executeInSource(object, object, client.getSimulator().getCurrentTick(), true, (UPObject o) -> read.apply(o));
    }

    private static String console(GameClient client) {
        return ((Label) client.getGameUI().gameConsole.findActor("game-console-text-area")).getText().toString();
    }

    /** The actor laid out right after the label showing the text (a setting's switch). */
    private static Actor after(AndroidHost<?> host, String labelText) {
        Actor label = host.find(actor -> actor instanceof Label && ((Label) actor).getText().toString().equals(labelText));
        if (label == null) throw new IllegalStateException("No label " + labelText);
        return label.getParent().getChildren().get(label.getParent().getChildren().indexOf(label, true) + 1);
    }

    private static Actor closeButtonOf(GCSettingsDialog window) {
        if (window == null) throw new IllegalStateException("No " + GCSettingsDialog.class.getSimpleName());
        for (Actor actor : window.getTitleTable().getChildren())
            if (actor instanceof ImageButton) return actor;
        throw new IllegalStateException("No close button");
    }
}

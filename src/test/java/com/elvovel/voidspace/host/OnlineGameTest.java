package com.elvovel.voidspace.host;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.math.Vector2;
import com.elvovel.common.shared.log.LogLevel;
import com.elvovel.common.shared.log.LogProcessor;
import com.elvovel.common.shared.log.LoggerFactory;
import com.elvovel.common.shared.log.Marker;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.html5engine.client.framework.uicomponents.H5EProgressBar;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.types.DynamicAccessorBase;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.log.shared.BaseLogProcessor;
import com.elvovel.voidspace.AndroidLauncher;
import com.elvovel.voidspace.R;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.VideoPlaybackManager;
import com.elvovel.voidspace.client.VoidspaceApplicationManager;
import com.elvovel.voidspace.client.gui.GCSettingsDialog;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.aspects.DamageCollisionEffectAspect;
import com.elvovel.voidspace.shared.aspects.DamageableAspect;
import com.elvovel.voidspace.shared.aspects.PassCodeLockAspect;
import com.elvovel.voidspace.shared.aspects.SelectableAspect;
import com.elvovel.voidspace.shared.services.PermissionUIService;
import com.elvovel.voidspace.shared.services.SelectableObject;
import com.elvovel.voidspace.shared.services.SelectionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Playing online against the stand-in servers, started as the README starts them. */
@RunWith(RobolectricTestRunner.class)
public class OnlineGameTest {

    @Test
    public void aNewCharacterJoinsInItsShipAndFliesThroughTheServer() throws Exception {
        try (StandInProcess ignored = StandInProcess.start()) {
            AndroidHost<AndroidLauncher> host = VoidspaceStart.start();
            VoidspaceStart.register(host, "ann@example.com", "Ann", "secret");
            // A name already taken gets the game server's answer
            openCharacters(host);
            createCharacter(host, "Ann");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("label: This character name is not available."), 10000));
            host.press("OK");
            host.press("Back");
            host.playUntil(() -> host.screen().contains("button [New Character]"), 15000);
            createCharacter(host, "Annabel");
            GameClient client = afterIntro(host);
            // The server's ship, out of its wormhole, with the character at its controls
            assertTrue(client.getSimulator().getLocalControlledObject() + " at " + client.getSimulator().getCurrentTick(),
                    host.playUntil(() -> inShip(client) && VoidspaceStart.shipSprite(client) != null, 20000));

            // Once the wormhole's push has died down, W speeds the ship up
            host.playUntil(() -> Math.abs(physical(client, OnlineGameTest::forwardSpeed)) < 5, 15000);
            float speed = physical(client, OnlineGameTest::forwardSpeed);
            host.hold("W");
            host.play(1000);
            host.release("W");
            assertTrue("the server's sync brings the thrust back", physical(client, OnlineGameTest::forwardSpeed) > speed);

            // Held SPACE keeps firing: more than one of the server's projectiles comes to the client
            Set<String> before = new HashSet<>(client.getSimulator().getObjects().keySet());
            Set<String> shots = new HashSet<>();
            host.hold("SPACE");
            boolean fired = host.playUntil(() -> {
                client.getSimulator().getObjects().forEach((uid, object) -> {
                    if (!before.contains(uid) && object.getAspect(DamageCollisionEffectAspect.class) != null) shots.add(uid);
                });
                return shots.size() > 1;
            }, 5000);
            host.release("SPACE");
            assertTrue("held SPACE fires through the server more than once: " + shots, fired);

            // Attacking another ship (Automatic controls, Attack selected target): each hit's effect comes to the client and is read
            List<String> packetFailures = new CopyOnWriteArrayList<>();
            LogProcessor log = LoggerFactory.getInstance().getProcessor();
            LoggerFactory.getInstance().setProcessor(new BaseLogProcessor() {
                @Override
                protected void processLogEntry(long timestamp, String loggerName, LogLevel level, Marker marker, String message, Throwable throwable) {
                    if (message != null && message.startsWith("Packet exception")) packetFailures.add(message);
                    log.log(loggerName, level, marker, message, throwable);
                }
            });
            UPObjectReference target = client.getSimulator().getObjectById("ship-0").getReference();
            float health = health(client, target);
            Gdx.app.postRunnable(() -> new DynamicAccessorBase(client.getSimulator()).inReadOnlyContext(target, ship -> client.getService(SelectionService.class)
                    .setSelection(new SelectableObject(client.getSimulator(), new UPAspectReference<>(target, SelectableAspect.class)))));
            host.press("Automatic controls");
            host.press("Toggle the AI on/off");
            host.tap((Actor) ReflectionHelpers.getField(client.getGameUI().getAiControls(), "navigationDropdown"));
            host.press("Attack selected target");
            assertTrue("the attack hits " + target, host.playUntil(() -> health(client, target) < health, 60000));
            host.play(2000);
            LoggerFactory.getInstance().setProcessor(log);
            assertEquals(List.of(), packetFailures);
            host.close();
        }
    }

    @Test
    public void aSecondPlayerInAnotherProcessSeesTheShipAndTheyChat() throws Exception {
        try (StandInProcess standIn = StandInProcess.start()) {
            AndroidHost<AndroidLauncher> host = VoidspaceStart.start();
            GameClient client = playAs(host, "ann@example.com", "Ann");
            String ownShip = client.getSimulator().getLocalControlledObject().getUid();
            // A whisper to a name no player has is answered so
            say(host, "/w Bob hi");
            assertTrue(console(client), host.playUntil(() -> console(client).contains("SYSTEM: No player called Bob is in the game"), 10000));

            Process bob = standIn.client(SecondPlayer.class);
            // Bob's ship comes out of its wormhole beside Ann's, and his greeting and whisper reach her console
            assertTrue(host.playUntil(() -> client.getSimulator().getObjects().keySet().stream()
                    .anyMatch(uid -> uid.startsWith("ship-") && !uid.equals(ownShip)), 120000));
            assertTrue(console(client), host.playUntil(() -> console(client).contains("FROM Bob: hello Ann")
                    && console(client).contains("FROM Bob: psst"), 60000));
            // Ann answers everyone, and Bob's whisper with /r
            say(host, "hello Bob");
            say(host, "/r got it");
            assertEquals("Bob hears Ann (see " + standIn.clientLog(SecondPlayer.class) + ")", 0, bob.waitFor());
            host.close();
        }
    }

    @Test
    public void pingRefreshSwitchCharacterLeaveAndDeleteACharacter() throws Exception {
        try (StandInProcess ignored = StandInProcess.start()) {
            AndroidHost<AndroidLauncher> host = VoidspaceStart.start();
            GameClient client = playAs(host, "cy@example.com", "Cy");
            String ship = client.getSimulator().getLocalControlledObject().getUid();

            // Settings, Networking: Ping Server is answered by the server
            host.press("OPTIONS");
            host.press("Settings");
            host.press("Networking");
            host.press("Ping Server");
            assertTrue(console(client), host.playUntil(() -> console(client).contains("Ping: "), 10000));
            host.tap(closeButtonOf(host.find(GCSettingsDialog.class::isInstance)));

            // Refresh rejoins: a new client, in the same ship
            host.press("Refresh");
            assertTrue(host.playUntil(() -> VoidspaceStart.gameClient() != null && VoidspaceStart.gameClient() != client
                    && inShip(VoidspaceStart.gameClient()), 30000));
            assertEquals(ship, VoidspaceStart.gameClient().getSimulator().getLocalControlledObject().getUid());

            // Leave Game goes back to the server list
            host.press("OPTIONS");
            host.press("Leave Game");
            assertTrue(host.screen(), host.playUntil(() -> VoidspaceStart.gameClient() == null && host.screen().contains("button [Join]"), 10000));

            // Switch character, after playing again, opens the character list, where a character is deleted
            openCharacters(host);
            host.press("Play");
            GameClient again = inGame(host);
            assertTrue(host.playUntil(() -> inShip(again), 20000));
            host.press("OPTIONS");
            host.press("Switch character");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("label: Cy"), 10000));
            host.press("Delete");
            host.press("Yes");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("button [New Character]") && !host.screen().contains("label: Cy"), 10000));
            host.close();
        }
    }

    @Test
    public void aCharacterThatDiesSeesTheDeathScreenGoesBackToItsCharacterListAndRespawnsInANewShip() throws Exception {
        try (StandInProcess ignored = StandInProcess.start()) {
            AndroidHost<AndroidLauncher> host = VoidspaceStart.start();
            GameClient client = playAs(host, "gus@example.com", "Gus");
            String ship = client.getSimulator().getLocalControlledObject().getUid();
            // The character's suicide event, as the unconscious screen's Give Up sends it, kills it on the server
            Gdx.app.postRunnable(() -> client.triggerEvent(client.getSimulator().getLocalCharacter(), CharacterAspect.EVENTTYPE_Suicide, false, false, new Object[0]));
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("label: YOU DIED"), 20000));
            host.play(300);
            host.press("Continue");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("label: Normal Respawn"), 10000));
            // No title-bar close button, which would only close the window and leave an empty screen
            assertFalse(host.screen(), host.screen().contains("button [ImageButton]"));
            // Back goes to the character list, whose Play brings the dead character to its death screen again
            host.press("Back");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("label: Gus") && host.screen().contains("button [Play]"), 10000));
            host.press("Play");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("label: YOU DIED"), 20000));
            GameClient again = VoidspaceStart.gameClient();
            host.play(300);
            host.press("Continue");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("label: Normal Respawn"), 10000));
            host.press("Select");
            // Back in the game, in a new ship out of its wormhole, the death fade gone
            assertTrue(host.screen(), host.playUntil(() -> inShip(again) && !again.getSimulator().getLocalControlledObject().getUid().equals(ship)
                    && !again.getGraphicsEngine().isDeathFade(), 30000));
            host.close();
        }
    }

    @Test
    public void aJoinWithABadConnectionTokenGetsTheClientsOwnMessage() throws Exception {
        try (StandInProcess ignored = StandInProcess.start()) {
            AndroidHost<AndroidLauncher> host = VoidspaceStart.start();
            VoidspaceStart.register(host, "dee@example.com", "Dee", "secret");
            openCharacters(host);
            host.press("Play");
            assertTrue(host.playUntil(() -> VoidspaceStart.gameClient() != null, 20000));
            // The same join, with a connection token the game server never gave
            VoidspaceApplicationManager<?> applicationManager = ReflectionHelpers.getField(host.activity(), "applicationManager");
            VoidspaceApplicationManager.JoinConfig join = applicationManager.getLastJoinConfig();
            applicationManager.joinGame(join.loginInfo, join.serverInfo, join.characterInfo, "not-a-connection-token", false, false);
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("Auth Failed: Invalid token"), 20000));
            host.close();
        }
    }

    @Test
    public void commandsTheServerCannotAnswerGetTheErrorsTheClientShows() throws Exception {
        try (StandInProcess ignored = StandInProcess.start()) {
            AndroidHost<AndroidLauncher> host = VoidspaceStart.start();
            GameClient client = playAs(host, "eve@example.com", "Eve");
            // A game command goes in a CommandRequestPacket, an admin command in an AdminCommandPacket
            say(host, "/admin command game test");
            assertTrue(console(client), host.playUntil(() -> console(client).contains("GameCommand test failed: gameTest needs the game server's data"), 10000));
            say(host, "/admin make copper ore 3");
            assertTrue(console(client), host.playUntil(() -> console(client).contains("SERVER ERROR: The admin command 'make copper ore 3' is not available on this server"), 10000));
            // A lock's pass code asked of the server, which has no such lock: its window shows the server's message
            Gdx.app.postRunnable(() -> client.getService(PermissionUIService.class).showPassCode(new UPAspectReference<>("no-lock", PassCodeLockAspect.class)));
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("label: There is no such lock"), 10000));
            host.close();
        }
    }

    @Test
    public void aBattleRoyaleMatchStartsWithTwoInTheLobbyAndTheLastOneLeftWins() throws Exception {
        try (StandInProcess standIn = StandInProcess.start()) {
            AndroidHost<AndroidLauncher> host = VoidspaceStart.start();
            VoidspaceStart.register(host, "ann@example.com", "Ann", "secret");
            joinBattleRoyale(host);
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("label: 1/2"), 20000));
            Process bob = standIn.client(BattleRoyaleSecondPlayer.class);
            // With Bob the lobby holds its minimum and counts down
            GameClient client = VoidspaceStart.gameClient();
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("label: 2/2") && AndroidHost.find(client.getGraphicsEngine().getRealmUILayer().getRoot(),
                    bar -> bar instanceof H5EProgressBar && ((H5EProgressBar) bar).getCaption().startsWith("The game starts in")) != null, 120000));
            // The match: Ann's scene comes with a ship of her own, and the lobby closes
            assertTrue(host.screen(), host.playUntil(() -> inShip(client) && !host.screen().contains("Battle Royale lobby"), 30000));
            // Bob leaves the match: Ann, the last one alive, takes the first place
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("label: You won!"), 60000));
            assertEquals("Bob leaves the match (see " + standIn.clientLog(BattleRoyaleSecondPlayer.class) + ")", 0, bob.waitFor());
            host.close();
        }
    }

    /**
     * The second player of the battle royale test, run by it in a JVM of its own: joins the lobby
     * and leaves the match once in its ship. Not a test by itself (surefire runs no nested class).
     */
    @RunWith(RobolectricTestRunner.class)
    public static class BattleRoyaleSecondPlayer {
        @Test
        public void joinsAndLeavesTheMatch() throws Exception {
            AndroidHost<AndroidLauncher> host = VoidspaceStart.start();
            VoidspaceStart.register(host, "bob@example.com", "Bob", "secret");
            joinBattleRoyale(host);
            assertTrue(host.screen(), host.playUntil(() -> VoidspaceStart.gameClient() != null && inShip(VoidspaceStart.gameClient()), 60000));
            host.press("OPTIONS");
            host.press("Leave Game");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("button [Battle Royale]"), 20000));
            host.close();
        }
    }

    /** From the server list: Battle Royale, and Join with the name it offers. */
    static void joinBattleRoyale(AndroidHost<AndroidLauncher> host) throws InterruptedException {
        host.playUntil(() -> host.screen().contains("button [Battle Royale]"), 15000);
        host.press("Battle Royale");
        host.playUntil(() -> host.screen().contains("window \"Battle Royale\""), 15000);
        host.press("Join");
    }

    private static Actor closeButtonOf(Actor window) {
        for (Actor actor : ((GCSettingsDialog) window).getTitleTable().getChildren())
            if (actor instanceof ImageButton) return actor;
        throw new IllegalStateException("No close button");
    }

    /** Once a new character joins: its intro video, skipped as a player does, then the game. */
    static GameClient afterIntro(AndroidHost<AndroidLauncher> host) throws InterruptedException {
        // A new character's intro video, skipped as a player does
        VideoPlaybackManager video = ((VoidspaceApplicationManager<?>) ReflectionHelpers.getField(host.activity(), "applicationManager")).videoManager;
        if (host.playUntil(() -> video.getStatus() == VideoPlaybackManager.VideoSurfaceStatus.OPENED, 10000)) {
            host.frames(2);
            host.activity().findViewById(R.id.video_display_container).performClick();
            host.frames(2);
            host.activity().findViewById(R.id.skip_button_view).performClick();
            host.playUntil(() -> video.getStatus() == VideoPlaybackManager.VideoSurfaceStatus.CLOSED, 15000);
        }
        return inGame(host);
    }

    /** From the character list: New Character with the given name, Continue, the first start offered. */
    static void createCharacter(AndroidHost<AndroidLauncher> host, String name) throws InterruptedException {
        createCharacter(host, name, "[Recommended] Start in a group with other people");
    }

    /** From the character list: New Character with the given name, Continue, the Select beside the given start. */
    static void createCharacter(AndroidHost<AndroidLauncher> host, String name, String start) throws InterruptedException {
        host.press("New Character");
        host.playUntil(() -> host.screen().contains("window \"Create Character\""), 15000);
        // The box offers a random name: cleared, then typed into
        ((TextField) host.find(actor -> actor instanceof TextField && actor.isVisible())).setText("");
        host.press("(Name)");
        host.type(name);
        host.press("Continue");
        host.playUntil(() -> host.screen().contains("button [Select]"), 15000);
        // Once the list has settled; the last starts show only in part
        host.play(300);
        Actor label = host.find(actor -> actor instanceof Label && ((Label) actor).getText().toString().equals(start));
        Vector2 at = AndroidHost.visiblePoint(label.getParent().getChildren().get(label.getZIndex() + 1));
        host.tap(at.x, at.y);
    }

    /** From the server list to its character list. */
    static void openCharacters(AndroidHost<AndroidLauncher> host) throws InterruptedException {
        host.playUntil(() -> host.screen().contains("button [Join]"), 15000);
        host.press("Join");
        if (host.playUntil(() -> host.screen().contains("window \"Demo Mode\""), 15000)) host.press("OK");
        host.playUntil(() -> host.screen().contains("button [New Character]"), 15000);
    }

    /** Registers, plays the account's first character from the server list and waits until it is in its ship. */
    static GameClient playAs(AndroidHost<AndroidLauncher> host, String email, String name) throws InterruptedException {
        VoidspaceStart.register(host, email, name, "secret");
        openCharacters(host);
        host.press("Play");
        GameClient client = inGame(host);
        assertTrue(host.playUntil(() -> inShip(client), 20000));
        return client;
    }

    /** Draws frames until the player controls an object of the online game. */
    static GameClient inGame(AndroidHost<AndroidLauncher> host) throws InterruptedException {
        host.playUntil(() -> VoidspaceStart.gameClient() != null && VoidspaceStart.gameClient().getSimulator().getLocalControlledObject() != null, 20000);
        GameClient client = VoidspaceStart.gameClient();
        assertNotNull(host.screen(), client);
        return client;
    }

    /** Types a chat line into the console as a player does: ENTER opens the box, the line, ENTER sends it. */
    static void say(AndroidHost<AndroidLauncher> host, String line) throws InterruptedException {
        host.key("ENTER");
        host.play(200);
        host.type(line);
        host.key("ENTER");
        host.play(200);
    }

    static String console(GameClient client) {
        return ((Label) client.getGameUI().gameConsole.findActor("game-console-text-area")).getText().toString();
    }

    /** Whether the player controls a ship the server made. */
    static boolean inShip(GameClient client) {
        UPObjectReference controlled = client.getSimulator().getLocalControlledObject();
        return controlled != null && controlled.getUid().startsWith("ship-");
    }

    /** The health of an object of the online game, read in the simulator's context. */
    static float health(GameClient client, UPObjectReference object) {
        return new DynamicAccessorBase(client.getSimulator()).inReturningReadOnlyContext(object, o -> o.getAspect(DamageableAspect.class).getHealth());
    }

    /** The velocity along the heading; at rotation 0 the ship faces +y. */
    static float forwardSpeed(UPPhysicalCoreAspect physical) {
        return new UPVector(0, 1).rotateDeg(physical.getRotation()).dot(physical.getVelocity());
    }

    /** Reads the controlled object's physics, in the simulator's context. */
    static <R> R physical(GameClient client, Function<UPPhysicalCoreAspect, R> read) {
        VoidspaceSimulator simulator = client.getSimulator();
        return new DynamicAccessorBase(simulator).inReturningReadOnlyContext(simulator.getLocalControlledObject(),
                object -> read.apply(object.getAspect(UPPhysicalCoreAspect.class)));
    }
}

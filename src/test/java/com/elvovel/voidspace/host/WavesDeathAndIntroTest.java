/*
 * Drives three single-player scenes: an attack wave ending in the game-over window; the toolbar's
 * not-available answers, the gauges dialog, unconsciousness and death; and the intro video with
 * its skip button. Each test starts through VoidspaceStart and presses button texts as a player
 * does. State with no button, such as damage or consciousness, is changed through the simulator's
 * services. Waits poll the screen text or an object's state with playUntil against the wall-clock
 * limits below.
 */
package com.elvovel.voidspace.host;

import android.view.View;

import com.elvovel.html5engine.client.framework.uicomponents.H5EProgressBar;
import com.elvovel.networking.framework.types.DestructionCause;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.voidspace.AndroidLauncher;
import com.elvovel.voidspace.R;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.VideoPlaybackManager;
import com.elvovel.voidspace.client.VideoPlaybackManager.VideoSurfaceStatus;
import com.elvovel.voidspace.client.VoidspaceApplicationManager;
import com.elvovel.voidspace.client.spgamemode.towerdefence.TowerDefenceGameMode;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.aspects.DamageableAspect;
import com.elvovel.voidspace.shared.services.ConsciousnessService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * Attack-wave mode and its game-over window, death and the unconscious screen in single player,
 * the toolbar's answers in single player, the gauges dialog, and the intro video.
 */
@RunWith(RobolectricTestRunner.class)
public class WavesDeathAndIntroTest {

    /** Stage times are wall-clock: how long a stage may take to show, in real time. */
    private static final long LONG_WAIT = 30_000;
    /** How long a screen may take to show, in real time. */
    private static final long WAIT = 10_000;

    /**
     * Attack Wave Mode makes the single-player mode a TowerDefenceGameMode, whose stage bar
     * caption goes from waiting to Kill the enemies!
     */
    @Test
    public void attackWaveModeStartsAWaveAndEndsInGameOver() throws InterruptedException {
        AndroidHost<AndroidLauncher> host = VoidspaceStart.start();
        GameClient client = VoidspaceStart.newSinglePlayerGame(host, "Attack Wave Mode");
        assertTrue(client.getSinglePlayerGameMode() instanceof TowerDefenceGameMode);
        // The bar is looked up once and its caption is polled below, so these checks rely on the
        // same bar staying on the overlay.
        H5EProgressBar stageBar = (H5EProgressBar) AndroidHost.find(client.getGraphicsEngine().getUiOverlayLayer().getRoot(), H5EProgressBar.class::isInstance);
        assertTrue(stageBar.getCaption(), stageBar.getCaption().startsWith("Waiting for the attack..."));

        // After the ten-second wait the wave spawns its enemy from the construct database.
        assertTrue(stageBar.getCaption(), host.playUntil(() -> stageBar.getCaption().equals("Kill the enemies!"), LONG_WAIT));
        // The enemy joins the simulation at the next tick.
        host.playUntil(() -> client.getSimulator().getObjectById("td-0") != null, LONG_WAIT);
        // The result of the wait above is not asserted, so a spawn that never came shows up as the
        // null check failing.
        UPObject enemy = client.getSimulator().getObjectById("td-0");
        assertNotNull("no enemy spawned", enemy);
        assertFalse(enemy.isDestroyed());

        // Killing the character ends the wave game, and the game-over window is expected to show.
        kill(client);
        for (String shown : new String[]{"label: Game over", "label: Waves survived: ", "button [New Game]", "button [Exit]"})
            assertTrue(shown + " missing from\n" + host.screen(), host.playUntil(() -> host.screen().contains(shown), WAIT));
        // The window settles (takes its size and place) before a tap.
        host.play(300);
        // Exit returns to the login screen; the game engine's layers go away with the game, so
        // gameClient() turns null.
        host.press("Exit");
        assertTrue(host.playUntil(() -> host.screen().contains("button [Singleplayer]") && VoidspaceStart.gameClient() == null, WAIT));
        host.close();
    }

    /**
     * Each toolbar button in the table must show its label with no frames played in between. The
     * test then drives the gauges dialog, unconsciousness and death, and starts a new game.
     */
    @Test
    public void singlePlayerToolbarGaugesAndDeathScreens() throws InterruptedException {
        AndroidHost<AndroidLauncher> host = VoidspaceStart.start();
        GameClient client = VoidspaceStart.newSinglePlayerGame(host);

        // Pairs of toolbar button text and the not-available label that pressing it must show.
        String[][] notAvailable = {
                {"Inventions (O)", "The invention system is not available in this game mode"},
                {"Quests", "Quests are not available in this game mode"},
                {"Currencies", "Currency management not available in this game mode"},
                {"Shop", "Product Store not available in this game mode"},
                {"View Groups", "Groups are not available in this game mode"}};
        for (String[] button : notAvailable) {
            host.press(button[0]);
            assertTrue(host.screen(), host.screen().contains("label: " + button[1]));
        }

        host.press("Gauges");
        assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("window \"Gauges\""), WAIT));

        // Knocked out, the player sees the unconscious screen until conscious again.
        VoidspaceSimulator simulator = client.getSimulator();
        // The consciousness service bound in the simulator's service configuration: setting the
        // controlled object unconscious, with a cause, brings up the unconscious screen; setting
        // it conscious with a null cause clears it.
        ConsciousnessService consciousness = simulator.getServiceConfiguration().getBinding(ConsciousnessService.class);
        consciousness.setConscious(simulator.getLocalControlledObject(), false, new DestructionCause("Test", "Knocked out"));
        assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("label: YOU ARE UNCONSCIOUS"), WAIT));
        consciousness.setConscious(simulator.getLocalControlledObject(), true, null);
        assertTrue(host.screen(), host.playUntil(() -> !host.screen().contains("YOU ARE UNCONSCIOUS"), WAIT));

        // Dead, New Game starts over with a new client and a living character.
        kill(client);
        assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("label: YOU DIED"), WAIT));
        // As with the game-over window, 300 ms let the death window settle before New Game is
        // tapped.
        host.play(300);
        host.press("New Game");
        // New Game leads back to the welcome screen, so the same Continue and Enter Test Arena
        // steps as in newSinglePlayerGame follow, with no choices.
        host.playUntil(() -> host.screen().contains("button [Continue]"), WAIT);
        host.press("Continue");
        host.playUntil(() -> host.screen().contains("button [Enter Test Arena]"), WAIT);
        host.press("Enter Test Arena");
        // The old client must not count, or the wait would end at once; the new one must also
        // control an object before it is read.
        assertTrue(host.playUntil(() -> VoidspaceStart.gameClient() != null && VoidspaceStart.gameClient() != client
                && VoidspaceStart.gameClient().getSimulator().getLocalControlledObject() != null, 20_000));
        VoidspaceSimulator next = VoidspaceStart.gameClient().getSimulator();
        assertNotSame(simulator, next);
        // The new simulator has its own consciousness binding, and its local character must start
        // conscious.
        assertTrue(next.getServiceConfiguration().getBinding(ConsciousnessService.class).isConscious(next.getLocalCharacter()));
        assertFalse(host.screen(), host.screen().contains("YOU DIED"));
        host.close();
    }

    @Test
    public void cinematicsPlaysTheIntroAndSkipEndsIt() throws InterruptedException {
        AndroidHost<AndroidLauncher> host = VoidspaceStart.start();
        // The application manager is read by reflection from the activity's field of that name, to
        // reach its video manager.
        VoidspaceApplicationManager<?> applicationManager = ReflectionHelpers.getField(host.activity(), "applicationManager");
        VideoPlaybackManager video = applicationManager.videoManager;
        host.playUntil(() -> host.screen().contains("button [Cinematics]"), WAIT);
        // Two frames after the button shows let it settle before it is pressed.
        host.frames(2);
        host.press("Cinematics");
        assertTrue(host.playUntil(() -> video.getStatus() == VideoSurfaceStatus.OPENED, LONG_WAIT));
        host.frames(2);
        View container = host.activity().findViewById(R.id.video_display_container);
        View skip = host.activity().findViewById(R.id.skip_button_view);
        assertEquals(View.VISIBLE, container.getVisibility());

        // A touch on the video brings up the skip button.
        container.performClick();
        // Two frames pass the click through before the skip button's visibility is read.
        host.frames(2);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        assertTrue(host.playUntil(() -> video.getStatus() == VideoSurfaceStatus.CLOSED, LONG_WAIT));
        // When the video closes, the container becomes GONE rather than INVISIBLE, so it no longer
        // takes layout space.
        assertEquals(View.GONE, container.getVisibility());
        host.close();
    }

    /** Damage enough to kill the suited character, as a hit does. */
    private static void kill(GameClient client) {
        VoidspaceSimulator simulator = client.getSimulator();
        UPObject suit = simulator.getObjectById("suit-sp-1");
        // The damage goes to suit-sp-1, not to the controlled ship. absorbDamage runs inside
        // inContext on the suit's reference, not on the UPObject fetched above, so it is applied
        // in the simulation's context.
        simulator.getServiceConfiguration().getBinding(ConsciousnessService.class).inContext(suit.getReference(),
                object -> object.getAspect(DamageableAspect.class).absorbDamage(null, 1000f, null));
    }
}

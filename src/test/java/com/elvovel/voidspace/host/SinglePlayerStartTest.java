/*
 * Starts a single-player game with the Medium choice through VoidspaceStart, then checks the
 * simulator's fixed uids and game-field width, and that the HUD gauges and a ship-speed label
 * appear on the host's screen text. The gauges are polled one by one with playUntil, up to five
 * seconds each, before the screen is read once for the rest.
 */
package com.elvovel.voidspace.host;

import com.elvovel.voidspace.AndroidLauncher;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.shared.VoidspaceSimulator;

import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SinglePlayerStartTest {

    @Test
    public void newGameReachesTheGameScreenWithTheCharacterInItsShip() throws InterruptedException {
        AndroidHost<AndroidLauncher> host = VoidspaceStart.start();
        // Medium is pressed on the new-game screen before Enter Test Arena; the width of 8000
        // checked below is the one this choice is expected to give.
        GameClient client = VoidspaceStart.newSinglePlayerGame(host, "Medium");

        VoidspaceSimulator simulator = client.getSimulator();
        assertEquals("char-singleplayer-Player", simulator.getLocalCharacter().getUid());
        assertEquals("ship-sp-1", simulator.getLocalControlledObject().getUid());
        assertEquals(Integer.valueOf(8000), simulator.getGameConfig().getGamefieldWidth());

        // The gauges, the ship's speed and the suit's oxygen.
        for (String shown : new String[]{"label: oxygen", "label: energy", "label: fuel", "label: health", "label: Available Oxygen:"})
            assertTrue(shown + " missing from\n" + host.screen(), host.playUntil(() -> host.screen().contains(shown), 5000));
        String screen = host.screen();
        // The game-settings screen must be gone once the gauges show.
        assertFalse(screen, screen.contains("CONFIGURE GAME SETTINGS"));
        // The ship may still be drifting out of the wormhole on a slow machine.
        assertTrue("speed missing from\n" + screen, Pattern.compile("label: \\d+\\.\\d\\dm/s").matcher(screen).find());
        host.close();
    }
}

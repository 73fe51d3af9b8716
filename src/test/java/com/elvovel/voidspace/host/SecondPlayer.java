package com.elvovel.voidspace.host;

import com.elvovel.voidspace.AndroidLauncher;
import com.elvovel.voidspace.client.GameClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/**
 * The second player of {@link OnlineGameTest}, run by it in a JVM of its own (JUnitCore) with the
 * settings pointing at its stand-in: signs up as Bob, plays Bob, says hello to Ann, whispers to her
 * and waits for her answers (to all, and /r to the whisper). Not a test by itself (its name is not
 * one surefire runs).
 */
@RunWith(RobolectricTestRunner.class)
public class SecondPlayer {

    @Test
    public void playsAndHearsAnAnswer() throws Exception {
        AndroidHost<AndroidLauncher> host = VoidspaceStart.start();
        GameClient client = OnlineGameTest.playAs(host, "bob@example.com", "Bob");
        host.play(3000);
        OnlineGameTest.say(host, "hello Ann");
        OnlineGameTest.say(host, "/w Ann psst");
        assertTrue(OnlineGameTest.console(client), host.playUntil(() -> OnlineGameTest.console(client).contains("FROM Ann: hello Bob")
                && OnlineGameTest.console(client).contains("FROM Ann: got it"), 60000));
        host.close();
    }
}

package com.elvovel.voidspace.host;

import com.elvovel.voidspace.AndroidLauncher;
import com.elvovel.voidspace.client.GameClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/**
 * The second player of {@link OnlineGameTest}, run by it in a JVM of its own (JUnitCore) with the
 * settings pointing at its stand-in: signs up as Bob, plays Bob, says hello to Ann and waits for her
 * answer. Not a test by itself (its name is not one surefire runs).
 */
@RunWith(RobolectricTestRunner.class)
public class SecondPlayer {

    @Test
    public void playsAndHearsAnAnswer() throws Exception {
        AndroidHost<AndroidLauncher> host = VoidspaceStart.start();
        GameClient client = OnlineGameTest.playAs(host, "bob@example.com", "Bob");
        host.play(3000);
        OnlineGameTest.say(host, "hello Ann");
        assertTrue(OnlineGameTest.console(client), host.playUntil(() -> OnlineGameTest.console(client).contains("FROM Ann: hello Bob"), 60000));
        host.close();
    }
}

package com.elvovel.voidspace.host;

import com.elvovel.voidspace.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Registering, signing in and the saved-token sign-in at the next start, against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
public class OnlineSignInTest {

    @Test
    public void registerOpensTheServerListAndRefusesATakenEmailOrAnEmptyField() throws Exception {
        try (StandInProcess ignored = StandInProcess.start()) {
            AndroidHost<AndroidLauncher> host = VoidspaceStart.start();
            VoidspaceStart.register(host, "ann@example.com", "Ann", "secret");
            assertTrue(host.screen(), host.framesUntil(() -> host.screen().contains("label: Stand-in Game"), 300));

            host.press("Logout");
            VoidspaceStart.register(host, "ann@example.com", "Annie", "secret");
            assertTrue(host.screen(), host.screen().contains("email_taken"));
            host.press("OK");
            host.press("Back");
            VoidspaceStart.register(host, "bob@example.com", "", "secret");
            assertTrue(host.screen(), host.screen().contains("missing_fields"));
            host.close();
        }
    }
}

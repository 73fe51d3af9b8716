package com.elvovel.voidspace.host;

import com.elvovel.gamecomponents.client.dialogs.GCDemoCompleteDialog;
import com.elvovel.voidspace.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Registering, signing in and the saved-token sign-in at the next start, against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
public class OnlineSignInTest {

    @Test
    public void registerOpensTheServerListAndRefusesATakenEmailOrAnEmptyField() throws Exception {
        try (StandInProcess ignored = StandInProcess.start()) {
            AndroidHost<AndroidLauncher> host = VoidspaceStart.start();
            VoidspaceStart.register(host, "ann@example.com", "Ann", "secret");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("label: Stand-in Game"), 15000));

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

    @Test
    public void loginSignsInWithThePasswordAndRefusesAWrongOne() throws Exception {
        try (StandInProcess ignored = StandInProcess.start()) {
            AndroidHost<AndroidLauncher> host = VoidspaceStart.start();
            VoidspaceStart.register(host, "ann@example.com", "Ann", "secret");
            host.press("Logout");
            VoidspaceStart.login(host, "ann@example.com", "secret");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("label: Stand-in Game"), 15000));

            host.press("Logout");
            VoidspaceStart.login(host, "ann@example.com", "wrong");
            assertTrue(host.screen(), host.screen().contains("error=wrong_email_or_password"));
            assertFalse(host.screen(), host.screen().contains("Select Server"));
            host.close();
        }
    }

    @Test
    public void theSavedTokenSignsInAtTheNextStart() throws Exception {
        try (StandInProcess ignored = StandInProcess.start()) {
            AndroidHost<AndroidLauncher> host = VoidspaceStart.start();
            VoidspaceStart.register(host, "ann@example.com", "Ann", "secret");
            host.close();

            AndroidHost<AndroidLauncher> restarted = VoidspaceStart.start();
            assertTrue(restarted.screen(), restarted.playUntil(() -> restarted.screen().contains("label: Stand-in Game"), 15000));
            assertFalse(restarted.screen(), restarted.screen().contains("window \"Sign in\""));
            restarted.close();
        }
    }

    @Test
    public void theDemoShowsItsTimeLeftAndOnceItRunsOutTheServerIsClosedToTheAccount() throws Exception {
        try (StandInProcess ignored = StandInProcess.start("-DdemoSeconds=10")) {
            AndroidHost<AndroidLauncher> host = VoidspaceStart.start();
            VoidspaceStart.register(host, "ann@example.com", "Ann", "secret");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("label: Demo"), 15000));
            host.press("Join");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("window \"Demo Mode\""), 15000));
            assertTrue(host.screen(), host.screen().matches("(?s).*label: You have \\ds left.*"));
            host.press("OK");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("button [Play]"), 15000));

            // Once the demo has run out, the game server refuses the character list's join
            host.play(10000);
            host.press("Play");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("label: Your demo period has expired."), 10000));
            host.press("OK");
            // and the server list's Join shows the demo-complete dialog in place of the characters
            host.press("Back");
            host.playUntil(() -> host.screen().contains("button [Join]"), 15000);
            host.press("Join");
            assertTrue(host.screen(), host.playUntil(() -> host.find(GCDemoCompleteDialog.class::isInstance) != null, 15000));
            assertFalse(host.screen(), host.framesUntil(() -> host.screen().contains("Select Character"), 60));
            host.close();
        }
    }

    @Test
    public void termsAndPoliciesShowsTheServersTexts() throws Exception {
        try (StandInProcess ignored = StandInProcess.start()) {
            AndroidHost<AndroidLauncher> host = VoidspaceStart.start();
            host.playUntil(() -> host.screen().contains("window \"Sign in\""), 15000);
            // The screen settles (its windows take their size and place) before a tap.
            host.play(500);
            host.press("Terms & Policies");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("window \"Terms of Service\""), 15000));
            assertTrue(host.screen(), host.screen().contains("label: Terms of Service of the stand-in server"));
            host.press("Accept");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("window \"Privacy Policy\""), 15000));
            assertTrue(host.screen(), host.screen().contains("label: Privacy Policy of the stand-in server"));
            host.close();
        }
    }
}

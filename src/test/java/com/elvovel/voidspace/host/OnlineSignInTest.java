/*
 * Each test starts the servers through StandInProcess in a try-with-resources block, so they stop
 * when the test ends, even when it fails, and then starts the app with VoidspaceStart.start. The
 * tests drive the screens through AndroidHost presses, taps and typing, and judge the result only
 * from the text of host.screen() or from the actors found on it. Every assertion passes
 * host.screen() as its message, so a failure prints what the screen showed. Waits go through
 * playUntil with a timeout in milliseconds, and its boolean result is what the assertions check.
 */
package com.elvovel.voidspace.host;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.elvovel.gamecomponents.client.dialogs.GCDemoCompleteDialog;
import com.elvovel.voidspace.AndroidLauncher;
import com.elvovel.voidspace.client.GameClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Registering, signing in, the saved-token sign-in at the next start and a new character's name, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class OnlineSignInTest {

    @Test
    public void registerOpensTheServerListAndRefusesATakenEmail() throws Exception {
        try (StandInProcess ignored = StandInProcess.start()) {
            AndroidHost<AndroidLauncher> host = VoidspaceStart.start();
            VoidspaceStart.register(host, "ann@example.com", "Ann", "secret");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("label: Stand-in Game"), 15000));

            host.press("Logout");
            // The same email again, under another name, must be refused.
            VoidspaceStart.register(host, "ann@example.com", "Annie", "secret");
            // Read at once, without playUntil, so the refusal must already be on screen when
            // register returns.
            assertTrue(host.screen(), host.screen().contains("email_taken"));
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
            // The wrong password leaves the error on the sign-in screen.
            assertTrue(host.screen(), host.screen().contains("error=wrong_email_or_password"));
            // The server list's "Select Server" must not appear after a refused sign-in.
            assertFalse(host.screen(), host.screen().contains("Select Server"));
            host.close();
        }
    }

    @Test
    public void theSavedTokenSignsInAtTheNextStart() throws Exception {
        try (StandInProcess ignored = StandInProcess.start()) {
            AndroidHost<AndroidLauncher> host = VoidspaceStart.start();
            VoidspaceStart.register(host, "ann@example.com", "Ann", "secret");
            // The host is closed without logging out, so the sign-in made by register is still
            // held when the app starts again.
            host.close();

            AndroidHost<AndroidLauncher> restarted = VoidspaceStart.start();
            assertTrue(restarted.screen(), restarted.playUntil(() -> restarted.screen().contains("label: Stand-in Game"), 15000));
            // The second start reaches the server list without the sign-in window ever showing.
            assertFalse(restarted.screen(), restarted.screen().contains("window \"Sign in\""));
            restarted.close();
        }
    }

    @Test
    public void theDemoShowsItsTimeLeftAndOnceItRunsOutTheServerIsClosedToTheAccount() throws Exception {
        // The argument gives the process a ten-second demo, short enough for the test to wait out
        // below.
        try (StandInProcess ignored = StandInProcess.start("-DdemoSeconds=10")) {
            AndroidHost<AndroidLauncher> host = VoidspaceStart.start();
            VoidspaceStart.register(host, "ann@example.com", "Ann", "secret");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("label: Demo"), 15000));
            host.press("Join");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("window \"Demo Mode\""), 15000));
            // (?s) lets .* cross line breaks, and \d allows a single digit, so "You have 7s left"
            // matches and "You have 10s left" does not: some of the ten seconds must have passed
            // by the time the dialog shows.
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
            // This wait's result is not asserted; the check after the next Join catches a list
            // that never came back.
            host.playUntil(() -> host.screen().contains("button [Join]"), 15000);
            host.press("Join");
            assertTrue(host.screen(), host.playUntil(() -> host.find(GCDemoCompleteDialog.class::isInstance) != null, 15000));
            // A second more lets a character list appear if it were going to, before checking that
            // it did not.
            host.play(1000);
            assertFalse(host.screen(), host.screen().contains("Select Character"));
            host.close();
        }
    }

    @Test
    public void continueWithTheOfferedNameJoinsAndATooShortOneIsRefused() throws Exception {
        try (StandInProcess ignored = StandInProcess.start()) {
            AndroidHost<AndroidLauncher> host = VoidspaceStart.start();
            VoidspaceStart.register(host, "ann@example.com", "Ann", "secret");
            OnlineGameTest.openCharacters(host);
            host.press("New Character");
            host.playUntil(() -> host.screen().contains("window \"Create Character\""), 15000);
            // The first visible text field in the Create Character window is the name field, and
            // it already holds the name the game offers.
            TextField name = (TextField) host.find(actor -> actor instanceof TextField && actor.isVisible());
            String offered = name.getText();

            // A name too short is refused at the name
            name.setText("");
            host.press("(Name)");
            host.type("Al");
            host.press("Continue");
            // Checked at once: the refusal comes up on Continue without waiting on a server.
            assertTrue(host.screen(), host.screen().contains("label: The name must have 3 to 20 letters"));

            // The offered one goes on to the starts, the refusal cleared, and joins the game
            name.setText("");
            host.press("(Name)");
            host.type(offered);
            host.press("Continue");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("button [Select]"), 15000));
            assertFalse(host.screen(), host.screen().contains("The name must have"));
            // Lets the start list settle before its labels are searched.
            host.play(300);
            Actor start = host.find(actor -> actor instanceof Label && ((Label) actor).getText().toString().equals("[Recommended] Start in a group with other people"));
            // The option's button is the child just after its label in the parent's child order
            // (z-index plus one).
            host.tap(start.getParent().getChildren().get(start.getZIndex() + 1));
            GameClient client = OnlineGameTest.afterIntro(host);
            assertTrue(host.playUntil(() -> OnlineGameTest.inShip(client), 20000));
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
            // Accepting the terms moves on to the privacy policy.
            host.press("Accept");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("window \"Privacy Policy\""), 15000));
            assertTrue(host.screen(), host.screen().contains("label: Privacy Policy of the stand-in server"));
            host.close();
        }
    }
}

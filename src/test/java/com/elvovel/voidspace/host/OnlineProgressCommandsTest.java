package com.elvovel.voidspace.host;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.elvovel.gamecomponents.client.dialogs.GCWhatIsWrongDialog;
import com.elvovel.gamecomponents.client.tutorial.TutorialSystemState;
import com.elvovel.voidspace.AndroidLauncher;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.gui.GCSettingsDialog;
import com.elvovel.voidspace.shared.services.RatingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.elvovel.voidspace.host.OnlineGameTest.console;
import static com.elvovel.voidspace.host.OnlineGameTest.inShip;
import static com.elvovel.voidspace.host.OnlineGameTest.playAs;
import static com.elvovel.voidspace.host.OnlineGameTest.say;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What a player sets and sends in the game (ratings, the tutorial), kept by the game stand-in across sessions. */
@RunWith(RobolectricTestRunner.class)
public class OnlineProgressCommandsTest {

    private static final long MINUTES = 60_000;

    @Test
    public void theRatingDialogAndTheTutorialSwitchAreAnsweredAndKeptByTheServer() throws Exception {
        try (StandInProcess ignored = StandInProcess.start()) {
            AndroidHost<AndroidLauncher> host = VoidspaceStart.start();
            GameClient client = playAs(host, "fay@example.com", "Fay");

            // The rating dialog's own check, as it runs ten minutes into a session: once the server's status has come, it opens
            RatingService rating = client.getService(RatingService.class);
            assertTrue(host.screen(), host.playUntil(() -> {
                Gdx.app.postRunnable(() -> rating.checkOpenRatingDialog(System.currentTimeMillis() + 10 * MINUTES));
                return host.screen().contains("window \"Enjoying the game?\"");
            }, 10000));
            host.press("2*");
            assertTrue(console(client), host.playUntil(() -> console(client).contains("Rating submitted successfully"), 10000));
            // A low rating asks what is wrong
            host.tap(AndroidHost.find((Group) host.find(GCWhatIsWrongDialog.class::isInstance), TextField.class::isInstance));
            host.type("More ships");
            host.press("Send");
            assertTrue(console(client), host.playUntil(() -> console(client).contains("Feedback submitted successfully"), 10000));

            // The tutorial is on for a new player; /tutorial turns it off
            assertTrue(host.playUntil(() -> client.getTutorialController().getState() == TutorialSystemState.ENABLED, 10000));
            assertEquals("ON", tutorialSwitch(host));
            say(host, "/tutorial");

            // The next session gets it back from the server: the tutorial is off
            host.press("OPTIONS");
            host.press("Refresh");
            assertTrue(host.playUntil(() -> VoidspaceStart.gameClient() != null && VoidspaceStart.gameClient() != client
                    && inShip(VoidspaceStart.gameClient()), 30000));
            GameClient again = VoidspaceStart.gameClient();
            assertTrue(host.playUntil(() -> again.getTutorialController().getState() == TutorialSystemState.DISABLED, 10000));
            assertEquals("OFF", tutorialSwitch(host));
            host.close();
        }
    }

    /** The text of the Settings dialog's tutorial switch (ON or OFF), with the dialog opened from the options menu and closed again. */
    private static String tutorialSwitch(AndroidHost<AndroidLauncher> host) {
        host.press("OPTIONS");
        host.press("Settings");
        Actor label = host.find(actor -> actor instanceof Label && ((Label) actor).getText().toString().equals("Toggle Tutorial"));
        String text = ((ImageTextButton) label.getParent().getChildren().get(label.getZIndex() + 1)).getText().toString();
        for (Actor actor : ((GCSettingsDialog) host.find(GCSettingsDialog.class::isInstance)).getTitleTable().getChildren())
            if (actor instanceof ImageButton) host.tap(actor);
        host.press("Return to Game");
        return text;
    }
}

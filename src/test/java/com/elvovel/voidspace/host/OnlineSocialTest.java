package com.elvovel.voidspace.host;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.voidspace.AndroidLauncher;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.gui.SocialDialog.OrganizationViewer;
import com.elvovel.voidspace.client.gui.layers.GCFriendItem;
import com.elvovel.voidspace.shared.aspects.SpawnLocationAspect;
import com.elvovel.voidspace.shared.services.SpawnUIService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The login screen's Social dialog between two accounts, against the stand-in API server: friends and organisations, and a new character's start with one (and its organisation spawn choice in game). */
@RunWith(RobolectricTestRunner.class)
public class OnlineSocialTest {

    @Test
    public void aFriendRequestAcceptedMakesBothFriends() throws Exception {
        try (StandInProcess ignored = StandInProcess.start()) {
            AndroidHost<AndroidLauncher> host = VoidspaceStart.start();
            VoidspaceStart.register(host, "bob@example.com", "Bob", "secret");
            host.press("Logout");
            VoidspaceStart.register(host, "ann@example.com", "Ann", "secret");
            openSocial(host);
            host.press("Add Friend");
            host.press("Character name");
            host.type("Nobody");
            host.press("Add");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("label: Failed to find a character by the name 'Nobody'."), 15000));
            host.press("OK");
            host.press("Add Friend");
            host.press("Character name");
            host.type("Bob");
            host.press("Add");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("label: Friend request sent."), 15000));
            host.press("OK");

            switchAccount(host, "bob@example.com");
            openSocial(host);
            assertTrue(host.screen(), host.playUntil(() -> "PENDING".equals(status(host, "Ann")), 15000));
            // A filter that hides the selected request also drops the selection
            host.press("Ann");
            host.press("Offline");
            host.press("Accept");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("label: No user selected"), 15000));
            host.press("OK");
            host.press("All");
            host.press("Ann");
            host.press("Accept");
            assertTrue(host.screen(), host.playUntil(() -> "FRIEND".equals(status(host, "Ann")), 15000));

            switchAccount(host, "ann@example.com");
            openSocial(host);
            assertTrue(host.screen(), host.playUntil(() -> "FRIEND".equals(status(host, "Bob")), 15000));
            host.close();
        }
    }

    @Test
    public void anOrganisationIsCreatedJoinedAndLeft() throws Exception {
        try (StandInProcess ignored = StandInProcess.start()) {
            AndroidHost<AndroidLauncher> host = VoidspaceStart.start();
            VoidspaceStart.register(host, "bob@example.com", "Bob", "secret");
            host.press("Logout");
            VoidspaceStart.register(host, "ann@example.com", "Ann", "secret");
            openSocial(host);
            createOrganisation(host, "Star Guild", "SG");
            assertTrue(host.screen(), host.screen().contains("label: You are an admin of this organization"));

            switchAccount(host, "bob@example.com");
            openSocial(host);
            host.press("Organization");
            host.press("Refresh");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("button [Star Guild]"), 15000));
            // A taken name comes back as the server's command exception, shown beside the name.
            host.press("Create New Organization");
            host.play(300);
            host.press("Name:");
            host.type("Star Guild");
            host.press("Tag:");
            host.type("XX");
            host.press("Create");
            host.press("YES");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("label: Name taken"), 15000));
            closeTopWindow(host);
            openOrganisation(host, "Star Guild");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("button [Apply to Organization]"), 15000));
            // On a mobile portrait screen the viewer's tab strip holds only the tabs an applicant has
            OrganizationViewer viewer = (OrganizationViewer) host.find(actor -> actor instanceof OrganizationViewer);
            boolean mobileMode = viewer.getWindowManager().getMobileMode();
            Gdx.app.postRunnable(() -> viewer.getWindowManager().setMobileMode(true));
            host.resize(720, 1280);
            assertTrue(host.screen(), host.playUntil(() -> viewer.isFullscreen() && host.screen().contains("button [Description]"), 5000));
            assertTrue(host.screen(), !host.screen().contains("button [Admin]") && !host.screen().contains("button [Donations]"));
            Gdx.app.postRunnable(() -> viewer.getWindowManager().setMobileMode(mobileMode));
            host.resize(1280, 720);
            host.play(300);
            host.press("Apply to Organization");
            host.press("YES");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("label: Application sent!"), 15000));
            closeTopWindow(host);
            closeTopWindow(host);
            filter(host, "My Organizations");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("button [Star Guild]"), 15000));

            openOrganisation(host, "Star Guild");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("button [Leave Organization]"), 15000));
            host.press("Leave Organization");
            host.press("YES");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("label: Left organization successfully"), 15000));
            host.press("OK");
            filter(host, "My Organizations");
            assertTrue(host.screen(), host.playUntil(() -> !host.screen().contains("button [Star Guild]"), 15000));
            host.close();
        }
    }

    @Test
    public void aNewCharacterStartsWithOneOfItsOrganisations() throws Exception {
        try (StandInProcess ignored = StandInProcess.start()) {
            AndroidHost<AndroidLauncher> host = VoidspaceStart.start();
            VoidspaceStart.register(host, "ann@example.com", "Ann", "secret");
            OnlineGameTest.openCharacters(host);
            OnlineGameTest.createCharacter(host, "Annabel", "Join one of your organisations");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("label: Nothing to choose from"), 15000));
            host.press("Cancel");
            host.press("Back");
            host.playUntil(() -> host.screen().contains("button [New Character]"), 15000);
            host.press("Back");
            openSocial(host);
            createOrganisation(host, "Star Guild", "SG");
            closeWindows(host);
            OnlineGameTest.openCharacters(host);
            OnlineGameTest.createCharacter(host, "Annabel", "Join one of your organisations");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("button [Star Guild]"), 15000));
            host.press("Star Guild");
            GameClient client = OnlineGameTest.afterIntro(host);
            assertTrue(host.playUntil(() -> OnlineGameTest.inShip(client), 20000));
            // In game, a spawn location's organisation spawn point: the choice lists the organisations the account runs
            Gdx.app.postRunnable(() -> client.getService(SpawnUIService.class).claimOrgSpawn("Ship",
                    new UPAspectReference<>(client.getSimulator().getLocalControlledObject().getUid(), SpawnLocationAspect.class)));
            assertTrue(host.screen(), host.playUntil(() -> host.screen().matches("(?s).*window \"Select Organisation\".*Star Guild.*"), 15000));
            host.close();
        }
    }

    /** From the Social dialog: the Organization tab, Create New Organization, its name and tag, Create, YES; until it shows. */
    private static void createOrganisation(AndroidHost<AndroidLauncher> host, String name, String tag) throws InterruptedException {
        host.press("Organization");
        host.press("Create New Organization");
        host.press("Name:");
        host.type(name);
        host.press("Tag:");
        host.type(tag);
        host.press("Create");
        host.press("YES");
        assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("label: " + name + " [" + tag + "]"), 15000));
    }

    /** Taps the close button (or a message's OK) of the topmost window that has one; false if none has. */
    private static boolean closeTopWindow(AndroidHost<AndroidLauncher> host) throws InterruptedException {
        // Windows settle (take their size and place) before a tap.
        host.play(300);
        Actor close = null;
        for (Actor actor : host.actors())
            if (actor instanceof Window && actor.ascendantsVisible() && AndroidHost.find((Window) actor, OnlineSocialTest::closes) != null)
                close = AndroidHost.find((Window) actor, OnlineSocialTest::closes);
        if (close == null) return false;
        host.tap(close);
        host.play(300);
        return true;
    }

    /** A window's close button, or the OK of a message. */
    private static boolean closes(Actor actor) {
        return actor.ascendantsVisible() && (actor instanceof ImageButton
                || actor instanceof Button && AndroidHost.find((Button) actor, label -> label instanceof Label && ((Label) label).getText().toString().equals("OK")) != null);
    }

    /** The status the friend list shows beside the name; null while it shows no such name. */
    private static String status(AndroidHost<AndroidLauncher> host, String name) {
        Actor item = host.find(actor -> actor instanceof GCFriendItem && actor.isVisible() && ((GCFriendItem) actor).getPlayerName().equals(name));
        Actor status = item == null ? null : AndroidHost.find((Group) item, actor -> actor instanceof Label && ((Label) actor).getText().toString().matches("FRIEND|PENDING|BLOCKED"));
        return status == null ? null : ((Label) status).getText().toString();
    }

    /**
     * Shows the organisations of one filter. A filter button unchecks the one before it, whose
     * listener loads its own list too: Refresh, once both have answered, loads the chosen one.
     */
    private static void filter(AndroidHost<AndroidLauncher> host, String button) throws InterruptedException {
        host.press(button);
        host.play(500);
        host.press("Refresh");
    }

    /** Double-taps the organisation in the list once the list has settled, opening its viewer. */
    private static void openOrganisation(AndroidHost<AndroidLauncher> host, String name) throws InterruptedException {
        host.playUntil(() -> host.screen().contains("button [" + name + "]"), 15000);
        host.play(500);
        host.press(name);
        host.press(name);
    }

    private static void openSocial(AndroidHost<AndroidLauncher> host) throws InterruptedException {
        host.playUntil(() -> host.screen().contains("label: Stand-in Game"), 15000);
        host.press("Social");
        host.playUntil(() -> host.screen().contains("window \"Social\""), 15000);
        // The window settles (its lists load and it takes its size and place) before a tap.
        host.play(500);
    }

    /** Closes the dialogs over the server list, the topmost first. */
    private static void closeWindows(AndroidHost<AndroidLauncher> host) throws InterruptedException {
        for (int i = 0; i < 5; i++)
            if (!closeTopWindow(host)) break;
    }

    /** Closes the dialogs over the server list, the topmost first, logs out and logs in with the other account. */
    private static void switchAccount(AndroidHost<AndroidLauncher> host, String email) throws InterruptedException {
        closeWindows(host);
        host.press("Logout");
        VoidspaceStart.login(host, email, "secret");
    }
}

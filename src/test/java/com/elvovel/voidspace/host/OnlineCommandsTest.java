package com.elvovel.voidspace.host;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.elvovel.gamecomponents.client.elements.actionbar.GCActionButton;
import com.elvovel.gamecomponents.client.elements.actionbar.GCOperation;
import com.elvovel.html5engine.client.framework.H5ESprite;
import com.elvovel.voidspace.AndroidLauncher;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.gui.layers.GCCurrencyItem;
import com.elvovel.voidspace.shared.map.MapObjectType;
import com.elvovel.voidspace.shared.services.MapGraphicsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.elvovel.voidspace.host.OnlineGameTest.console;
import static com.elvovel.voidspace.host.OnlineGameTest.inShip;
import static com.elvovel.voidspace.host.OnlineGameTest.playAs;
import static com.elvovel.voidspace.host.OnlineGameTest.say;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** In-game commands the stand-in game server answers from what the player stored or set. */
@RunWith(RobolectricTestRunner.class)
public class OnlineCommandsTest {

    @Test
    public void storeOrdersCurrenciesMapMarkersAndTheActionBarAreKeptByTheServer() throws Exception {
        try (StandInProcess ignored = StandInProcess.start()) {
            AndroidHost<AndroidLauncher> host = VoidspaceStart.start();
            GameClient client = playAs(host, "fay@example.com", "Fay");

            // Store orders, through the console's commands: one created is listed, then deleted; with none left there is nothing to delete
            say(host, "/admin command store order create");
            assertTrue(console(client), host.playUntil(() -> console(client).contains("Added store order to database"), 10000));
            say(host, "/admin command store order list");
            assertTrue(console(client), host.playUntil(() -> console(client).matches("(?s).*Current store orders:\n\\S*order-\\d+.*"), 10000));
            say(host, "/admin command store order delete");
            assertTrue(console(client), host.playUntil(() -> console(client).contains("Deleted last store order"), 10000));
            say(host, "/admin command store order delete");
            assertTrue(console(client), host.playUntil(() -> console(client).contains("Failed to delete store order: No store order null"), 10000));
            // The ship's Store Manager: an order offering an item of the ship's, chosen from its list, is listed by the item's name
            Vector2 ship = AndroidHost.visiblePoint(VoidspaceStart.shipSprite(client));
            host.tap(ship.x, ship.y);
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("button [Store Manager]"), 5000));
            host.press("Store Manager");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("button [New order]"), 10000));
            host.press("New order");
            host.press("Select");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("button [Plastic Scraps]"), 10000));
            host.press("Plastic Scraps");
            host.press("Plastic Scraps");
            Window create = (Window) host.find(actor -> actor instanceof Window && ((Window) actor).getTitleLabel().getText().toString().equals("Create Store Order"));
            String[] entries = {"10", "Hydrogen", "1"};
            for (int i = 0; i < entries.length; i++) {
                host.tap(AndroidHost.actors(create).stream().filter(TextField.class::isInstance).skip(i).findFirst().orElseThrow());
                host.type(entries[i]);
            }
            host.press("Create");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("label: 10 x Plastic Scraps"), 10000));
            host.tap(closeButtonOf(host, "Manage Store"));

            // Currencies: a name nothing in the world has adds nothing; what the ship carries is added with its image
            host.press("Currencies");
            host.playUntil(() -> host.screen().contains("window \"Currency Manager\""), 10000);
            defineCurrency(host, "Gold Bars");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("label: Gold Bars added as currency"), 10000));
            defineCurrency(host, "Hydrogen");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("button [Hydrogen]"), 10000));
            assertFalse(host.screen(), host.screen().contains("button [Gold Bars]"));
            // Iron Ore, added after Hydrogen, dragged onto it goes before it
            defineCurrency(host, "Iron Ore");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("button [Iron Ore]"), 10000));
            Vector2 ironOre = middle(currency(host, "Iron Ore")), hydrogen = middle(currency(host, "Hydrogen"));
            host.drag(ironOre.x, ironOre.y, hydrogen.x, hydrogen.y, 500);
            assertTrue(host.screen(), host.screen().matches("(?s).*button \\[Iron Ore].*button \\[Hydrogen].*"));
            host.tap(closeButtonOf(host, "Currency Manager"));

            // Map markers: on the map, Add and a tap open the marker's dialog; with the server's answer the map shows it
            host.key("M");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("button [Add]"), 10000));
            host.press("Add");
            host.play(300);
            host.tap(900, 250);
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("window \"Custom Marker\""), 10000));
            host.press("Name");
            host.type("Home");
            host.press("OK");
            assertTrue(host.playUntil(() -> customMarker(client) != null, 5000));
            host.key("M");
            host.play(500);

            // Action bar: the first slot's operation dragged to the fourth
            GCOperation moved = slot(0).getOperation();
            assertNotNull(moved);
            Vector2 from = middle(slot(0)), to = middle(slot(3));
            host.drag(from.x, from.y, to.x, to.y, 500);
            assertTrue(host.playUntil(() -> slot(0).getOperation() == null && slot(3).getOperation() == moved, 5000));

            // Refresh rejoins: the marker on the map, the bar as it was left, and the currencies in their order
            host.press("OPTIONS");
            host.press("Refresh");
            assertTrue(host.playUntil(() -> VoidspaceStart.gameClient() != null && VoidspaceStart.gameClient() != client
                    && inShip(VoidspaceStart.gameClient()), 30000));
            assertTrue(host.playUntil(() -> customMarker(VoidspaceStart.gameClient()) != null, 10000));
            assertTrue(host.playUntil(() -> slot(3).getOperation() != null, 10000));
            assertNull(slot(0).getOperation());
            host.press("Currencies");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().matches("(?s).*button \\[Iron Ore].*button \\[Hydrogen].*"), 10000));
            // Removed, it is no longer the character's: defined again, it is added again
            host.press("Hydrogen");
            host.press("Remove Currency");
            assertTrue(host.screen(), host.playUntil(() -> !host.screen().contains("button [Hydrogen]"), 10000));
            defineCurrency(host, "Hydrogen");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("button [Hydrogen]"), 10000));
            host.close();
        }
    }

    private static void defineCurrency(AndroidHost<AndroidLauncher> host, String name) throws InterruptedException {
        host.press("Define Currency");
        host.playUntil(() -> host.screen().contains("window \"New currency\""), 10000);
        Actor window = host.find(actor -> actor instanceof Window && ((Window) actor).getTitleLabel().getText().toString().equals("New currency"));
        host.tap(AndroidHost.find((Group) window, TextField.class::isInstance));
        host.type(name);
        host.press("Accept");
    }

    private static Actor closeButtonOf(AndroidHost<AndroidLauncher> host, String title) {
        Window window = (Window) host.find(actor -> actor instanceof Window && ((Window) actor).getTitleLabel().getText().toString().equals(title));
        return AndroidHost.find(window.getTitleTable(), ImageButton.class::isInstance);
    }

    private static Actor currency(AndroidHost<AndroidLauncher> host, String name) {
        return host.find(actor -> actor instanceof GCCurrencyItem && ((GCCurrencyItem) actor).getName().equals(name));
    }

    /** The map's icon of a custom marker, its image in the markers' colour (the own ship's is that colour too); null if the map shows none. */
    private static Actor customMarker(GameClient client) {
        return AndroidHost.find(client.getGraphicsEngine().getMapObjectContainer().getRoot(),
                actor -> actor instanceof H5ESprite && actor.isVisible() && actor.getColor().equals(MapGraphicsService.CUSTOM_MARKER)
                        && ((H5ESprite) actor).getSpriteType().getSpriteTypeKey().equals(MapObjectType.CUSTOM_MARKER.spriteTypeKey));
    }

    private static Vector2 middle(Actor actor) {
        return actor.getStage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
    }

    /** The action bar's main slot (0 is the one keyed 1). */
    private static GCActionButton slot(int index) {
        Actor bar = VoidspaceStart.gameClient().getGameUI().actionBar;
        return (GCActionButton) AndroidHost.actors((Group) bar).stream()
                .filter(actor -> actor instanceof GCActionButton && actor.getParent() == bar).skip(1 + index).findFirst().orElseThrow();
    }
}

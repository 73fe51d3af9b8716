/*
 * Drives one single-player session through a single AndroidHost and GameClient, each step waiting
 * on the screen text the host reports rather than on fixed delays. The inventory is opened and
 * closed again with the same key before the ship is tapped, so the ship's action menu is checked
 * with that window gone. The equipment log is reached by pressing buttons in the order the menus
 * reveal them.
 */
package com.elvovel.voidspace.host;

import com.badlogic.gdx.math.Vector2;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCEquipmentDialog;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInventory;
import com.elvovel.voidspace.AndroidLauncher;
import com.elvovel.voidspace.client.GameClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * The inventory, equipment and selection jobs in one single-player start: I opens the inventory
 * beside the ship's equipment, tapping the ship shows its actions, and Equipment > Log opens the
 * equipment log.
 */
@RunWith(RobolectricTestRunner.class)
public class InventoryAndSelectionTest {

    @Test
    public void inventoryShowsTheStartingItemsAndTheShipShowsItsActions() throws InterruptedException {
        AndroidHost<AndroidLauncher> host = VoidspaceStart.start();
        GameClient client = VoidspaceStart.newSinglePlayerGame(host);
        // The wormhole lets the ship out after its start delay.
        assertTrue("The ship never left the wormhole", host.playUntil(() -> VoidspaceStart.shipSprite(client) != null, 20000));

        host.key("I");
        assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("window \"Inventory\""), 5000));
        // The ship's cargo hold as ShipConstruct fills it, beside the ship's equipment.
        List<String> cargo = VoidspaceStart.itemNames(host, GCInventory.class);
        for (String item : new String[]{"FatBoy 320R High Capacity Fluid Tank (Hydrogen)", "FatBoy 320R High Capacity Fluid Tank (Oxygen)",
                "Plastic Scraps", "Fabricator", "Recycler", "Gas Pump", "Mine dropper", "Missile Launcher", "Cargo Scoop"})
            assertTrue(item + " missing from " + cargo, cargo.contains(item));
        List<String> equipment = VoidspaceStart.itemNames(host, GCEquipmentDialog.class);
        for (String item : new String[]{"Central engine", "Main cargo hold", "Energy gun", "Laser Cannon L-wing", "Main ship generator"})
            assertTrue(item + " missing from " + equipment, equipment.contains(item));
        host.key("I");
        assertTrue(host.playUntil(() -> !host.screen().contains("window \"Inventory\""), 10000));

        // visiblePoint samples the sprite every 4 pixels from (2, 2) and returns the first
        // whole-pixel screen point where the stage's hit test lands on the sprite itself; it gives
        // null when other actors cover every sample.
        Vector2 at = AndroidHost.visiblePoint(VoidspaceStart.shipSprite(client));
        assertTrue("Nothing of the ship shows", at != null);
        host.tap(at.x, at.y);
        // Each action gets its own wait of up to 5 s, with frames drawn between checks.
        for (String action : new String[]{"button [Inspect]", "button [Equipment >]", "button [Energy Systems >]", "button [Inventory >]"})
            assertTrue(action + " missing from\n" + host.screen(), host.playUntil(() -> host.screen().contains(action), 5000));

        host.press("Equipment >");
        // press tries the bracketed form "[log]" first, so a button whose text is exactly Log wins
        // over a longer text that merely contains it.
        host.press("Log");
        assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("window \"Voidspace Equipment Log\"")
                && host.screen().contains("label: Human is healthy"), 5000));
        // close keeps drawing frames on another thread while pause, stop and destroy run.
        host.close();
    }
}

package com.elvovel.voidspace.host;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.utils.Array;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCEquipmentDialog;
import com.elvovel.gamecomponents.client.dialogs.inventory.InventoryManager;
import com.elvovel.gamecomponents.client.dialogs.inventory.JettisonComponent;
import com.elvovel.gamecomponents.client.elements.actionbar.GCActionButton;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.voidspace.AndroidLauncher;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.gui.SchematicViewer;
import com.elvovel.voidspace.shared.services.EquipmentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The selected object's actions, the schematic and fluid transfer in one single-player start:
 * the ship's Energy Systems menu switches a generator off and opens another node's control, the
 * schematic's pictures open the ship's and the suit's equipment, a tank's Customize opens the item
 * customisation and its Fill action the fluid transfer, and /build starts the build mode.
 */
@RunWith(RobolectricTestRunner.class)
public class ObjectActionsTest {

    /** How long a step may take to show, in real time. */
    private static final long WAIT_MILLIS = 5000;

    @Test
    public void objectActionsSchematicAndFluidTransfer() throws Exception {
        AndroidHost<AndroidLauncher> host = VoidspaceStart.start();
        GameClient client = VoidspaceStart.newSinglePlayerGame(host);
        assertTrue("The ship never left the wormhole", host.playUntil(() -> VoidspaceStart.shipSprite(client) != null, 20000));

        // Energy-node control: ship > Energy Systems > Generators > the generator's dialog
        Vector2 ship = AndroidHost.visiblePoint(VoidspaceStart.shipSprite(client));
        assertNotNull("Nothing of the ship shows", ship);
        host.tap(ship.x, ship.y);
        host.playUntil(() -> host.screen().contains("button [Energy Systems >]"), WAIT_MILLIS);
        host.press("Energy Systems >");
        host.press("Generators >");
        host.press("Main ship generator");
        assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("window \"Energy Node\"") && host.screen().contains("button [On]"), WAIT_MILLIS));
        host.press("On");
        // the dialog shows the node's state again each few ticks: Off stays once the node is off
        host.play(500);
        assertTrue(host.screen(), host.screen().contains("button [Off]"));
        // the other nodes of the generator's hub each have an Open button (the central engine's
        // generator beside its battery on the same object), which opens their dialog
        assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("label: Central engine built-in generator")
                && host.screen().contains("label: Central engine built-in battery") && host.screen().contains("button [Open]"), WAIT_MILLIS));
        host.press("Open");
        assertTrue(host.screen(), host.playUntil(() -> host.screen().split("window \"Energy Node\"").length == 3, WAIT_MILLIS));

        // Schematic: the picture opens the ship's equipment, the small one switches to the suit's
        // and back, the picture closes it again
        SchematicViewer viewer = client.getService(EquipmentService.class).getSchematicViewer();
        host.tap(viewer.getSprite());
        assertTrue(host.playUntil(() -> viewer.isExpanded() && !viewer.isActing(), WAIT_MILLIS));
        assertTrue(VoidspaceStart.itemNames(host, GCEquipmentDialog.class).contains("Main ship generator"));
        host.tap(auxPicture(viewer));
        assertTrue(host.playUntil(() -> VoidspaceStart.itemNames(host, GCEquipmentDialog.class).contains("Space suit engine") && !viewer.isActing(), WAIT_MILLIS));
        assertTrue(viewer.isExpanded());
        host.tap(auxPicture(viewer));
        assertTrue(host.playUntil(() -> VoidspaceStart.itemNames(host, GCEquipmentDialog.class).contains("Main ship generator") && !viewer.isActing(), WAIT_MILLIS));
        // each of the three inventories opened took its jettison target along when it closed
        assertEquals(0, closedJettisonTargets(viewer));
        host.play(400);
        host.tap(viewer.getSprite());
        assertTrue(host.playUntil(() -> !viewer.isExpanded() && !viewer.isActing(), WAIT_MILLIS));

        // Build mode from the console
        host.key("ENTER");
        host.play(200);
        host.type("/build");
        host.key("ENTER");
        assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("window \"BUILD MODE\""), WAIT_MILLIS));
        host.press("Cancel");
        assertTrue(host.playUntil(() -> !host.screen().contains("window \"BUILD MODE\""), WAIT_MILLIS));

        // Item customisation: the tank's Customize opens the dialog; the owned tokens come from
        // the server, which a single-player game without a network can't reach (the code's error)
        host.key("I");
        assertTrue(host.playUntil(() -> VoidspaceStart.inventorySlot(host, "(Oxygen)") != null, WAIT_MILLIS));
        host.tap(VoidspaceStart.inventorySlot(host, "(Oxygen)"));
        assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("window \"FatBoy 320R High Capacity Fluid Tank (Oxygen)\""), WAIT_MILLIS));
        host.press("Customize");
        assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("window \"Customize FatBoy 320R High Capacity Fluid Tank (Oxygen)\"")
                && host.screen().contains("window \"Error loading owned products\""), WAIT_MILLIS));
        host.press("OK");

        // Fluid transfer: the tank's Fill fluid tank action
        host.tap(host.find(a -> a instanceof GCActionButton && a.isVisible() && ((GCActionButton) a).getOperation() != null
                && "Fill fluid tank".equals(((GCActionButton) a).getOperation().getActionHumanName())));
        assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("window \"Transfer Fluid\"") && host.screen().contains("button [Transfer]"), WAIT_MILLIS));
        host.press("Cancel");
        host.close();
    }

    /** The jettison targets left in the shared drag and drop whose button is on no layer, as a closed inventory's. */
    @SuppressWarnings("unchecked")
    private static int closedJettisonTargets(SchematicViewer viewer) throws ReflectiveOperationException {
        Field targets = DragAndDrop.class.getDeclaredField("targets");
        targets.setAccessible(true);
        int count = 0;
        for (DragAndDrop.Target target : (Array<DragAndDrop.Target>) targets.get(InventoryManager.getInstance(viewer.getEngine()).getDragAndDrop()))
            if (target instanceof JettisonComponent && target.getActor().getStage() == null) count++;
        return count;
    }

    /** The small picture of the other equipment, beside the schematic's picture. */
    private static Actor auxPicture(SchematicViewer viewer) {
        for (Actor child : viewer.getChildren())
            if (child instanceof H5EIcon && child != viewer.getSprite() && child.isVisible()) return child;
        return null;
    }
}

package com.elvovel.voidspace.host;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCEquipmentDialog;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInventoryBase;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInventorySlotBaseComponent;
import com.elvovel.gamecomponents.client.elements.actionbar.GCActionButton;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.voidspace.AndroidLauncher;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.gui.SchematicViewer;
import com.elvovel.voidspace.shared.services.EquipmentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The selected object's actions, the schematic and fluid transfer in one single-player start:
 * the ship's Energy Systems menu switches a generator off, the schematic's pictures open the ship's
 * and the suit's equipment, a tank's Customize opens the item customisation and its Fill action
 * the fluid transfer, and /build starts the build mode.
 */
@RunWith(RobolectricTestRunner.class)
public class ObjectActionsTest {

    @Test
    public void objectActionsSchematicAndFluidTransfer() throws InterruptedException {
        AndroidHost<AndroidLauncher> host = VoidspaceStart.start();
        GameClient client = VoidspaceStart.newSinglePlayerGame(host);
        assertTrue("The ship never left the wormhole", host.framesUntil(() -> shipSprite(client) != null, 3000));

        // Energy-node control: ship > Energy Systems > Generators > the generator's dialog
        Vector2 ship = visiblePoint(shipSprite(client));
        assertNotNull("Nothing of the ship shows", ship);
        host.tap(ship.x, ship.y);
        host.frames(5);
        host.press("Energy Systems >");
        host.press("Generators >");
        host.press("Main ship generator");
        assertTrue(host.screen(), waitFor(host, () -> host.screen().contains("window \"Energy Node\"") && host.screen().contains("button [On]")));
        host.press("On");
        // the dialog shows the node's state again each few ticks: Off stays once the node is off
        pause(host, 500);
        assertTrue(host.screen(), host.screen().contains("button [Off]"));

        // Schematic: the picture opens the ship's equipment, the small one switches to the suit's
        // and back, the picture closes it again
        SchematicViewer viewer = client.getService(EquipmentService.class).getSchematicViewer();
        tap(host, viewer.getSprite());
        assertTrue(waitFor(host, () -> viewer.isExpanded() && !viewer.isActing()));
        assertTrue(itemNames(GCEquipmentDialog.class).contains("Main ship generator"));
        tap(host, auxPicture(viewer));
        assertTrue(waitFor(host, () -> itemNames(GCEquipmentDialog.class).contains("Space suit engine") && !viewer.isActing()));
        assertTrue(viewer.isExpanded());
        tap(host, auxPicture(viewer));
        assertTrue(waitFor(host, () -> itemNames(GCEquipmentDialog.class).contains("Main ship generator") && !viewer.isActing()));
        pause(host, 400);
        tap(host, viewer.getSprite());
        assertTrue(waitFor(host, () -> !viewer.isExpanded() && !viewer.isActing()));

        // Build mode from the console
        host.key("ENTER");
        host.frames(5);
        host.type("/build");
        host.key("ENTER");
        assertTrue(host.screen(), waitFor(host, () -> host.screen().contains("window \"BUILD MODE\"")));
        host.press("Cancel");
        assertTrue(waitFor(host, () -> !host.screen().contains("window \"BUILD MODE\"")));

        // Item customisation: the tank's Customize opens the dialog; the owned tokens come from
        // the server, which a single-player game without a network can't reach (the code's error)
        host.key("I");
        assertTrue(waitFor(host, () -> inventorySlot("(Oxygen)") != null));
        tap(host, inventorySlot("(Oxygen)"));
        assertTrue(host.screen(), waitFor(host, () -> host.screen().contains("window \"FatBoy 320R High Capacity Fluid Tank (Oxygen)\"")));
        host.press("Customize");
        assertTrue(host.screen(), waitFor(host, () -> host.screen().contains("window \"Customize FatBoy 320R High Capacity Fluid Tank (Oxygen)\"")
                && host.screen().contains("window \"Error loading owned products\"")));
        host.press("OK");

        // Fluid transfer: the tank's Fill fluid tank action
        tap(host, find(null, a -> a instanceof GCActionButton && a.isVisible() && ((GCActionButton) a).getOperation() != null
                && "Fill fluid tank".equals(((GCActionButton) a).getOperation().getActionHumanName())));
        assertTrue(host.screen(), waitFor(host, () -> host.screen().contains("window \"Transfer Fluid\"") && host.screen().contains("button [Transfer]")));
        host.press("Cancel");
        host.close();
    }

    /** Draws frames for the given real time: fades and the simulation go by the clock. */
    private static void pause(AndroidHost<?> host, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(16))
            host.frames(1);
    }

    private static boolean waitFor(AndroidHost<?> host, java.util.function.Supplier<Boolean> condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(16)) {
            host.frames(1);
            if (condition.get()) return true;
        }
        return false;
    }

    private static void tap(AndroidHost<?> host, Actor actor) {
        assertNotNull(actor);
        Vector2 at = actor.getStage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
        host.tap(at.x, at.y);
    }

    /** The small picture of the other equipment, beside the schematic's picture. */
    private static Actor auxPicture(SchematicViewer viewer) {
        for (Actor child : viewer.getChildren())
            if (child instanceof H5EIcon && child != viewer.getSprite() && child.isVisible()) return child;
        return null;
    }

    private static Actor shipSprite(GameClient client) {
        String uid = client.getSimulator().getLocalControlledObject().getUid();
        return find(client.getGraphicsEngine().getGameLayer().getRoot(), a -> a.isVisible() && a.getName() != null && a.getName().endsWith(" " + uid));
    }

    /** A point of the screen where the actor is on top of its layer. */
    private static Vector2 visiblePoint(Actor actor) {
        for (float x = 2; x < actor.getWidth(); x += 4)
            for (float y = 2; y < actor.getHeight(); y += 4) {
                Vector2 at = actor.localToStageCoordinates(new Vector2(x, y));
                if (actor.getStage().hit(at.x, at.y, true) == actor) return actor.getStage().stageToScreenCoordinates(at);
            }
        return null;
    }

    /** The slot of a visible inventory holding the item whose name ends with the given text. */
    private static Actor inventorySlot(String nameEnd) {
        for (Stage layer : VoidspaceStart.layers())
            for (Actor actor : actors(layer.getRoot(), new ArrayList<>()))
                if (actor instanceof GCInventoryBase && actor.isVisible() && actor.getStage() != null)
                    for (Object slot : ((GCInventoryBase<?, ?, ?>) actor).getComponents().values()) {
                        GCInventorySlotBaseComponent<?, ?, ?> component = (GCInventorySlotBaseComponent<?, ?, ?>) slot;
                        if (component.getItem() != null && component.getItem().getName().endsWith(nameEnd)) return component;
                    }
        return null;
    }

    private static List<String> itemNames(Class<?> kind) {
        List<String> names = new ArrayList<>();
        for (Stage layer : VoidspaceStart.layers())
            for (Actor actor : actors(layer.getRoot(), new ArrayList<>()))
                if (kind.isInstance(actor) && actor.getStage() != null && actor.isVisible())
                    ((GCInventoryBase<?, ?, ?>) actor).forEachItem(item -> names.add(item.getName()));
        return names;
    }

    /** The first actor under the group (all layers when null) that matches. */
    private static Actor find(Group group, Predicate<Actor> test) {
        List<Actor> all = new ArrayList<>();
        if (group != null) actors(group, all);
        else for (Stage layer : VoidspaceStart.layers()) actors(layer.getRoot(), all);
        for (Actor actor : all) if (test.test(actor)) return actor;
        return null;
    }

    private static List<Actor> actors(Group group, List<Actor> out) {
        for (Actor child : group.getChildren()) {
            out.add(child);
            if (child instanceof Group) actors((Group) child, out);
        }
        return out;
    }
}

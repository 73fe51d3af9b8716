package com.elvovel.voidspace.host;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.networking.framework.types.DynamicAccessorBase;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.AndroidLauncher;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.aspects.DamageCollisionEffectAspect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Flying, firing, zoom, view rotation and the map through the keys GameControls binds and the touch joystick, in a single-player game started as a player does. */
@RunWith(RobolectricTestRunner.class)
public class FlightControlsTest {

    @Test
    public void keysAndTouchesFlyTheShipZoomAndOpenTheMap() throws InterruptedException {
        AndroidHost<AndroidLauncher> host = VoidspaceStart.start();
        GameClient client = VoidspaceStart.newSinglePlayerGame(host);
        VoidspaceGraphicsEngine engine = client.getGraphicsEngine();
        host.frames(10);

        // The wormhole lets the ship out after its start delay, at speed.
        assertTrue("The ship never left the wormhole", host.playUntil(() -> VoidspaceStart.shipSprite(client) != null, 20000));
        // A finger dragged upward on the open space works the on-screen joystick: the ship speeds up along its heading.
        float coasting = physical(client, FlightControlsTest::forwardSpeed);
        host.drag(900, 400, 900, 250, 500);
        assertTrue("the touch joystick accelerates", physical(client, FlightControlsTest::forwardSpeed) > coasting);

        // W accelerates along the ship's heading, and the ship moves on.
        UPVector start = physical(client, p -> p.getLocation().copy());
        float forward = physical(client, FlightControlsTest::forwardSpeed);
        host.hold("W");
        host.play(500);
        host.release("W");
        assertTrue("holding W speeds the ship up", physical(client, FlightControlsTest::forwardSpeed) > forward);
        assertTrue("the ship moved", physical(client, p -> p.getLocation().distance(start)) > 0);
        assertFalse(host.screen(), host.screen().contains("label: 0.00m/s"));

        // D turns it.
        float heading = physical(client, UPPhysicalCoreAspect::getRotation);
        host.hold("D");
        host.play(300);
        host.release("D");
        assertTrue("holding D turns the ship", physical(client, UPPhysicalCoreAspect::getRotation) != heading);

        // SPACE fires the weapon in slot 0: projectiles appear.
        Set<String> before = new HashSet<>(client.getSimulator().getObjects().keySet());
        // A projectile may hit something and be gone again, so look for one while SPACE is held.
        host.hold("SPACE");
        boolean fired = host.playUntil(() -> client.getSimulator().getObjects().entrySet().stream()
                .anyMatch(e -> !before.contains(e.getKey()) && e.getValue().getAspect(DamageCollisionEffectAspect.class) != null), 500);
        host.release("SPACE");
        assertTrue("SPACE fires", fired);

        // + and - zoom the view in and out.
        float zoom = engine.getGameZoom();
        host.key("PLUS");
        host.play(500);
        assertTrue("+ zooms in from " + zoom + ": " + engine.getGameZoom(), engine.getGameZoom() < zoom);
        zoom = engine.getGameZoom();
        host.key("MINUS");
        host.play(500);
        assertTrue("- zooms out from " + zoom + ": " + engine.getGameZoom(), engine.getGameZoom() > zoom);

        // M opens the map with its navigator; Set then a tap on the map plans a waypoint; M closes the map.
        host.key("M");
        host.play(500);
        assertTrue(engine.getMapUILayer().isVisible());
        assertTrue(host.screen(), host.screen().contains("label: Navigator Idle"));
        host.press("Set");
        host.tap(900, 300);
        assertEquals(1, client.getGameUI().getAiControls().getWaypointManager().getPlannedWaypoints().size());
        // Clear also leaves waypoint mode: the button offers Set again.
        host.press("Clear");
        assertTrue(host.screen(), host.screen().contains("button [Set]"));
        host.key("M");
        host.play(500);
        assertFalse(engine.getMapUILayer().isVisible());
        host.close();
    }

    @Test
    public void rotateViewOffAndOnAgainPlaysOnWithEveryLayerDrawn() throws InterruptedException {
        AndroidHost<AndroidLauncher> host = VoidspaceStart.start();
        GameClient client = VoidspaceStart.newSinglePlayerGame(host);
        // Off: the aim line turns with the ship, and the layers after its UI Underlay still act: the message fades.
        host.press("Rotate view on/off");
        assertFalse(client.getGraphicsEngine().isRotationMode());
        assertTrue(host.screen(), fades(host, "Viewport rotation is OFF"));
        host.press("Rotate view on/off");
        assertTrue(client.getGraphicsEngine().isRotationMode());
        assertTrue(host.screen(), fades(host, "Viewport rotation is ON"));
        host.close();
    }

    /** Whether the status message showing the text begins to fade (after its one-second wait) as the game plays. */
    private static boolean fades(AndroidHost<AndroidLauncher> host, String text) throws InterruptedException {
        Actor message = host.find(actor -> actor instanceof Label && ((Label) actor).getText().toString().equals(text));
        return message != null && host.playUntil(() -> message.getParent().getColor().a < 1, 5000);
    }

    /** The velocity along the heading; at rotation 0 the ship faces +y. */
    private static float forwardSpeed(UPPhysicalCoreAspect physical) {
        return new UPVector(0, 1).rotateDeg(physical.getRotation()).dot(physical.getVelocity());
    }

    /** Reads the controlled ship's physics, in the simulator's context. */
    private static <R> R physical(GameClient client, Function<UPPhysicalCoreAspect, R> read) {
        VoidspaceSimulator simulator = client.getSimulator();
        return new DynamicAccessorBase(simulator).inReturningReadOnlyContext(simulator.getLocalControlledObject(),
                object -> read.apply(object.getAspect(UPPhysicalCoreAspect.class)));
    }
}

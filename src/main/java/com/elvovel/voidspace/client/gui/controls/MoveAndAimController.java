/*
 * Runs a single joystick that both aims and throttles the ship. On init it reads the character's
 * facing inside a simulator context and starts combat mode with a target one unit ahead of the
 * screen centre, in UI-scaled units on the background layer. Each move aims at the centre plus 100
 * times the deflection and sets acceleration to the deflection length. stop zeroes acceleration
 * and ends combat mode.
 */
package com.elvovel.voidspace.client.gui.controls;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand2Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandParams2Args;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.controls.CombatModeManager;
import com.elvovel.voidspace.client.controls.GameControls;

public class MoveAndAimController extends AbstractControl {

    private static final UPVector Y_UP = new UPVector(0f, 1f);

    @SuppressWarnings("unchecked")
    private static final H5ECommandParams2Args<H5ECommand2Args<Boolean, Float>, Boolean, Float> STOP = new H5ECommandParams2Args(false, 0f);

    private final GameClient client;

    /**
     * Screen centre in UI-scaled units, set by init and used as the origin for every target.
     */
    private final Vector2 initialTouch = new Vector2();
    private final Vector2 toDirection = new Vector2();

    public MoveAndAimController(GameClient client) {
        super(client.getGraphicsEngine(), "images/mobile-control-right1.png");
        this.client = client;
    }

    @Override
    public void init(float x, float y) {
        super.init(x, y);

        UPObject character = client.getSimulator().getLocalCharacterObject();
        client.getSimulator().getContext().enterSource(character, character, client.getSimulator().getCurrentTick(), true);
        // try/finally is essential for context setting
        float rotation;
        try {
            // The rotation is read while the character's context is entered.
            UPPhysicalCoreAspect coreAspect = character.getCoreAspect();
            rotation = coreAspect.getRotation();
        } finally {
            client.getSimulator().getContext().leaveSource();
        }
        // Converts screen pixels to UI units; with uiScale 2 and 1280x720, the centre becomes
        // (320, 180).
        float scale = 1 / engine.getUiScale();
        // initialTouch.set both stores the centre and returns it for the add, so the initial
        // target is the rotated unit vector plus the centre.
        toDirection.set(Y_UP.x, Y_UP.y)
                .rotate(rotation)
                .add(initialTouch.set(
                        (Gdx.graphics.getWidth() / 2f) * scale,
                        (Gdx.graphics.getHeight() / 2f) * scale
                ));



        getCombatModeManager().startCombatMode(toDirection.x, toDirection.y, getBackgroundLayer());
    }

    @Override
    protected void onMove() {
        // Deflection length capped to [0, 1]: a corner position (1, 1) has length 1.414 and is
        // capped to 1.
        float length = UPMath.cap(joystickPosition.len(), 0, 1);

        // Deflection (0.5, -0.2) puts the target at the centre plus (50, -20).
        toDirection.set(joystickPosition)
                .scl(100f)
                .add(initialTouch);

        getCombatModeManager().setTarget(toDirection.x, toDirection.y, getBackgroundLayer());

        fire(GameControls.CMD_SHIP_ACCELERATE, length);
    }

    @Override
    public void stop() {
        fire(GameControls.CMD_SHIP_ACCELERATE, 0f);
        getCombatModeManager().stopCombatMode();
    }

    protected CombatModeManager getCombatModeManager() {
        return client.getGameControls().combatModeManager;
    }

    protected Stage getBackgroundLayer() {
        return client.getGraphicsEngine().getBackgroundLayer();
    }

    private void fire(final H5ECommand command, final float power) {
        // Exactly zero sends the shared STOP (false, 0); any other value builds new parameters
        // flagged true.
        if (power == 0) {
            client.getGameControls().getCombatShipControls().fire(command, STOP);
        } else {
            client.getGameControls().getCombatShipControls().fire(command, new H5ECommandParams2Args<>(true, power));
        }
    }

}

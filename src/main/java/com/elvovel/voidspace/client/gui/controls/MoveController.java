/*
 * Turns the left joystick's deflection into ship movement commands. Each axis drives a pair of
 * opposing commands: one gets a value taken from the deflection and the other gets zero. Outside
 * rotation mode, x drives strafing; in rotation mode, x drives rotation, damped by the vertical
 * deflection. stop sends zero to all six commands.
 */
package com.elvovel.voidspace.client.gui.controls;

import com.elvovel.html5engine.client.framework.inputs.H5ECommand;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand2Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandParams2Args;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.controls.GameControls;

public class MoveController extends AbstractControl {

    @SuppressWarnings("unchecked")
    private static final H5ECommandParams2Args<H5ECommand2Args<Boolean, Float>, Boolean, Float> STOP = new H5ECommandParams2Args<>(false, 0f);

    private final GameClient client;

    public MoveController(GameClient client) {
        super(client.getGraphicsEngine(), "images/mobile-control-left1.png");
        this.client = client;
    }

    @Override
    protected void onMove() {
        // The mode is checked on every move, so a switch takes effect on the next drag.
        if (client.getGraphicsEngine().isRotationMode()) {
            moveInsideRotationMode(joystickPosition.x, joystickPosition.y);
        } else {
            moveOutsideRotationMode(joystickPosition.x, joystickPosition.y);
        }
    }

    @Override
    public void stop() {
        fire(GameControls.CMD_SHIP_STRAFE_RIGHT, 0);
        fire(GameControls.CMD_SHIP_STRAFE_LEFT, 0);

        fire(GameControls.CMD_SHIP_ROTATE_CCW, 0f);
        fire(GameControls.CMD_SHIP_ROTATE_CW, 0f);

        fire(GameControls.CMD_SHIP_ACCELERATE, 0f);
        fire(GameControls.CMD_SHIP_DECELERATE, 0f);
    }

    /**
     * Values as passed: x = 0.6 sends STRAFE_RIGHT -0.6 and STRAFE_LEFT 0, while x = -0.4 sends
     * STRAFE_LEFT 0.4. DECELERATE receives y unchanged, which is zero or negative.
     */
    protected void moveOutsideRotationMode(float x, float y) {
        if (x > 0) {
            fire(GameControls.CMD_SHIP_STRAFE_LEFT, 0f);
            fire(GameControls.CMD_SHIP_STRAFE_RIGHT, -x);
        } else {
            fire(GameControls.CMD_SHIP_STRAFE_LEFT, -x);
            fire(GameControls.CMD_SHIP_STRAFE_RIGHT, 0f);
        }
        if (y > 0) {
            fire(GameControls.CMD_SHIP_ACCELERATE, y);
            fire(GameControls.CMD_SHIP_DECELERATE, 0f);
        } else {
            fire(GameControls.CMD_SHIP_ACCELERATE, 0f);
            fire(GameControls.CMD_SHIP_DECELERATE, y);
        }
    }

    protected void moveInsideRotationMode(float x, float y) {
        // An exactly centred horizontal deflection stops both rotations.
        if (x == 0) {
            fire(GameControls.CMD_SHIP_ROTATE_CW, 0f);
            fire(GameControls.CMD_SHIP_ROTATE_CCW, 0f);
        } else {
            // Vertical deflection softens turning: x = 0.8 with y = 0.6 gives 0.8 / 1.6 = 0.5,
            // while with y = 0 the full 0.8 is used.
            float rotation = x / (1 + Math.abs(y));
            if (rotation > 0) {
                fire(GameControls.CMD_SHIP_ROTATE_CCW, 0f);
                fire(GameControls.CMD_SHIP_ROTATE_CW, -rotation);
            } else {
                fire(GameControls.CMD_SHIP_ROTATE_CCW, -rotation);
                fire(GameControls.CMD_SHIP_ROTATE_CW, 0f);
            }
        }

        // y = 0 takes the else branch, so both commands get zero and send STOP.
        if (y > 0) {
            fire(GameControls.CMD_SHIP_ACCELERATE, y);
            fire(GameControls.CMD_SHIP_DECELERATE, 0f);
        } else {
            fire(GameControls.CMD_SHIP_ACCELERATE, 0f);
            fire(GameControls.CMD_SHIP_DECELERATE, y);
        }
    }

    private void fire(final H5ECommand command, final float power) {
        // -0f also equals 0, so either zero sends the shared STOP.
        if (power == 0) {
            client.getGameControls().getShipControls().fire(command, STOP);
        } else {
            client.getGameControls().getShipControls().fire(command, new H5ECommandParams2Args<>(true, power));
        }
    }

}

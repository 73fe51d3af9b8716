/*
 * Turns the horizontal axis of a touch joystick into the ship's left and right strafe commands.
 * Each stick move fires one side as active and sends the shared release value to the other side,
 * and stopping releases both sides.
 */
package com.elvovel.voidspace.client.gui.controls;

import com.elvovel.html5engine.client.framework.inputs.H5ECommand2Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandParams2Args;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.controls.GameControls;

public class StrafeController extends AbstractControl {

    /**
     * Shared release parameters, false with zero, reused for every release so that no new object
     * is built per move.
     */
    private static final H5ECommandParams2Args<H5ECommand2Args<Boolean, Float>, Boolean, Float> STOP = new H5ECommandParams2Args<>(false, 0f);

    private final GameClient client;

    public StrafeController(GameClient client) {
        super(client.getGraphicsEngine(), "images/mobile-control-right1.png");
        this.client = client;
    }

    @Override
    public void stop() {
        client.getGameControls().getShipControls().fire(GameControls.CMD_SHIP_STRAFE_RIGHT, STOP);
        client.getGameControls().getShipControls().fire(GameControls.CMD_SHIP_STRAFE_LEFT, STOP);
    }

    @Override
    protected void onMove() {
        // Only x is read. For example, x = 0.5 fires right with (true, -0.5) and releases left,
        // while x = -0.3 releases right and fires left with (true, 0.3). An x of exactly 0 takes
        // the else branch.
        float x = joystickPosition.x;
        if (x > 0) {
            client.getGameControls().getShipControls().fire(GameControls.CMD_SHIP_STRAFE_RIGHT,
                    new H5ECommandParams2Args<>(true, -x));
            client.getGameControls().getShipControls().fire(GameControls.CMD_SHIP_STRAFE_LEFT, STOP);
        } else {
            client.getGameControls().getShipControls().fire(GameControls.CMD_SHIP_STRAFE_RIGHT, STOP);
            client.getGameControls().getShipControls().fire(GameControls.CMD_SHIP_STRAFE_LEFT,
                    new H5ECommandParams2Args<>(true, -x));
        }
    }
}

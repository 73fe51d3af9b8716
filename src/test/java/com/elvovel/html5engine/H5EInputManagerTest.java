/*
 * Checks that key input to a control setup is queued and runs only when the manager ticks.
 * Pressing W through MasterInputProcessor queues the thrust command, and doTick runs it.
 * clearCommandsToExecute throws away a queued key-up. A press made while the manager is disabled
 * is never queued.
 */
package com.elvovel.html5engine;

import com.badlogic.gdx.Input.Keys;
import com.elvovel.html5engine.client.framework.H5EEngine;
import com.elvovel.html5engine.client.framework.MasterInputProcessor;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand1Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandHandler;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandParams;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandParams1Args;
import com.elvovel.html5engine.client.framework.inputs.H5EControlSetup;
import com.elvovel.html5engine.client.framework.inputs.H5EInputManager;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class H5EInputManagerTest {

    @Test
    public void keysRunOnTickAndNotWhileDisabledOrCleared() {
        H5EEngine engine = EngineTestSupport.engine();
        // The empty braces make an anonymous subclass, which is how the test creates a manager.
        H5EInputManager manager = new H5EInputManager(engine) {
        };
        H5EControlSetup setup = manager.getControlSetup("ship", true);
        manager.activateControlSetup(setup);
        List<Object> pressed = new ArrayList<>();
        H5ECommand1Args<Boolean> thrust = setup.addCommandHandler(new H5ECommand1Args<>(), new H5ECommandHandler() {
            @Override
            public void execute(H5ECommandParams params) {
                pressed.add(params.getParameters()[0]);
            }

            @Override
            public boolean isValid() {
                return true;
            }
        });
        // The binding turns W's down flag into the command's single argument, so a press records
        // true.
        setup.addKeyboardBinding(thrust, (command, down) -> new H5ECommandParams1Args<>(down), Keys.W);

        MasterInputProcessor.INSTANCE.keyDown(Keys.W);
        // Still zero: the press is queued and nothing runs before a tick.
        assertEquals(0, pressed.size());
        manager.doTick();
        assertEquals(1, pressed.size());
        assertEquals(true, pressed.get(0));

        MasterInputProcessor.INSTANCE.keyUp(Keys.W);
        // Drops the queued key-up, so the tick after it runs nothing and the count stays 1.
        manager.clearCommandsToExecute();
        manager.doTick();
        assertEquals(1, pressed.size());

        manager.setEnabled(false);
        MasterInputProcessor.INSTANCE.keyDown(Keys.W);
        // Enabled again before the tick, so a count still at 1 shows the disabled press was
        // dropped and not held back.
        manager.setEnabled(true);
        manager.doTick();
        assertEquals(1, pressed.size());
        manager.dispose();
    }
}

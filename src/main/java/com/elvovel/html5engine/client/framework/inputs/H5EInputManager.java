package com.elvovel.html5engine.client.framework.inputs;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.elvovel.html5engine.client.framework.H5EEngine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Owns the named control setups of one engine and routes input to the active ones: keys and the
 * mouse wheel through an input processor added to the engine, gamepads on doTick.
 */
public abstract class H5EInputManager {

    protected final H5EEngine engine;
    private final Map<String, H5EControlSetup> setups = new LinkedHashMap<>();
    private final List<H5EControlSetup> activeSetups = new ArrayList<>();
    private H5EGamePad[] gamepads = new H5EGamePad[0];

    private final InputProcessor processor = new InputAdapter() {
        @Override
        public boolean keyDown(int keycode) {
            boolean handled = false;
            for (H5EControlSetup setup : activeSetups.toArray(new H5EControlSetup[0]))
                handled |= setup.keyDown(keycode);
            return handled;
        }

        @Override
        public boolean keyUp(int keycode) {
            boolean handled = false;
            for (H5EControlSetup setup : activeSetups.toArray(new H5EControlSetup[0]))
                handled |= setup.keyUp(keycode);
            return handled;
        }

        @Override
        public boolean scrolled(float amountX, float amountY) {
            boolean handled = false;
            for (H5EControlSetup setup : activeSetups.toArray(new H5EControlSetup[0]))
                handled |= setup.scrolled(amountX, amountY);
            return handled;
        }
    };

    public H5EInputManager(H5EEngine engine) {
        this.engine = engine;
        engine.addInputProcessor(processor);
    }

    public H5EEngine getEngine() {
        return engine;
    }

    /**
     * The setup of that name; with create, a new inactive one is made when there is none.
     */
    public H5EControlSetup getControlSetup(String name, boolean create) {
        H5EControlSetup setup = setups.get(name);
        if (setup == null && create) {
            setup = new H5EControlSetup(name);
            setups.put(name, setup);
        }
        return setup;
    }

    public void activateControlSetup(H5EControlSetup setup) {
        if (!activeSetups.contains(setup))
            activeSetups.add(setup);
        setup.setActive(true);
    }

    public void deactivateControlSetup(H5EControlSetup setup) {
        activeSetups.remove(setup);
        setup.setActive(false);
    }

    public List<H5EControlSetup> getActiveControlSetups() {
        return new ArrayList<>(activeSetups);
    }

    /**
     * Polls the connected gamepads and lets the active setups react.
     */
    public void doTick() {
        int count = H5EGamePad.getGamepadCount();
        if (count != gamepads.length) {
            H5EGamePad[] resized = new H5EGamePad[count];
            for (int i = 0; i < count; i++)
                resized[i] = i < gamepads.length ? gamepads[i] : new H5EGamePad(i);
            gamepads = resized;
        }
        for (H5EGamePad pad : gamepads)
            pad.poll();
        for (H5EControlSetup setup : activeSetups.toArray(new H5EControlSetup[0]))
            setup.pollGamepads(gamepads);
    }

    /**
     * Takes the manager's processor out of the engine.
     */
    public void dispose() {
        engine.removeInputProcessor(processor);
    }
}

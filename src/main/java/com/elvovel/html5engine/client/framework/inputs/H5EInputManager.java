package com.elvovel.html5engine.client.framework.inputs;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.elvovel.html5engine.client.framework.H5EEngine;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Owns the named control setups of one engine and routes input to the active ones: keys and the
 * mouse wheel through an input processor added to the engine, queued and run on doTick, and
 * gamepads polled on doTick.
 */
public abstract class H5EInputManager {

    protected final H5EEngine engine;
    private final Map<String, H5EControlSetup> setups = new LinkedHashMap<>();
    private final List<H5EControlSetup> activeSetups = new ArrayList<>();
    private H5EGamePad[] gamepads = new H5EGamePad[0];

    private boolean enabled = true;
    /**
     * Key and wheel input waits here for the next doTick, so commands run in step with the game's
     * ticks.
     */
    private final List<Runnable> commandsToExecute = new ArrayList<>();

    private final InputProcessor processor = new InputAdapter() {
        @Override
        public boolean keyDown(int keycode) {
            return queueKey(keycode, true);
        }

        @Override
        public boolean keyUp(int keycode) {
            return queueKey(keycode, false);
        }

        @Override
        public boolean scrolled(float amountX, float amountY) {
            if (!enabled)
                return false;
            boolean handled = false;
            for (H5EControlSetup setup : activeSetups)
                handled |= setup.hasMouseWheelBindings();
            if (handled)
                commandsToExecute.add(() -> {
                    for (H5EControlSetup setup : activeSetups.toArray(new H5EControlSetup[0]))
                        setup.scrolled(amountX, amountY);
                });
            return handled;
        }
    };

    /**
     * Keys whose press this manager took; a release counts only after its press (a key pressed
     * while typing into a text field is not released to the game).
     */
    private final Set<Integer> pressedKeys = new HashSet<>();

    private boolean queueKey(int keycode, boolean down) {
        if (!enabled)
            return false;
        if (down)
            pressedKeys.add(keycode);
        else if (!pressedKeys.remove(keycode))
            return false;
        boolean handled = false;
        for (H5EControlSetup setup : activeSetups)
            handled |= setup.isKeyBound(keycode);
        if (handled)
            commandsToExecute.add(() -> {
                for (H5EControlSetup setup : activeSetups.toArray(new H5EControlSetup[0])) {
                    if (down)
                        setup.keyDown(keycode);
                    else
                        setup.keyUp(keycode);
                }
            });
        return handled;
    }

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

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * While disabled, input is neither queued nor run and gamepads are not polled.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Drops the key and wheel input queued since the last doTick.
     */
    public void clearCommandsToExecute() {
        commandsToExecute.clear();
    }

    /**
     * Runs the queued key and wheel input, then polls the connected gamepads and lets the active
     * setups react.
     */
    public void doTick() {
        if (!enabled)
            return;
        Runnable[] queued = commandsToExecute.toArray(new Runnable[0]);
        commandsToExecute.clear();
        for (Runnable command : queued)
            command.run();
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

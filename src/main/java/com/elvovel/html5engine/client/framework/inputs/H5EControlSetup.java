/*
 * Keeps one table per input kind and a map from commands to handlers, and every input path ends in
 * fire, which checks activity and handler validity. Key and wheel bindings react to events the
 * caller pushes in. Gamepad button and axis bindings remember their last state and fire only on a
 * change, each time pollGamepads is called. UI button bindings attach a scene2d listener to the
 * button and keep it in a map, so the listener can be replaced on rebinding or taken off by clear.
 */
package com.elvovel.html5engine.client.framework.inputs;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A named set of input bindings (keys, gamepad buttons and axes, mouse wheel, UI buttons) and
 * command handlers. A binding turns raw input into command parameters through its translator; a
 * translator answering null means "nothing to do". The parameters go to the command's handler.
 * Nothing fires while the setup is inactive; H5EInputManager switches setups on and off.
 */
public class H5EControlSetup implements H5EKeyboardBindable {

    private static final Logger log = Logger.getLogger(H5EControlSetup.class);

    /**
     * The translator is stored with its command type erased, so bindings of different command
     * types share one list per key.
     */
    private static final class KeyBinding {
        final H5ECommand command;
        final H5ECommandInputTranslator1Args<Boolean, H5ECommand> translator;

        KeyBinding(H5ECommand command, H5ECommandInputTranslator1Args<Boolean, H5ECommand> translator) {
            this.command = command;
            this.translator = translator;
        }
    }

    /**
     * down holds the state last fired, so pollGamepads fires once per press and once per release
     * rather than every poll.
     */
    private static final class ButtonBinding {
        final H5ECommand command;
        final H5ECommandInputTranslator1Args<Boolean, H5ECommand> translator;
        final int gamepad;
        final int button;
        boolean down = false;

        ButtonBinding(H5ECommand command, H5ECommandInputTranslator1Args<Boolean, H5ECommand> translator, int gamepad, int button) {
            this.command = command;
            this.translator = translator;
            this.gamepad = gamepad;
            this.button = button;
        }
    }

    /**
     * on and lastValue hold the state last fired. For triggers the threshold is stored as deadZone
     * and power is 1, so the raw value passes unchanged.
     */
    private static final class AxisBinding {
        final H5ECommand command;
        final H5ECommandInputTranslator2Args<Boolean, Float, H5ECommand> translator;
        final int gamepad;
        final int axis;
        final int modeFlags;
        final float power;
        final float deadZone;
        boolean on = false;
        float lastValue = 0;

        AxisBinding(H5ECommand command, H5ECommandInputTranslator2Args<Boolean, Float, H5ECommand> translator,
                    int gamepad, int axis, int modeFlags, float power, float deadZone) {
            this.command = command;
            this.translator = translator;
            this.gamepad = gamepad;
            this.axis = axis;
            this.modeFlags = modeFlags;
            this.power = power;
            this.deadZone = deadZone;
        }
    }

    /**
     * multiplier scales both scroll amounts before they reach the translator.
     */
    private static final class WheelBinding {
        final H5ECommand command;
        final H5ECommandInputTranslator2Args<Float, Float, H5ECommand> translator;
        final int multiplier;

        WheelBinding(H5ECommand command, H5ECommandInputTranslator2Args<Float, Float, H5ECommand> translator, int multiplier) {
            this.command = command;
            this.translator = translator;
            this.multiplier = multiplier;
        }
    }

    private final String name;
    private boolean active = false;
    /**
     * With all bits set, any binding whose modeFlags has at least one bit passes; a binding with
     * modeFlags 0 never matches any setting.
     */
    private int activeModeFlags = ~0;
    /**
     * Several bindings may share a key; they run in the order they were added.
     */
    private final Map<Integer, List<KeyBinding>> keyBindings = new HashMap<>();
    private final List<ButtonBinding> buttonBindings = new ArrayList<>();
    private final List<AxisBinding> axisBindings = new ArrayList<>();
    private final List<WheelBinding> wheelBindings = new ArrayList<>();
    /**
     * One listener per button. Insertion order is kept, so clear removes the listeners in the
     * order they were bound.
     */
    private final Map<H5EButton, InputListener> uiButtonBindings = new LinkedHashMap<>();
    /**
     * One handler per command, looked up by the command's equals and hashCode.
     */
    private final Map<H5ECommand, H5ECommandHandler> handlers = new HashMap<>();

    public H5EControlSetup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isActive() {
        return active;
    }

    void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Gamepad axis bindings carry mode flags; only those sharing a bit with these flags react.
     * All bits are on by default.
     */
    public void setActiveModeFlags(int activeModeFlags) {
        this.activeModeFlags = activeModeFlags;
    }

    // ---- handlers ------------------------------------------------------------------------------

    /**
     * Returns the command, so a new command can be made and registered in one expression.
     */
    public <C extends H5ECommand> C addCommandHandler(C command, H5ECommandHandler handler) {
        // A second handler for the same command replaces the first.
        handlers.put(command, handler);
        return command;
    }

    public void removeCommandHandler(H5ECommand command) {
        handlers.remove(command);
    }

    /**
     * Runs the command's handler with the parameters, if the setup is active, the parameters are
     * not null and the handler is valid.
     */
    @SuppressWarnings("rawtypes")
    public <C extends H5ECommand> void fire(C command, H5ECommandParams params) {
        if (!active || params == null)
            return;
        H5ECommandHandler handler = handlers.get(command);
        // A missing or invalid handler silently drops the firing.
        if (handler == null || !handler.isValid())
            return;
        handler.execute(params);
    }

    /**
     * Drops every binding and handler.
     */
    public void clear() {
        keyBindings.clear();
        buttonBindings.clear();
        axisBindings.clear();
        wheelBindings.clear();
        // The listeners come off the buttons before the map is emptied; otherwise the buttons
        // would keep them and go on taking touches for this setup.
        for (Map.Entry<H5EButton, InputListener> entry : uiButtonBindings.entrySet())
            entry.getKey().removeListener(entry.getValue());
        uiButtonBindings.clear();
        handlers.clear();
    }

    // ---- keyboard ------------------------------------------------------------------------------

    @Override
    @SuppressWarnings("unchecked")
    public <C extends H5ECommand> void addKeyboardBinding(C command, H5ECommandInputTranslator1Args<Boolean, C> translator, int... boundKeys) {
        // A key listed twice gets two bindings and fires the command twice per event. The cast
        // through Object only drops the command type parameter.
        for (int key : boundKeys)
            keyBindings.computeIfAbsent(key, k -> new ArrayList<>())
                    .add(new KeyBinding(command, (H5ECommandInputTranslator1Args<Boolean, H5ECommand>) (Object) translator));
    }

    @Override
    public void removeKeyboardBinding(int boundKey) {
        // Removes every binding of that key, whatever its command.
        keyBindings.remove(boundKey);
    }

    /**
     * Whether a key press would reach this setup: it is active and binds the key.
     */
    public boolean isKeyBound(int keycode) {
        List<KeyBinding> bindings = keyBindings.get(keycode);
        return active && bindings != null && !bindings.isEmpty();
    }

    public boolean keyDown(int keycode) {
        return key(keycode, true);
    }

    public boolean keyUp(int keycode) {
        return key(keycode, false);
    }

    /**
     * Returns true whenever the setup is active and has a list for the key, even if every
     * translator answered null and nothing ran.
     */
    private boolean key(int keycode, boolean down) {
        List<KeyBinding> bindings = keyBindings.get(keycode);
        if (!active || bindings == null)
            return false;
        // Iterates over a copy, so a handler may add or remove key bindings during the loop
        // without a ConcurrentModificationException.
        for (KeyBinding binding : new ArrayList<>(bindings))
            fire(binding.command, binding.translator.generateParams(binding.command, down));
        return true;
    }

    // ---- mouse wheel ---------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    public <C extends H5ECommand> void addMouseWheelBinding(C command, H5ECommandInputTranslator2Args<Float, Float, C> translator, int multiplier) {
        wheelBindings.add(new WheelBinding(command, (H5ECommandInputTranslator2Args<Float, Float, H5ECommand>) (Object) translator, multiplier));
    }

    public boolean hasMouseWheelBindings() {
        return active && !wheelBindings.isEmpty();
    }

    /**
     * Example: amountY 1 with multiplier 3 reaches the translator as 3; a negative multiplier
     * inverts the direction.
     */
    public boolean scrolled(float amountX, float amountY) {
        if (!active || wheelBindings.isEmpty())
            return false;
        for (WheelBinding binding : new ArrayList<>(wheelBindings))
            fire(binding.command, binding.translator.generateParams(binding.command,
                    amountX * binding.multiplier, amountY * binding.multiplier));
        return true;
    }

    // ---- gamepad -------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    public <C extends H5ECommand> void addGamepadButtonBinding(C command, H5ECommandInputTranslator1Args<Boolean, C> translator, int gamepad, int button) {
        // The button index is looked up on the gamepad at index gamepad in the array given to
        // pollGamepads.
        buttonBindings.add(new ButtonBinding(command, (H5ECommandInputTranslator1Args<Boolean, H5ECommand>) (Object) translator, gamepad, button));
    }

    /**
     * D-pad directions are buttons of the controller mapping (12 up, 13 down, 14 left, 15 right).
     */
    public <C extends H5ECommand> void addGamepadDPadBinding(C command, H5ECommandInputTranslator1Args<Boolean, C> translator, int gamepad, int button) {
        // D-pad directions need no separate state; they go through the same edge detection as
        // buttons.
        addGamepadButtonBinding(command, translator, gamepad, button);
    }

    /**
     * On while the axis is beyond the threshold either way; the translator gets the raw value.
     */
    @SuppressWarnings("unchecked")
    public <C extends H5ECommand> void addGamepadAnalogTriggerBinding(C command, H5ECommandInputTranslator2Args<Boolean, Float, C> translator, int gamepad, int axis, float threshold) {
        // Mode flags ~0 let the binding react under every nonzero activeModeFlags. Example:
        // threshold 0.5 and raw -0.7 give on with value -0.7.
        axisBindings.add(new AxisBinding(command, (H5ECommandInputTranslator2Args<Boolean, Float, H5ECommand>) (Object) translator,
                gamepad, axis, ~0, 1f, threshold));
    }

    /**
     * One axis of a stick: on outside the dead zone, with the value raised to power (sign kept)
     * for finer control near the centre. modeFlags limit the binding to the active modes.
     */
    @SuppressWarnings("unchecked")
    public <C extends H5ECommand> void addGamepadStickSeparateAxisBinding(C command, H5ECommandInputTranslator2Args<Boolean, Float, C> translator,
                                                                         int gamepad, int axis, int modeFlags, int power, float deadZone) {
        // power is widened to float; 1 keeps the raw value, and 2 gives a squared curve.
        axisBindings.add(new AxisBinding(command, (H5ECommandInputTranslator2Args<Boolean, Float, H5ECommand>) (Object) translator,
                gamepad, axis, modeFlags, power, deadZone));
    }

    /**
     * Reads the gamepads and fires the bindings whose state changed.
     */
    public void pollGamepads(H5EGamePad[] gamepads) {
        if (!active)
            return;
        // A pad that is absent, whether out of range or a null entry, counts as released, so
        // losing a pad fires a single release for each held binding.
        for (ButtonBinding binding : new ArrayList<>(buttonBindings)) {
            H5EGamePad pad = padAt(gamepads, binding.gamepad);
            boolean down = pad != null && pad.isDown(binding.button);
            if (down != binding.down) {
                binding.down = down;
                fire(binding.command, binding.translator.generateParams(binding.command, down));
            }
        }
        for (AxisBinding binding : new ArrayList<>(axisBindings)) {
            // When the active modes exclude the binding, one off event with value 0 is fired if it
            // was on, so the command is not left held. It then stays quiet until its mode returns.
            if ((binding.modeFlags & activeModeFlags) == 0) {
                if (binding.on) {
                    binding.on = false;
                    binding.lastValue = 0f;
                    fire(binding.command, binding.translator.generateParams(binding.command, false, 0f));
                }
                continue;
            }
            H5EGamePad pad = padAt(gamepads, binding.gamepad);
            // A missing pad reads 0, which is inside any non-negative dead zone, so the binding
            // turns off.
            float raw = pad == null ? 0 : pad.getAxis(binding.axis);
            boolean on = Math.abs(raw) > binding.deadZone;
            // Example: power 2 turns raw 0.8 into 0.64 and raw -0.5 into -0.25; the sign is taken
            // from raw and the curve from its magnitude.
            float value = on ? Math.signum(raw) * (float) Math.pow(Math.abs(raw), binding.power) : 0f;
            // While on, any change of the shaped value fires again, so a moving stick fires every
            // poll. While off, nothing fires after the single off event.
            if (on != binding.on || (on && value != binding.lastValue)) {
                binding.on = on;
                binding.lastValue = value;
                fire(binding.command, binding.translator.generateParams(binding.command, on, value));
            }
        }
    }

    private static H5EGamePad padAt(H5EGamePad[] gamepads, int index) {
        // A negative or too-large index gives null instead of throwing.
        return index >= 0 && index < gamepads.length ? gamepads[index] : null;
    }

    // ---- UI buttons ----------------------------------------------------------------------------

    /**
     * Pressing the on-screen button counts as pressing a key bound to the command.
     */
    @SuppressWarnings("unchecked")
    public <C extends H5ECommand> void addUIButtonBinding(final C command, final H5ECommandInputTranslator1Args<Boolean, C> translator, H5EButton button) {
        InputListener listener = new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int b) {
                // Answering false for a disabled button means scene2d sends this listener no
                // touchUp, so no release fires for that touch.
                if (button.isDisabled())
                    return false;
                fire(command, translator.generateParams(command, true));
                // Returning true makes scene2d route the matching touchUp to this listener even if
                // the pointer leaves the button.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int b) {
                // The release fires even if the button was disabled in the meantime.
                fire(command, translator.generateParams(command, false));
            }
        };
        // Binding the same button again replaces its listener, so each button drives at most one
        // command per setup.
        InputListener old = uiButtonBindings.put(button, listener);
        if (old != null)
            button.removeListener(old);
        button.addListener(listener);
    }

    @Override
    public String toString() {
        return "H5EControlSetup[" + name + (active ? ", active" : "") + "]";
    }
}

/*
 * Captures the next keyboard key, gamepad button, gamepad axis or POV hat movement and turns it
 * into a binding for a chosen action. listenForBinding stores the action, target parameter and
 * callback, registers the controller listener and an engine input processor, and tells
 * InputManager to ignore input so game events stop while waiting. The first qualifying input
 * builds a KeyboardBinding or GamepadBinding with a translator from Translators and hands it to
 * the callback. stopListening then undoes the three registrations. listeningAction doubles as the
 * listening flag that both inner handlers check.
 */
package com.elvovel.networking.framework.inputs;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerAdapter;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.controllers.PovDirection;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.html5engine.client.framework.H5EEngine;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand;
import com.elvovel.networking.framework.inputs.binding.Binding;
import com.elvovel.networking.framework.inputs.binding.GamepadBinding;
import com.elvovel.networking.framework.inputs.binding.KeyboardBinding;
import com.elvovel.networking.framework.inputs.translation.Translator;
import com.elvovel.networking.framework.inputs.translation.Translators;
import com.elvovel.networking.framework.types.Action;

public class BindingListener {
    private Callable1Args<Binding> bindingListener;

    /**
     * Set by listenForBinding and cleared by stopListening; the inner handlers let input pass
     * through whenever it is null.
     */
    private Action listeningAction;
    /**
     * Extra value copied into every binding built; the two-argument listenForBinding sets it to
     * null.
     */
    private Object listeningTargetParam;

    //for capturing binding keypresses - keeps them from reaching the game while listening
    private final BindingInputProcessor inputProcessor = new BindingInputProcessor();
    /**
     * Receives controller events from the libGDX Controllers registry only between
     * listenForBinding and stopListening.
     */
    private final ControllerHandler controllerHandler = new ControllerHandler();

    private final H5EEngine engine;
    private final InputManager inputManager;

    public BindingListener(H5EEngine engine, InputManager inputManager) {
        this.engine = engine;
        this.inputManager = inputManager;
    }

    public <C extends H5ECommand> void listenForBinding(Action<C> action, Callable1Args<Binding<C, ?>> bindingListener) {
        listenForBinding(action, null, bindingListener);
    }

    public <C extends H5ECommand> void listenForBinding(Action<C> action, Object listeningTargetParam, Callable1Args<Binding<C, ?>> bindingListener) {
        // A request made while already listening is ignored, and the earlier callback stays in
        // place. This also holds inside the callback itself, because finishListening clears the
        // state only after calling it.
        if (listeningAction != null) return;
        this.listeningAction = action;
        this.listeningTargetParam = listeningTargetParam;
        //noinspection unchecked
        this.bindingListener = (Callable1Args<Binding>) (Callable1Args) bindingListener;
        Controllers.addListener(controllerHandler);
        // Suspends event dispatch in InputManager so the captured input does not also fire a game
        // action.
        this.inputManager.setIgnoresInput(true);
        engine.addInputProcessor(inputProcessor);
    }

    /**
     * Undoes each registration made by listenForBinding and clears the action and callback, so
     * later input is passed through. Calling it directly cancels without invoking the callback.
     */
    public void stopListening() {
        engine.removeInputProcessor(inputProcessor);
        this.inputManager.setIgnoresInput(false);
        Controllers.removeListener(controllerHandler);
        listeningAction = null;
        bindingListener = null;
    }

    private void onKeyDown(int code) {
        // Escape cancels: finishListening gets null, so the callback is skipped but listening
        // still stops.
        if (code == Input.Keys.ESCAPE) {
            finishListening(null);
            return;
        }
        Translator translator = null;
        // Keys and buttons are on/off inputs, so they get an on/off translator for the action.
        translator = Translators.INSTANCE.onOffTo(listeningAction);

        KeyboardBinding binding = new KeyboardBinding<>(code, translator, listeningAction, "default", listeningTargetParam);
        finishListening(binding);
    }

    private void onControllerButtonDown(Controller controller, int buttonIndex) {
        Translator translator = null;
        translator = Translators.INSTANCE.onOffTo(listeningAction);

        GamepadBinding binding = new GamepadBinding<>(controller.getName(), GamepadBinding.Type.BUTTON, buttonIndex, false, translator, listeningAction, listeningTargetParam, "default");
        finishListening(binding);
    }

    private void onControllerAxisMoved(Controller controller, int axisIndex, float value) {
        // Dead zone: a move with magnitude up to 0.2 is ignored and listening continues. For
        // example 0.15 is skipped, while -0.6 passes and sets invert because the axis was pushed
        // negative.
        if (Math.abs(value) <= .2f) return;
        final boolean invert = value < 0 ? true : false;
        Translator translator = null;
        // Axes get an analog translator that is told whether the captured direction was negative.
        translator = Translators.INSTANCE.analogTo(listeningAction, invert);

        GamepadBinding binding = new GamepadBinding<>(controller.getName(), GamepadBinding.Type.AXIS, axisIndex, invert, translator, listeningAction, listeningTargetParam, "default");
        finishListening(binding);
    }

    /**
     * Calls the callback first and only then stops listening, so the callback runs while
     * listeningAction is still set.
     */
    private void finishListening(Binding binding) {
        if (bindingListener != null && binding != null) {
            bindingListener.call(binding);
        }
        stopListening();
    }

    /**
     * Only keyDown is captured; other key events fall through to the InputAdapter defaults, which
     * return false.
     */
    private class BindingInputProcessor extends InputAdapter {
        @Override
        public boolean keyDown(final int code) {
            if (listeningAction == null) return false; //Not actually listening right now

            BindingListener.this.onKeyDown(code);
            return true;
        }
    }

    private class ControllerHandler extends ControllerAdapter {
        /**
         * Each array flags up, down, left and right in that order; diagonals set two flags.
         */
        int[] dpadCentered = new int[]{0, 0, 0, 0};
        int[] dpadUp = new int[]{1, 0, 0, 0};
        int[] dpadDown = new int[]{0, 1, 0, 0};
        int[] dpadLeft = new int[]{0, 0, 1, 0};
        int[] dpadRight = new int[]{0, 0, 0, 1};
        int[] dpadTopLeft = new int[]{1, 0, 1, 0};
        int[] dpadTopRight = new int[]{1, 0, 0, 1};
        int[] dpadBottomLeft = new int[]{0, 1, 1, 0};
        int[] dpadBottomRight = new int[]{0, 1, 0, 1};

        /**
         * Last known hat state, compared with the new one to find which of the four directions
         * changed.
         */
        int[] currentDpad = dpadCentered;

        @Override
        public boolean buttonDown(final Controller controller, final int buttonIndex) {
            if (listeningAction == null) return false; //Not actually listening right now

            BindingListener.this.onControllerButtonDown(controller, buttonIndex);
            return true;
        }

        @Override
        public boolean axisMoved(final Controller controller, final int axisIndex, final float value) {
            if (listeningAction == null) return false; //Not actually listening right now

            BindingListener.this.onControllerAxisMoved(controller, axisIndex, value);
            return true;
        }

        @Override
        public boolean povMoved(final Controller controller, final int povIndex, final PovDirection value) {
            if (listeningAction == null) return false; //Not actually listening right now

            //Map the POV hat into the DPAD buttons
            int[] newDpad = dpadCentered;

            if (value == PovDirection.north) newDpad = dpadUp;
            if (value == PovDirection.south) newDpad = dpadDown;
            if (value == PovDirection.west) newDpad = dpadLeft;
            if (value == PovDirection.east) newDpad = dpadRight;
            if (value == PovDirection.northWest) newDpad = dpadTopLeft;
            if (value == PovDirection.northEast) newDpad = dpadTopRight;
            if (value == PovDirection.southWest) newDpad = dpadBottomLeft;
            if (value == PovDirection.southEast) newDpad = dpadBottomRight;

            // Each direction whose flag differs is reported as a virtual button: up 12, down 13,
            // left 14, right 15. For example, centered to north changes only index 0 and reports
            // button 12.
            for (int i = 0; i < 4; i++) {
                if (currentDpad[i] != newDpad[i]) {
                    System.out.println("DPAD: " + i + " changed");
                    //Raise Virtual Button event
                    if (i == 0) {
                        if (newDpad[i] == 1) BindingListener.this.onControllerButtonDown(controller, 12);
                        if (newDpad[i] == 0) BindingListener.this.onControllerButtonDown(controller, 12);
                    }
                    if (i == 1) {
                        if (newDpad[i] == 1) BindingListener.this.onControllerButtonDown(controller, 13);
                        if (newDpad[i] == 0) BindingListener.this.onControllerButtonDown(controller, 13);
                    }
                    if (i == 2) {
                        if (newDpad[i] == 1) BindingListener.this.onControllerButtonDown(controller, 14);
                        if (newDpad[i] == 0) BindingListener.this.onControllerButtonDown(controller, 14);
                    }
                    if (i == 3) {
                        if (newDpad[i] == 1) BindingListener.this.onControllerButtonDown(controller, 15);
                        if (newDpad[i] == 0) BindingListener.this.onControllerButtonDown(controller, 15);
                    }
                }
            }

            return true;
        }
    }
}

/*
 * Stand-in for gdx-controllers' Android backend, com.badlogic.gdx.controllers.android.AndroidControllers
 * (gdx-controllers-android, which is not served here). gdx-controllers loads it by name on Android;
 * it answers as a device with no gamepad connected: no controllers, and listeners are only kept.
 */
package com.badlogic.gdx.controllers.android;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.ControllerManager;
import com.badlogic.gdx.utils.Array;

public class AndroidControllers implements ControllerManager {

    private final Array<Controller> controllers = new Array<>();
    private final Array<ControllerListener> listeners = new Array<>();

    @Override
    public Array<Controller> getControllers() {
        return controllers;
    }

    @Override
    public void addListener(ControllerListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ControllerListener listener) {
        listeners.removeValue(listener, true);
    }

    @Override
    public Array<ControllerListener> getListeners() {
        return listeners;
    }

    @Override
    public void clearListeners() {
        listeners.clear();
    }
}

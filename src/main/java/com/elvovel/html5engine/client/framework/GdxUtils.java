package com.elvovel.html5engine.client.framework;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

/**
 * Questions about the platform libGDX runs on. Without a running application (Gdx.app null, as
 * on a server) the type is HeadlessDesktop.
 */
public class GdxUtils {

    public static Application.ApplicationType getType() {
        return Gdx.app == null ? Application.ApplicationType.HeadlessDesktop : Gdx.app.getType();
    }

    public static boolean isType(Application.ApplicationType... types) {
        Application.ApplicationType type = getType();
        for (Application.ApplicationType t : types)
            if (t == type)
                return true;
        return false;
    }

    /**
     * A browser build on a phone or tablet: WebGL with a touch screen and no hardware keyboard.
     */
    public static boolean isMobileWeb() {
        return isType(Application.ApplicationType.WebGL) && Gdx.input != null
                && Gdx.input.isPeripheralAvailable(com.badlogic.gdx.Input.Peripheral.MultitouchScreen)
                && !Gdx.input.isPeripheralAvailable(com.badlogic.gdx.Input.Peripheral.HardwareKeyboard);
    }
}

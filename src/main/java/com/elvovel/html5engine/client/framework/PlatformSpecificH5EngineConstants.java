package com.elvovel.html5engine.client.framework;

import com.badlogic.gdx.controllers.mappings.Xbox;

/**
 * Engine constants whose values depend on the platform build. They hold -1 (no such button)
 * until the platform initializer sets them; H5EGamePad reads them when it is first loaded, so
 * that must happen after the initializer ran.
 */
public class PlatformSpecificH5EngineConstants {

    public static int XBOX_L_STICK = -1;
    public static int XBOX_R_STICK = -1;

    /**
     * The values of the desktop/Android controller mapping.
     */
    public static void setForNonGwt() {
        XBOX_L_STICK = Xbox.L_STICK;
        XBOX_R_STICK = Xbox.R_STICK;
    }
}

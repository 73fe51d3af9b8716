package com.elvovel.networking.framework.types;

import com.elvovel.html5engine.shared.UPUtils;

/**
 * Null-safe helpers. Every overload reduces to the Simulator overload, and any missing link in
 * that chain yields false.
 */
public class FrameworkUtils {


    /**
     * Returns the reference of the given aspect
     */
    public static <T extends UPAspect> UPAspectReference<T> getReference(T aspect) {
        // aspect must not be null, since the call is made on it directly.
        return aspect.getReference();
    }

    /**
     * Determines whether the current game session is single-player or not.
     */
    public static boolean isSingleplayer(ReadonlyAspectAccessorBase aspectRef) {
        if (aspectRef == null)
            return false;

        return isSingleplayer(aspectRef.simulator);
    }

    /**
     * Determines whether the current game session is single-player or not.
     */
    public static boolean isSingleplayer(UPAspectBase<?> aspectRef) {
        if (aspectRef == null)
            return false;

        return isSingleplayer(aspectRef.simulator);
    }

    /**
     * Determines whether the current game session is single-player or not.
     */
    public static boolean isSingleplayer(UPObject object) {
        if (object == null)
            return false;

        return isSingleplayer(object.simulator);
    }

    /**
     * Determines whether the current game session is single-player or not.
     */
    public static boolean isSingleplayer(Simulator simulator) {
        if (simulator == null)
            return false;

        // Without a game client there is no session to ask, so this counts as not single-player.
        if (simulator.getGameClient() == null)
            return false;

        return simulator.getGameClient().isSinglePlayer();
    }

    /**
     * Determines whether the current code is running in the "server" context, whether that may be the actual server
     * or a single-player scenario.
     */
    public static boolean isServerOrSingleplayer(ReadonlyAspectAccessorBase aspectRef) {
        // The server check comes first, so on the server the argument is never read and may be
        // null.
        if (UPUtils.isServer())
            return true;

        return isSingleplayer(aspectRef);
    }

    /**
     * Determines whether the current code is running in the "server" context, whether that may be the actual server
     * or a single-player scenario.
     */
    public static boolean isServerOrSingleplayer(Simulator simulator) {
        if (UPUtils.isServer())
            return true;

        return isSingleplayer(simulator);
    }

    /**
     * Determines whether the current code is running in the "server" context, whether that may be the actual server
     * or a single-player scenario.
     */
    public static boolean isServerOrSingleplayer(UPAspectBase<?> aspectRef) {
        if (UPUtils.isServer())
            return true;

        return isSingleplayer(aspectRef);
    }

    /**
     * Determines whether the current code is running in the "server" context, whether that may be the actual server
     * or a single-player scenario.
     */
    public static boolean isServerOrSingleplayer(UPObject object) {
        if (UPUtils.isServer())
            return true;

        return isSingleplayer(object);
    }


}

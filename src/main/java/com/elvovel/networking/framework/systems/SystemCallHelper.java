/*
 * Lets callers outside this package reach package-private BaseSystem.setup.
 */
package com.elvovel.networking.framework.systems;

public class SystemCallHelper
{
    public static void setup(BaseSystem system, int tick) {
        system.setup(tick);
    }
}

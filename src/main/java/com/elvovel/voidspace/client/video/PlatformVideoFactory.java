package com.elvovel.voidspace.client.video;

/**
 * A video factory has the sole purpose of providing an instance of {@link PlatformVideoPlayer}
 * for a particular platform.
 */
public interface  PlatformVideoFactory {
    /**
     * Returns the player for this platform; check isSupported before use.
     */
    PlatformVideoPlayer newInstance();
}

package com.elvovel.common.shared.profiler;

/**
 * The client's single profiler, switched on and off by the player (off at start).
 */
public final class ProfilerClient extends TimingProfiler {

    public static final ProfilerClient instance = new ProfilerClient();

    private ProfilerClient() {
    }
}

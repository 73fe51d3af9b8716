package com.elvovel.common.shared.profiler;

/**
 * A profiler owned by one server-side or launcher component; off until enabled.
 */
public class ProfilerServer extends TimingProfiler {
}

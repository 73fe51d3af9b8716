/*
 * A do-nothing Profiler shared through one static instance: every call returns at once and no
 * state is kept.
 */
package com.elvovel.common.shared.profiler;

/**
 * A profiler that measures nothing, for code that must always have one.
 */
public final class ProfilerNull implements Profiler {

    public static final ProfilerNull instance = new ProfilerNull();

    /**
     * One shared empty closeable, so each start hands back the same object for try-with-resources
     * and allocates nothing.
     */
    private static final ProfilerAutoCloseable NO_SECTION = () -> {
    };

    private ProfilerNull() {
    }

    @Override
    public void observeTickStart() {
    }

    @Override
    public void clearAll() {
    }

    @Override
    public void incCounter(String name) {
    }

    @Override
    public boolean isEnabled() {
        // Stays false for good, since enable here does nothing.
        return false;
    }

    @Override
    public void enable() {
    }

    @Override
    public void disable() {
    }

    @Override
    public ProfilerAutoCloseable start(String name) {
        return NO_SECTION;
    }

    @Override
    public void end(String name) {
    }

    @Override
    public void ensureRoot() {
    }

    @Override
    public void printAndReset() {
    }
}

/*
 * Contract for a profiler that can be switched on or off. It opens and ends named sections, counts
 * named events, and prints and resets its data.
 */
package com.elvovel.common.shared.profiler;

public interface Profiler {

    void observeTickStart();

    void clearAll();

    void incCounter(String name);

    boolean isEnabled();

    void enable();

    void disable();

    ProfilerAutoCloseable start(String name);

    void end(String name);

    void ensureRoot();

    void printAndReset();
}

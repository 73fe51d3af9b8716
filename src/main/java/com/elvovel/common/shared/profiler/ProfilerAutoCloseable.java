/*
 * Redeclares close without checked exceptions, so try-with-resources needs no catch.
 */
package com.elvovel.common.shared.profiler;

public interface ProfilerAutoCloseable extends AutoCloseable {
    @Override
    void close();
}

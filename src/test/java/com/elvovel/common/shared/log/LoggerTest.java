/*
 * Routes log output into a processor that records each entry and checks placeholder formatting,
 * the trailing throwable, level filtering and marker acceptance. The processor in place before the
 * test is captured and restored afterwards, so tests that run later still see the original global
 * processor.
 */
package com.elvovel.common.shared.log;

import com.elvovel.log.shared.BaseLogProcessor;
import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class LoggerTest {

    /**
     * Captured when the test instance is created, before the test swaps in its own processor, so
     * restore can put it back.
     */
    private final LogProcessor previous = LoggerFactory.getInstance().getProcessor();
    private final List<String> entries = new ArrayList<>();
    private final List<Throwable> throwables = new ArrayList<>();

    private final BaseLogProcessor processor = new BaseLogProcessor() {
        @Override
        protected void processLogEntry(long timestamp, String loggerName, LogLevel level, Marker marker, String message, Throwable throwable) {
            // Each entry is recorded as logger name, level, marker name (or "-" when there is
            // none) and message. The throwable goes into a parallel list at the same index.
            entries.add(loggerName + " " + level + " " + (marker == null ? "-" : marker.name) + " " + message);
            throwables.add(throwable);
        }
    };

    @After
    public void restore() {
        LoggerFactory.getInstance().setProcessor(previous);
    }

    @Test
    public void formatsArgumentsAndFiltersByLevelAndMarker() {
        LoggerFactory.getInstance().setProcessor(processor);
        Logger log = Logger.getLogger(LoggerTest.class);
        Marker marker = MarkerFactory.getInstance().getMarker("Sync");
        IllegalStateException failure = new IllegalStateException("boom");

        log.info("depth={}, trgt={}", 3, "ship-1");
        // There are two placeholders but three arguments. The extra trailing exception is expected
        // as the entry's throwable, not as formatted text.
        log.warn("failed {} of {}", 2, 5, failure);
        // The test expects this debug entry to be dropped, since only three entries are recorded.
        log.debug("not shown {}", 1);
        // Accepting the Sync marker is what lets the trace call below through, even though debug
        // was filtered.
        processor.getLoggerConfigManager().setMarkerFilter(marker, MarkerFilterType.ACCEPT);
        // In Java source "\\{}" is a backslash before {}. That escapes the first placeholder,
        // which prints as a literal "{}", so "x" fills the second one.
        log.trace(marker, "escaped \\{} and {}", "x");

        String name = LoggerTest.class.getName();
        assertEquals(3, entries.size());
        assertEquals(name + " INFO - depth=3, trgt=ship-1", entries.get(0));
        assertEquals(name + " WARN - failed 2 of 5", entries.get(1));
        assertSame(failure, throwables.get(1));
        assertEquals(name + " TRACE Sync escaped {} and x", entries.get(2));
    }
}

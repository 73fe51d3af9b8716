package com.elvovel.common.shared.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of named counters reported together, e.g. "pastPackets=3, futurePackets=0".
 */
public class StatsCounter {

    public static class Counter {
        private final String name;
        private long value;

        private Counter(String name) {
            this.name = name;
        }

        public void inc() {
            value++;
        }
    }

    private final List<Counter> counters = new ArrayList<>();

    public Counter addCounter(String name) {
        Counter counter = new Counter(name);
        counters.add(counter);
        return counter;
    }

    /**
     * Sets every counter back to 0.
     */
    public void reset() {
        for (Counter counter : counters)
            counter.value = 0;
    }

    /**
     * The counters in the order they were added.
     */
    public String report() {
        StringBuilder sb = new StringBuilder();
        for (Counter counter : counters) {
            if (sb.length() > 0)
                sb.append(", ");
            sb.append(counter.name).append('=').append(counter.value);
        }
        return sb.toString();
    }
}

/*
 * A mutable int counter that starts at zero or at a given value, counts up by one, and can be
 * reset.
 */
package com.elvovel.common.shared.util;

public class SimpleCounter {

    private static final int DEFAULT_START_VALUE = 0;

    private int value;

    public SimpleCounter() {
        this(DEFAULT_START_VALUE);
    }

    public SimpleCounter(int startValue) {
        value = startValue;
    }

    public void increment() {
        // Past Integer.MAX_VALUE the value wraps to Integer.MIN_VALUE.
        value++;
    }

    public int value() {
        return value;
    }

    /**
     * Resets to zero, even if a different start value was given at construction.
     */
    public void reset() {
        reset(DEFAULT_START_VALUE);
    }

    public void reset(int startValue) {
        value = startValue;
    }

    @Override
    public String toString() {
        return "" + value;
    }
}

package com.elvovel.common.shared.util;

import java.util.Collections;
import java.util.SortedSet;

/**
 * Checks for programming errors. A failed check throws {@link DevException}.
 */
public final class Dev {

    private Dev() {
    }

    public static void check(boolean condition) {
        if (!condition)
            throw new DevException("Check failed");
    }

    public static void check(boolean condition, String message) {
        if (!condition)
            throw new DevException(message);
    }

    public static <T> T checkNotNull(T value) {
        if (value == null)
            throw new DevException("Unexpected null value");
        return value;
    }

    public static <T> T checkNotNull(T value, String message) {
        if (value == null)
            throw new DevException(message);
        return value;
    }

    /**
     * Rejects null and "".
     */
    public static String checkNotEmpty(String value) {
        if (value == null || value.isEmpty())
            throw new DevException("Unexpected empty string");
        return value;
    }

    /**
     * For getters of collaborators set after construction: fails when the value has not been
     * wired in yet.
     */
    public static <T> T checkWiring(T value) {
        if (value == null)
            throw new DevException("Dependency has not been wired yet");
        return value;
    }

    public static <T> T withDefault(T value, T defaultValue) {
        return value != null ? value : defaultValue;
    }

    public static void fail(String message) {
        throw new DevException(message);
    }

    public static <T> SortedSet<T> emptySortedSet() {
        return Collections.emptySortedSet();
    }

    /**
     * A number for log lines, rounded to 3 decimals with trailing zeros dropped (1.25, 0.333,
     * 2).
     */
    public static String readable(double value) {
        return NumberFormat.getDefaultInstance().decimalFormat(value, 3, true);
    }
}

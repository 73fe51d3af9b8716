package com.elvovel.common.shared.util;

/**
 * Comparison helpers.
 */
public final class Check {

    private Check() {
    }

    /**
     * Null-safe equality: two nulls are equal, null and a value are not.
     */
    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}

package com.elvovel.common.shared.util;

/**
 * Null-tolerant string helpers.
 */
public final class Strings {

    private Strings() {
    }

    /**
     * True for null and "".
     */
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * Wraps the text in double quotes; null stays unquoted as "null".
     */
    public static String inQuotes(String s) {
        return s == null ? "null" : "\"" + s + "\"";
    }

    /**
     * First letter upper-cased, the rest unchanged; null and "" come back as they are.
     */
    public static String capitalize(String s) {
        if (isEmpty(s))
            return s;
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    public static String join(Iterable<?> items, String separator) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object item : items) {
            if (!first)
                sb.append(separator);
            sb.append(item);
            first = false;
        }
        return sb.toString();
    }

    public static String join(Object[] items, String separator) {
        return join(java.util.Arrays.asList(items), separator);
    }
}

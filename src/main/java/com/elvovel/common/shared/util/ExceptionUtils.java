/*
 * Renders a throwable and its cause chain as text: each throwable's toString, then its frames,
 * with "Caused by:" before each cause.
 */
package com.elvovel.common.shared.util;

public final class ExceptionUtils {

    public static String getStackTrace(Throwable th) {
        String ret = "";
        // A null argument yields an empty string.
        for (Throwable t = th; t != null; t = t.getCause()) {
            if (ret != "")
                ret += "\nCaused by: ";
            ret += t.toString();

            for (StackTraceElement sTE : t.getStackTrace()) {
                ret += "\n  at " + sTE;
            }
        }
        return ret;
    }
}

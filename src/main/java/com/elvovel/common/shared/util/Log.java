package com.elvovel.common.shared.util;

import com.elvovel.common.shared.log.Logger;

/**
 * Static shortcuts for code that has no logger of its own; entries go to the logger named
 * "Log".
 */
public final class Log {

    private static final Logger logger = Logger.getLogger("Log");

    private Log() {
    }

    public static void debug(String message) {
        logger.debug(message);
    }

    public static void info(String message) {
        logger.info(message);
    }

    public static void warn(String message) {
        logger.warn(message);
    }

    public static void warn(String message, Throwable throwable) {
        logger.warn(message, throwable);
    }

    public static void error(String message) {
        logger.error(message);
    }

    public static void error(String message, Throwable throwable) {
        logger.error(message, throwable);
    }
}

/*
 * Forwards each log entry to java.util.logging, looking up the JDK logger by the entry's logger
 * name and mapping the shared LogLevel onto a JDK Level before logging the message and throwable.
 */
package com.elvovel.voidspace.nogwt.log;

import com.elvovel.common.shared.log.LogLevel;
import com.elvovel.common.shared.log.Marker;
import com.elvovel.log.shared.BaseLogProcessor;

import java.util.logging.Level;
import java.util.logging.Logger;

public class JULLogProcessor extends BaseLogProcessor {

    @Override
    protected void processLogEntry(long timestamp, String loggerName, LogLevel level, Marker marker, String message, Throwable throwable) {
        Level convertedLevel = convertLogLevel(level);
        // Source class and method are passed as null, so the JDK record carries no caller
        // location.
        Logger.getLogger(loggerName).logp(convertedLevel, null, null, message, throwable);
    }

    private Level convertLogLevel(LogLevel level) {
        if (level == LogLevel.FATAL || level == LogLevel.ERROR)
            return Level.SEVERE;
        if (level == LogLevel.WARN)
            return Level.WARNING;
        if (level == LogLevel.INFO)
            return Level.INFO;
        if (level == LogLevel.DEBUG)
            return Level.FINE;

        // TRACE and any other level, null included, fall through to FINEST, because none of the
        // equality checks above match.
        return Level.FINEST;
    }
}

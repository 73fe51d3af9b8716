/*
 * Sends log entries to java.util.logging under the entry's logger name, after mapping the
 * project's levels onto JUL levels. Only the message and throwable are passed on; the timestamp
 * and marker are dropped. The config manager is a SimpleLoggerConfigManager created with the
 * processor.
 */
package com.elvovel.common.shared.log;

import java.util.logging.Level;

public class SimpleJULLogProcessor extends LogProcessor {

    private final SimpleLoggerConfigManager simpleLoggerConfigManager = new SimpleLoggerConfigManager();

    @Override
    protected void processLogEntry(long timestamp, String loggerName, LogLevel level, Marker marker, String message, Throwable throwable) {

        Level convertedLevel = convertLogLevel(level);
        java.util.logging.Logger.getLogger(loggerName).log(convertedLevel, message, throwable);

    }

    @Override
    public LoggerConfigManager getLoggerConfigManager() {
        return simpleLoggerConfigManager;
    }

    /**
     * Maps FATAL and ERROR to SEVERE, WARN to WARNING, INFO to INFO, DEBUG to FINE, and any other
     * level, null included, to FINEST.
     */
    public static Level convertLogLevel(LogLevel level) {
        Level convertedLevel;

        if (level == LogLevel.FATAL || level == LogLevel.ERROR) {
            convertedLevel = Level.SEVERE;
        } else if (level == LogLevel.WARN) {
            convertedLevel = Level.WARNING;
        } else if (level == LogLevel.INFO) {
            convertedLevel = Level.INFO;
        } else if (level == LogLevel.DEBUG) {
            convertedLevel = Level.FINE;
        } else {
            convertedLevel = Level.FINEST;
        }
        return convertedLevel;
    }

}

package com.elvovel.common.shared.log;

/**
 * Receives every entry that passes its configuration and writes it somewhere. Installed with
 * {@link LoggerFactory#setProcessor}.
 */
public abstract class LogProcessor {

    protected abstract void processLogEntry(long timestamp, String loggerName, LogLevel level, Marker marker, String message, Throwable throwable);

    public abstract LoggerConfigManager getLoggerConfigManager();

    public boolean isEnabled(String loggerName, LogLevel level, Marker marker) {
        return getLoggerConfigManager().isEnabled(loggerName, level, marker);
    }

    /**
     * Drops the entry when the configuration does not enable it; otherwise stamps it with the
     * current time and processes it.
     */
    public void log(String loggerName, LogLevel level, Marker marker, String message, Throwable throwable) {
        if (!isEnabled(loggerName, level, marker))
            return;
        processLogEntry(System.currentTimeMillis(), loggerName, level, marker, message, throwable);
    }

    /**
     * Switches forwarding to a remote log store. Processors without remote output have nothing
     * to switch and ignore the call.
     */
    public void setRemoteLogging(boolean enabled) {
    }
}

package com.elvovel.common.shared.log;

/**
 * Severity of a log entry, lowest first. {@link #level} orders the levels, so a minimum level
 * lets through every entry whose level is at least as high.
 */
public enum LogLevel {
    TRACE(0),
    DEBUG(1),
    INFO(2),
    WARN(3),
    ERROR(4),
    FATAL(5);

    public final int level;

    LogLevel(int level) {
        this.level = level;
    }

    public boolean isAtLeast(LogLevel minLevel) {
        return minLevel == null || level >= minLevel.level;
    }
}

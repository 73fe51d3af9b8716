package com.elvovel.common.shared.log;

/**
 * The minimum level of a logger name (or of a name prefix, for hierarchical managers).
 */
public class LoggerConfig {

    private final String name;
    private LogLevel minLevel = LogLevel.INFO;

    public LoggerConfig(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public LogLevel getMinLevel() {
        return minLevel;
    }

    public void setMinLevel(LogLevel minLevel) {
        this.minLevel = minLevel;
    }

    /**
     * A null minimum level lets every entry through.
     */
    public boolean isEnabled(LogLevel level) {
        return level.isAtLeast(minLevel);
    }
}

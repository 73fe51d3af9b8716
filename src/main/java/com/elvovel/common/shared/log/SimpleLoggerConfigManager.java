/*
 * Keeps a single root configuration that starts at INFO and answers every logger-name lookup. Only
 * the name "root" changes its level. Marker filter settings are ignored, and filter lookups return
 * null.
 */
package com.elvovel.common.shared.log;

public class SimpleLoggerConfigManager extends LoggerConfigManager {

    private final LoggerConfig rootLoggerConfig = new LoggerConfig("root");

    public SimpleLoggerConfigManager() {
        rootLoggerConfig.setMinLevel(LogLevel.INFO);
    }

    @Override
    public LoggerConfig findLoggerConfig(String name) {
        return rootLoggerConfig;
    }

    @Override
    protected void setLoggerConfigInternal(String name, LogLevel minLevel) {
        // Other names are ignored; a null name throws, because equals is called on it.
        if (name.equals("root"))
            rootLoggerConfig.setMinLevel(minLevel);
    }

    @Override
    protected void setMarkerFilterInternal(String name, MarkerFilterType type) {
    }

    @Override
    public MarkerFilter findMarkerFilter(String name) {
        return null;
    }
}

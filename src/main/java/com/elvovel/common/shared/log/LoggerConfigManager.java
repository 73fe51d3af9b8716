package com.elvovel.common.shared.log;

/**
 * Holds the levels and marker filters a {@link LogProcessor} consults before it processes an
 * entry.
 */
public abstract class LoggerConfigManager {

    public abstract LoggerConfig findLoggerConfig(String name);

    /**
     * Null when no filter is set for the marker name.
     */
    public abstract MarkerFilter findMarkerFilter(String name);

    protected abstract void setLoggerConfigInternal(String name, LogLevel minLevel);

    protected abstract void setMarkerFilterInternal(String name, MarkerFilterType type);

    public void setLoggerConfig(String name, LogLevel minLevel) {
        setLoggerConfigInternal(name, minLevel);
    }

    public void setMarkerFilter(Marker marker, MarkerFilterType type) {
        setMarkerFilterInternal(marker.name, type);
    }

    /**
     * A marker filter of ACCEPT or DENY decides alone; without one (or with CONTINUE) the level of
     * the logger's configuration decides.
     */
    public boolean isEnabled(String loggerName, LogLevel level, Marker marker) {
        if (marker != null) {
            MarkerFilter filter = findMarkerFilter(marker.name);
            if (filter != null) {
                if (filter.getType() == MarkerFilterType.ACCEPT)
                    return true;
                if (filter.getType() == MarkerFilterType.DENY)
                    return false;
            }
        }
        LoggerConfig config = findLoggerConfig(loggerName);
        return config == null || config.isEnabled(level);
    }
}

/*
 * Resolves logger levels and marker filters for processors built on this base.
 * getLoggerConfigManager hands out one manager per processor. Its findLoggerConfig walks a dotted
 * name upward to the nearest configured ancestor, while marker filters are looked up by exact name
 * only. Every manager method is synchronized on the manager, so lookups and updates from different
 * threads do not interleave.
 */
package com.elvovel.log.shared;

import com.elvovel.common.shared.log.LogLevel;
import com.elvovel.common.shared.log.LogProcessor;
import com.elvovel.common.shared.log.LoggerConfig;
import com.elvovel.common.shared.log.LoggerConfigManager;
import com.elvovel.common.shared.log.MarkerFilter;
import com.elvovel.common.shared.log.MarkerFilterType;

import java.util.HashMap;
import java.util.Map;

/**
 * A processor base with hierarchical levels and kept marker filters: a level set for "a.b"
 * applies to "a.b" and every "a.b.*" logger unless a longer name has its own, and "root" covers
 * the rest (INFO at start).
 */
public abstract class BaseLogProcessor extends LogProcessor {

    private final HierarchicalConfigManager configManager = new HierarchicalConfigManager();

    @Override
    public LoggerConfigManager getLoggerConfigManager() {
        return configManager;
    }

    static class HierarchicalConfigManager extends LoggerConfigManager {

        private static final String ROOT = "root";

        private final Map<String, LoggerConfig> configs = new HashMap<>();
        private final Map<String, MarkerFilter> markerFilters = new HashMap<>();

        HierarchicalConfigManager() {
            // Registering root here gives findLoggerConfig a config to fall back on when no part
            // of the name has one.
            setLoggerConfigInternal(ROOT, LogLevel.INFO);
        }

        @Override
        public synchronized LoggerConfig findLoggerConfig(String name) {
            String current = name;
            while (current != null) {
                LoggerConfig config = configs.get(current);
                if (config != null)
                    return config;
                int dot = current.lastIndexOf('.');
                // Drops the last segment: "a.b.c" tries "a.b.c", then "a.b", then "a", and a name
                // without dots ends the loop.
                current = dot < 0 ? null : current.substring(0, dot);
            }
            return configs.get(ROOT);
        }

        @Override
        protected synchronized void setLoggerConfigInternal(String name, LogLevel minLevel) {
            LoggerConfig config = configs.get(name);
            if (config == null) {
                config = new LoggerConfig(name);
                configs.put(name, config);
            }
            // An existing config is updated in place, so a LoggerConfig already returned by
            // findLoggerConfig sees the new level.
            config.setMinLevel(minLevel);
        }

        /**
         * A null type removes the filter.
         */
        @Override
        protected synchronized void setMarkerFilterInternal(String name, MarkerFilterType type) {
            if (type == null)
                markerFilters.remove(name);
            else
                markerFilters.put(name, new MarkerFilter(name, type));
        }

        @Override
        public synchronized MarkerFilter findMarkerFilter(String name) {
            // This does not walk up the name; it returns null unless that exact name has a filter.
            return markerFilters.get(name);
        }
    }
}

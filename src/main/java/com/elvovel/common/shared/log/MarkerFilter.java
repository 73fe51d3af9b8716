package com.elvovel.common.shared.log;

/**
 * What to do with entries carrying the named marker: ACCEPT logs them whatever the logger's
 * level, DENY drops them, CONTINUE leaves the decision to the level.
 */
public class MarkerFilter {

    private final String name;
    private final MarkerFilterType type;

    public MarkerFilter(String name, MarkerFilterType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public MarkerFilterType getType() {
        return type;
    }
}

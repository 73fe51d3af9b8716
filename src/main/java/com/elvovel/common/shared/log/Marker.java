package com.elvovel.common.shared.log;

/**
 * Tags log entries of one topic so they can be let through or dropped by name, whatever the
 * logger's level. Instances come from {@link MarkerFactory}, one per name.
 */
public final class Marker {

    public final String name;

    Marker(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

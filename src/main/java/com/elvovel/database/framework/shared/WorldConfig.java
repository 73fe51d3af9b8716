/*
 * Wraps a map of named float settings; the constructor stores the map it is given rather than a
 * copy.
 */
package com.elvovel.database.framework.shared;

import java.util.Map;

public class WorldConfig {

    public Map<String, Float> worldConfigMap;

    public WorldConfig(Map<String, Float> worldConfigMap) {
        this.worldConfigMap = worldConfigMap;
    }

    public WorldConfig() {
    }


}

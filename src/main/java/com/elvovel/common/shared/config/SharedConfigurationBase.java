package com.elvovel.common.shared.config;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A configuration whose store is an in-memory map of texts, so it can be sent and rebuilt
 * anywhere. A configuration given to the constructor supplies the values this one has not set.
 */
public abstract class SharedConfigurationBase extends ConfigurationBase {

    protected final Map<String, String> dataMap = new LinkedHashMap<>();
    protected final Map<String, String> dataMap_view = Collections.unmodifiableMap(dataMap);

    private final SharedConfigurationBase defaults;

    protected SharedConfigurationBase() {
        this.defaults = null;
    }

    protected SharedConfigurationBase(SharedConfigurationBase defaults) {
        this.defaults = defaults;
    }

    @Override
    protected String readProperty(String propertyName, String defaultValue) {
        String value = dataMap.get(propertyName);
        if (value != null)
            return value;
        if (defaults != null)
            return defaults.readProperty(propertyName, defaultValue);
        return defaultValue;
    }

    @Override
    public void writeProperty(String propertyName, String propertyValue) {
        dataMap.put(propertyName, propertyValue);
    }

    public void writeProperty(String propertyName, int propertyValue) {
        writeProperty(propertyName, String.valueOf(propertyValue));
    }

    /**
     * Also forgets the values set on this configuration, so the defaults configuration (if any)
     * shows through again.
     */
    @Override
    public void resetAll() {
        dataMap.clear();
        super.resetAll();
        // Read again, so the defaults configuration's values replace the built-in ones
        if (defaults != null)
            loadConfiguration();
    }
}

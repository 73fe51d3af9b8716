package com.elvovel.common.server;

import com.elvovel.common.shared.config.ConfigurationBase;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * A basic implementation of configuration that can be used on the server.
 */
public abstract class ServerConfigurationBase extends ConfigurationBase {

    private final Properties propertyStore = new Properties();

    protected ServerConfigurationBase() {
    }

    /**
     * Values loaded here rank below system properties and environment variables, so either of
     * those overrides a file entry of the same name.
     */
    protected void loadProperties(InputStream inStream) throws IOException {
        propertyStore.load(inStream);
    }

    @Override
    protected void writeProperty(String propertyName, String propertyValue) {
        // Writes only to the in-memory store; a system property or environment variable of the
        // same name still wins on read.
        propertyStore.setProperty(propertyName, propertyValue);
    }

    /**
     * Reads a property.
     * <p>Will look in, in this order:
     * <li> System.properties
     * <li> Device Environment Variables
     * <li> Configuration File
     * <li> Code default value 
     * @param propertyName The value to be read
     * @param defaultValue The value to be used as the default, if no other source can be found
     * @return a configuration value given the priorities list above
     */
    @Override
    protected String readProperty(String propertyName, String defaultValue) {
        String value;
        // 1) try System properties
        value = System.getProperty(propertyName);
        if (value != null)
            return value;
        // 2) try Environment Variables
        value = System.getenv(propertyName);
        if (value != null)
            return value;
        // 3) try configuration file
        value = (String) propertyStore.get(propertyName);
        // get, unlike getProperty, ignores Properties defaults and would throw ClassCastException
        // if a non-String value had been stored.
        if (value != null)
            return value;
        // 4) service code default
        return defaultValue;
    }
}

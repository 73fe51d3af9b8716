package com.elvovel.common.shared.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A set of typed settings kept as text in a store that subclasses provide through
 * {@link #readProperty} and {@link #writeProperty}. Subclasses declare their settings as fields
 * made with the *Property methods. A value that does not parse as its type falls back to the
 * default.
 */
public abstract class ConfigurationBase {

    protected final List<ConfigProperty> configProperties = new ArrayList<>();

    protected abstract String readProperty(String propertyName, String defaultValue);

    protected abstract void writeProperty(String propertyName, String propertyValue);

    protected boolean readBooleanProperty(String propertyName, boolean defaultValue) {
        String value = readProperty(propertyName, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    protected Integer readIntegerProperty(String propertyName, Integer defaultValue) {
        String value = readProperty(propertyName, null);
        try {
            return value == null ? defaultValue : Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    protected Float readFloatProperty(String propertyName, Float defaultValue) {
        String value = readProperty(propertyName, null);
        try {
            return value == null ? defaultValue : Float.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    protected Double readDoubleProperty(String propertyName, Double defaultValue) {
        String value = readProperty(propertyName, null);
        try {
            return value == null ? defaultValue : Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    Object readTypedProperty(ConfigProperty<?> property) {
        String name = property.getName();
        Object defaultValue = property.getDefaultValue();
        switch (property.getType()) {
            case BOOLEAN:
                // A null default reads as false when nothing is stored.
                return readBooleanProperty(name, defaultValue != null && (Boolean) defaultValue);
            case INTEGER:
                return readIntegerProperty(name, (Integer) defaultValue);
            case FLOAT:
                return readFloatProperty(name, (Float) defaultValue);
            case DOUBLE:
                return readDoubleProperty(name, (Double) defaultValue);
            default:
                return readProperty(name, (String) defaultValue);
        }
    }

    /**
     * (Re)reads every property from the store.
     */
    public void loadConfiguration() {
        for (ConfigProperty property : configProperties)
            property.load();
    }

    /**
     * Puts every property back to its default value (the store is left as it is).
     */
    public void resetAll() {
        for (ConfigProperty property : configProperties)
            property.reset();
    }

    private <T> ConfigProperty<T> add(String name, ConfigPropertyType type, T defaultValue, boolean required) {
        ConfigProperty<T> property = new ConfigProperty<>(this, name, type, defaultValue, required);
        configProperties.add(property);
        return property;
    }

    protected ConfigProperty<String> stringProperty(String name, String defaultValue) {
        return stringProperty(name, defaultValue, true);
    }

    /**
     * @param required false for a setting that may stay without a value (e.g. a null default)
     */
    protected ConfigProperty<String> stringProperty(String name, String defaultValue, boolean required) {
        return add(name, ConfigPropertyType.STRING, defaultValue, required);
    }

    protected ConfigProperty<Integer> intProperty(String name, Integer defaultValue) {
        return intProperty(name, defaultValue, true);
    }

    protected ConfigProperty<Integer> intProperty(String name, Integer defaultValue, boolean required) {
        return add(name, ConfigPropertyType.INTEGER, defaultValue, required);
    }

    protected ConfigProperty<Float> floatProperty(String name, Float defaultValue) {
        return floatProperty(name, defaultValue, true);
    }

    protected ConfigProperty<Float> floatProperty(String name, Float defaultValue, boolean required) {
        return add(name, ConfigPropertyType.FLOAT, defaultValue, required);
    }

    protected ConfigProperty<Boolean> booleanProperty(String name, Boolean defaultValue) {
        return booleanProperty(name, defaultValue, true);
    }

    protected ConfigProperty<Boolean> booleanProperty(String name, Boolean defaultValue, boolean required) {
        return add(name, ConfigPropertyType.BOOLEAN, defaultValue, required);
    }
}

package com.elvovel.common.shared.config;

/**
 * One typed setting of a {@link ConfigurationBase}. The value is read from the configuration's
 * store on first use and again on each {@link ConfigurationBase#loadConfiguration()}; until a
 * stored value exists the default applies.
 */
public class ConfigProperty<T> {

    private final ConfigurationBase owner;
    private final String name;
    private final ConfigPropertyType type;
    private final T defaultValue;
    private final boolean required;
    private T value;
    private boolean loaded;

    ConfigProperty(ConfigurationBase owner, String name, ConfigPropertyType type, T defaultValue, boolean required) {
        this.owner = owner;
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
        this.required = required;
    }

    public String getName() {
        return name;
    }

    public ConfigPropertyType getType() {
        return type;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    /**
     * A required property must end up with a value after loading.
     */
    public boolean isRequired() {
        return required;
    }

    public T getValue() {
        if (!loaded)
            load();
        return value;
    }

    /**
     * Sets the value and writes it to the configuration's store as text. Null clears the value
     * in memory only, as a store may not hold nulls.
     */
    public void setValue(T value) {
        this.value = value;
        this.loaded = true;
        if (value != null)
            owner.writeProperty(name, String.valueOf(value));
    }

    @SuppressWarnings("unchecked")
    void load() {
        value = (T) owner.readTypedProperty(this);
        loaded = true;
        if (required && value == null)
            throw new IllegalStateException("Configuration property " + name + " has no value");
    }

    void reset() {
        value = defaultValue;
        loaded = true;
    }
}

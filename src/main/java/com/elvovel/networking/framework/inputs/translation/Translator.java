/*
 * Pairs a name with an input translator and registers itself in the given registry during
 * construction, so each instance can later be found by that name.
 */
package com.elvovel.networking.framework.inputs.translation;

import com.elvovel.html5engine.client.framework.inputs.H5ECommandInputTranslator;

public class Translator<T extends H5ECommandInputTranslator> {
    private final String name;
    private final T translator;

    /**
     * Package-private, so instances are created only from this package, as the Translators fields
     * do.
     */
    Translator(Translators registry, String name, T translator) {
        this.name = name;
        this.translator = translator;
        registry.register(this);
    }

    public String getName() {
        return name;
    }

    public T getTranslator() {
        return translator;
    }

    @Override
    public String toString() {
        return "Translator{" +
                "name='" + name + '\'' +
                ", translator=" + translator +
                '}';
    }
}

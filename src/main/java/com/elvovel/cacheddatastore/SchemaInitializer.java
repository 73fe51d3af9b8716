package com.elvovel.cacheddatastore;

import java.util.function.Supplier;

/**
 * Holds the provider of the application's schema. The web app sets it once at start-up; until
 * then getSchema() answers null and entities store their values as given.
 */
public class SchemaInitializer {

    private static volatile Supplier<? extends CachedSchema> schemaProvider;

    public static void initializeSchemaProvider(Supplier<? extends CachedSchema> provider) {
        schemaProvider = provider;
    }

    public static CachedSchema getSchema() {
        Supplier<? extends CachedSchema> provider = schemaProvider;
        if (provider == null)
            return null;
        return provider.get();
    }
}
